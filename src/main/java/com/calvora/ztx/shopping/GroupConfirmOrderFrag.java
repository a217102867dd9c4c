/*
 * Confirms payment for a group-buy order by extending the integral-order confirmation screen with
 * a three-way payment picker. setGoodsInfo takes the price, group id and order id from the
 * server's theGroupInfo object and fills the order summary. Tapping a payment row runs setPaytype,
 * which records payType and moves the tick icon. confirmOrder then posts those stored values, and
 * onConnComplete acts on the reply: an Alipay reply starts the SDK payment, and an offline-pay
 * reply opens the purchase-success page with the granted integral.
 */
package com.calvora.ztx.shopping;

import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class GroupConfirmOrderFrag extends ConfirmIntegralOrderFrag{

    private String name;
    private String price;
    private String groupId;
    private int num;
    private String orderId;
    /**
     * Index into Cons.PAY_TYPE.payType. Only setPaytype sets it, so it keeps the int default 0
     * until a payment row is tapped.
     */
    private int payType;


    private TextView tvIcAlipay;
    private TextView tvIcWechat;
    private TextView tvIcDelivery;
    @Override
    public void initView() {
        // Makes the payment section visible and looks up the three tick icons that setPaytype
        // toggles, then lets the parent finish its own view setup.
        findViewById(R.id.lin_payment).setVisibility(View.VISIBLE);
        tvIcAlipay = (TextView) findViewById(R.id.tv_ic_alipay);
        tvIcWechat = (TextView) findViewById(R.id.tv_ic_wechat);
        tvIcDelivery = (TextView) findViewById(R.id.tv_ic_cash_on_delivery);
        super.initView();
    }


    @Override
    public void onClick(View v) {
        // The three payment rows all go to setPaytype; every other click is left to the parent.
        switch (v.getId()) {
            case R.id.lin_alipay:
            case R.id.lin_wechat:
            case R.id.lin_delivery:
                setPaytype(v);
                break;
            default:
                super.onClick(v);
                break;
        }
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // pay_type picks the branch below, and a value that matches neither case leaves the screen
        // as it is.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"pay_type", "pay_info", "send_integral"});
        switch (map.get("pay_type").toString()) {
            case "ALIPAY":
                // PayTask.pay receives the pay_info string from the reply unchanged and returns a
                // result string that is parsed below.
                PayTask task = new PayTask(getActivity());
                String payResult = task.pay(map.get("pay_info").toString());
                // the status code sits between the first pair of braces
                int sPos = payResult.indexOf("{") + 1;
                // Example: a result "x={abc};y={}" gives sPos 3 and ePos 6, so the substring is
                // "abc". Only "9000" takes the success path; any other code is looked up in
                // Cons.ALIPAY_RESULT.resultMap for the toast text.
                int ePos = payResult.indexOf("}");
                if (payResult.substring(sPos, ePos).equals("9000")) {
                    sendMessage(null, getString(R.string.text_payment_success), null, MessageHandler.WHAT_TOAST);
                    // After a successful payment the screen is popped off the back stack.
                    popBackStack();
                } else
                    sendMessage(null, Cons.ALIPAY_RESULT.resultMap.get(payResult.substring(sPos, ePos)), null, MessageHandler.WHAT_TOAST);
                break;
            case "OUTLINEPAY":
                // Offline payment needs no SDK step. The success page opens with send_integral
                // passed as its i_integral argument.
                replaceFragment(new BuySuccessFrag()
                        .setArgument(new String[]{"i_integral"}, new Object[]{map.get("send_integral")}), true);
                break;
        }
    }

    @Override
    public void confirmOrder() {
        // Posts the stored order id, group id and price along with the inherited addressId, and
        // turns payType into the server's pay_type string through Cons.PAY_TYPE.payType. Only
        // setGoodsInfo sets orderId, groupId and price, so they are null if it has not run with a
        // theGroupInfo entry.
        openUrl("https://api.mall.example/index.php/app/user/groupbuyorder/payGrouporder", new String[]{"sess_id", "order_id", "group_id", "id", "pay_type", "actual_price"}, new String[]{getSessId(), orderId, groupId, addressId, Cons.PAY_TYPE.payType.get(payType), price}, null, null, true, true);
    }

    @Override
    public void setGoodsInfo(Map<String, Object> map) {
        // Without a theGroupInfo entry nothing is filled in, and the stored ids keep their
        // previous values.
        if (!isEmpty(map.get("theGroupInfo"))) {
            map = JsonFormat.formatJson(map.get("theGroupInfo"), new String[]{"group_id", "order_id", "title", "actual_price"});
            price = map.get("actual_price").toString();
            groupId = map.get("group_id").toString();
            orderId = map.get("order_id").toString();
            // Quantity is fixed at one, so the unit price, the item line and the settlement all
            // show the same actual_price. The third array pairs a string resource with the
            // goods-count view and 0 with every other view.
            setTextFormat(
                    new int[]{R.id.tv_num, R.id.tv_goods_name, R.id.tv_integral, R.id.tv_settlement, R.id.tv_num_of_goods, R.id.tv_unit_price},
                    new String[]{"x1", name = map.get("title").toString(),
                            "¥ " + price, "¥ " + price, "1", "¥ " + price},
                    new int[]{0, 0, 0, 0, R.string.text_f_total_of_goods, 0}
            );
        }
    }
    /**
     * Resets all three icons to a grey hollow circle first, so only the tapped row ends up with
     * the blue tick and its payType.
     */
    private void setPaytype(View v) {
        tvIcAlipay.setText(R.string.text_ic_hollow_circle);
        tvIcAlipay.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcWechat.setText(R.string.text_ic_hollow_circle);
        tvIcWechat.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcDelivery.setText(R.string.text_ic_hollow_circle);
        tvIcDelivery.setTextColor(getResources().getColor(R.color.c_999999));
        switch (v.getId()) {
            case R.id.lin_alipay:
                tvIcAlipay.setText(R.string.text_ic_big_tick);
                tvIcAlipay.setTextColor(getResources().getColor(R.color.c_18b4ed));
                payType = Cons.PAY_TYPE.ALIPAY;
                break;
            case R.id.lin_wechat:
                tvIcWechat.setText(R.string.text_ic_big_tick);
                tvIcWechat.setTextColor(getResources().getColor(R.color.c_18b4ed));
                payType = Cons.PAY_TYPE.WECHAT;
                break;
            case R.id.lin_delivery:
                tvIcDelivery.setText(R.string.text_ic_big_tick);
                tvIcDelivery.setTextColor(getResources().getColor(R.color.c_18b4ed));
                payType = Cons.PAY_TYPE.DELIVERY;
                break;
        }
    }
}
