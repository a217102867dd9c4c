/*
 * Shows an order-confirmation screen built from a JSON quote passed in as an argument. The user
 * can pick a delivery address, a payment type, a red packet and whether to spend points, then
 * submit the order and start payment. initEvent parses the quote once and fills the address, the
 * per-shop list, the points row and the total. Later choices change only addressId, payType,
 * bonusId, redPicketMoney and currentIntegralMoney, which setCurrentMoney and confirmOrder read.
 * The server reply to the order request is stored in orderResult by onConnComplete, which also
 * disables the red packet views and branches on pay_type. From then on the disabled tvRedPicket1
 * marks the order as placed, and onBackground replays the stored reply so payment can restart
 * without a second order.
 */
package com.calvora.ztx.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.ColorRes;
import com.calvora.ztx.personal_center.MyAddressFrag;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.GoodsDetailsPopupWindow;
import com.calvora.ztx.view.IOSAlertDialog;
import com.calvora.ztx.view.IOSSwitchView;
import com.calvora.ztx.view.ListPopupWindow;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ConfirmOrderFrag extends BaseFragment implements AdapterView.OnItemClickListener, ListPopupWindow.ListPopupDataSetObserver, ListPopupWindow.OnItemClickListener,
    IOSAlertDialog.OnIOSAlertClickListener, IOSSwitchView.OnSwitchStateChangeListener
{
    /**
     * tvRedPicket1 doubles as a flag: onConnComplete disables it once the order is placed, and
     * onLeftClickListener and onKeyDown read isEnabled() to decide whether leaving needs a
     * confirmation.
     */
    private TextView tvPhone, tvAddress, tvConsignee, tvMoney, tvIcAlipay, tvIcWechat, tvIcDelivery, tvDefAddress, tvRedPicket,
        tvRedPicket1, tvIcRedPicket;
    /**
     * Selected payment option as one of the Cons.PAY_TYPE constants, used as the key into
     * Cons.PAY_TYPE.payType when the order is sent; it stays at the int default 0 until a payment
     * row is tapped.
     */
    private int payType;
    private ListView lv;
    /**
     * Raw quote JSON passed in under s_result; confirmOrder reads shop_list straight from it
     * again, so it must stay unchanged after initEvent.
     */
    private Object result;
    private View linAddressGroup, linRedPicket,linIntegral;
    /**
     * addressId is set by setAddress or onActivityResult and must be non-empty before confirmOrder
     * sends; bonusId is null for no red packet and is then sent as "0"; orderResult holds the last
     * addOrder reply for onBackground to replay.
     */
    private String addressId, bonusId, orderResult;
    /**
     * True when the screen was opened from the shopping cart; it adds cart = 1 to the order.
     */
    private boolean isShopCart;
    /**
     * Red packet choices for the popup, with a no-red-packet entry at index 0 that carries no id
     * or bonus_money.
     */
    private List<Map<String, Object>> bonusList;
    private IOSSwitchView switchView;
    /**
     * currentMoney is need_to_paid from the quote; integralMoney is what points can cover;
     * currentIntegralMoney equals integralMoney while the switch is on and 0 otherwise;
     * redPicketMoney is the chosen red packet's bonus_money or 0.
     */
    private double currentMoney, redPicketMoney,integralMoney,currentIntegralMoney;

    /**
     * Reads both arguments and, only when a quote is present, fills the screen from it;
     * setIntegral sets integralMoney and builds bonusList before setMoney draws the first total,
     * and the switch listener is attached after all of that.
     */
    @Override
    protected void initEvent(Bundle savedInstanceState)
    {
        setTopBarListener();
        setOnClick(new int[] { R.id.tv_confirm, R.id.lin_alipay, R.id.lin_wechat, R.id.tv_def_address, R.id.lin_delivery, R.id.lin_red_picket,
            R.id.lin_address_group });

        Map<String, Object> argument = getArgument(new String[] { "s_result", "b_isShopCart" });
        result = argument.get("s_result");
        isShopCart = (boolean) argument.get("b_isShopCart");

        if (!Utils.isEmpty(result))
        {
            Map<String, Object> map = JsonFormat.formatJson(result,new String[] { "address", "shop_list", "use_integral", "bonus_list","send_integral","my_integral","use_integral","integral_money","need_to_paid" });
                                                        
            setAddress(map);
            setListAdapter(map);
            setIntegral(map);
            setMoney(map);
        }
        
        switchView.setOnSwitchStateChangeListener(this);
    }

    /**
     * Binds every view field; initEvent writes to these views and attaches the switch listener, so
     * it relies on them being set.
     */
    @Override
    public void initView()
    {
        lv = (ListView) findViewById(R.id.lv);
        tvPhone = (TextView) findViewById(R.id.tv_phone_num);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvConsignee = (TextView) findViewById(R.id.tv_consignee);
        tvMoney = (TextView) findViewById(R.id.tv_current_price);
        tvIcAlipay = (TextView) findViewById(R.id.tv_ic_alipay);
        tvIcWechat = (TextView) findViewById(R.id.tv_ic_wechat);
        tvIcDelivery = (TextView) findViewById(R.id.tv_ic_cash_on_delivery);
        tvDefAddress = (TextView) findViewById(R.id.tv_def_address);
        linAddressGroup = findViewById(R.id.lin_address_group);
        tvRedPicket = (TextView) findViewById(R.id.tv_red_picket);
        tvRedPicket1 = (TextView) findViewById(R.id.tv_red_picket1);
        tvIcRedPicket = (TextView) findViewById(R.id.tv_ic_red_picket);
        linRedPicket = findViewById(R.id.lin_red_picket);
        linIntegral = findViewById(R.id.lin_integral);
        switchView = (IOSSwitchView) findViewById(R.id.switch_view);
    }

    @Override
    public int inflater()
    {
        return R.layout.lay_confirm_order;
    }

    /**
     * Handles the addOrder reply, and runs again when onBackground replays orderResult. Disabling
     * the red packet views through MessageHandler locks the chosen red packet and sets the
     * placed-order flag read by the back handlers; the row background is swapped to a stroked
     * drawable.
     */
    @Override
    public void onConnComplete(String result,int which) throws IOException
    {
        orderResult = result;
        sendMessage(tvRedPicket1, null, false,MessageHandler.WHAT_ENABLE);
        sendMessage(tvRedPicket, null, false,MessageHandler.WHAT_ENABLE);
        sendMessage(tvIcRedPicket, null, false,MessageHandler.WHAT_ENABLE);
        sendMessage(linRedPicket, null, false,MessageHandler.WHAT_ENABLE);
        sendMessage(linRedPicket, null, new ColorRes(0, R.drawable.bg_stroke_c9c9c9_1_corner_4),MessageHandler.WHAT_SET_COLOR);

        Map<String, Object> map = JsonFormat.formatJson(result, new String[] { "pay_type", "send_integral","pay_info" });

        // Branches on the server's pay_type; a value outside the listed cases leads to no action.
        switch (map.get("pay_type").toString())
        {
            case "ALIPAY":
                // PayTask.pay takes the signed pay_info string from the server and returns the
                // payment outcome as a string once the payment flow ends.
                PayTask alipay = new PayTask(getActivity());
                String pay = alipay.pay(map.get("pay_info").toString());

                // the result status code sits between the first pair of braces
                int i = pay.indexOf("{") + 1;
                int i2 = pay.indexOf("}");

                // The code treats 9000 as success: for a result like resultStatus={9000};memo={} i
                // points just after the first { and i2 at the first }, giving "9000", and the
                // buyer moves to BuySuccessFrag with send_integral as the points earned.
                if (pay.substring(i, i2).equals("9000"))
                {
                    replaceFragment(new BuySuccessFrag().setArgument(new String[] { "i_integral" }, new Object[] {map.get("send_integral")}), true);
                }
                else
                {
                    // Any other status becomes a toast text looked up in
                    // Cons.ALIPAY_RESULT.resultMap; the order stays placed, so the back dialog can
                    // offer to continue payment.
                    sendMessage(null, Cons.ALIPAY_RESULT.resultMap.get(pay.substring(i, i2)), null, MessageHandler.WHAT_TOAST);
                }
                break;
            case "WXPAY":

                break;
            case "OUTLINEPAY":
                // OUTLINEPAY has no payment step and goes straight to the success screen with
                // send_integral.
                replaceFragment(new BuySuccessFrag().setArgument(new String[] { "i_integral" }, new Object[] {map.get("send_integral")}), true);
                break;
        }
    }

    @Override
    public void onConnError(String result,int which)
    {

    }

    /**
     * Top-bar back: once an order exists, asks whether to leave or continue paying instead of
     * closing the screen at once.
     */
    @Override
    public void onLeftClickListener()
    {
        if (!tvRedPicket1.isEnabled())
        {
            new IOSAlertDialog(getActivity()).builder().setTitle(getString(R.string.text_order_not_complete))
                .setMessage(getString(R.string.text_confirm_back)).setCancelable(true).setCancelText(getString(R.string.text_back))
                .setOkText(getString(R.string.text_continue_payment)).setOnIOSAlertClickListener(this).show();
        }
        else
        {
            popBackStack();
        }
    }

    /**
     * Same placed-order check for any key, not only back; returning true consumes the key while
     * the dialog is shown, otherwise the base class decides.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;

        if (!tvRedPicket1.isEnabled())
        {
            new IOSAlertDialog(getActivity()).builder().setTitle(getString(R.string.text_order_not_complete))
                .setMessage(getString(R.string.text_confirm_back)).setCancelable(true).setCancelText(getString(R.string.text_back))
                .setOkText(getString(R.string.text_continue_payment)).setOnIOSAlertClickListener(this).show();
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }

        return flag;
    }

    /**
     * OK continues payment of the existing order; the other button leaves the screen.
     */
    @Override
    public void onIOSClick(View v,Object tag)
    {
        if (v.getId() == R.id.tv_ok)
        {
            // the order is placed already (this dialog only shows then): pay it, place no second one
            run(0);
        }
        else
        {
            popBackStack();
        }
    }

    /**
     * Replays the stored addOrder reply through onConnComplete for the given request id, so
     * payment restarts with no new request; orderResult must already be set.
     */
    @Override
    public void onBackground(int which)
    {
        try
        {
            onConnComplete(orderResult, which);
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Sends the order only with both an address and a quote; otherwise it shows a toast and
     * returns without a request.
     */
    private void confirmOrder()
    {
        if (TextUtils.isEmpty(addressId) || Utils.isEmpty(result))
        {
            sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
            return;
        }

        // shop_list is taken raw from the original quote JSON rather than from the parsed map, so
        // the server gets it back in the form it sent.
        Object shopList = null;
        try
        {
            shopList = JsonFormat.getJson(result).get("shop_list");
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // is_use_integral is "1" or "0" from the switch, bonus_id falls back to "0" when nothing
        // or the index-0 entry was picked, and pay_type maps payType through
        // Cons.PAY_TYPE.payType.
        JSONObject orderInfo = JsonFormat.getJson(new String[] { "address_id", "shop_list", "is_use_integral","bonus_id", "pay_type" },
            new Object[] { addressId, shopList,switchView.isOn() ? "1" : "0",bonusId == null ? "0" : bonusId, Cons.PAY_TYPE.payType.get(payType)});

        // cart is added only for cart checkouts; a direct purchase leaves the key out.
        if (isShopCart)
        {
            try
            {
                orderInfo.put("cart", 1);
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // order_info is sent as the JSON text of orderInfo, together with the session id; the
        // reply is handled in onConnComplete.
        openUrl("https://api.shop.example/index.php/app/shop/ordercenter/addOrder", new String[] { "sess_id", "order_info" },
            new String[] { getSessId(), orderInfo+"" }, null, null, true, true);
    }

    @Override
    public boolean isShowWindow(int which)
    {
        return true;
    }

    /**
     * Both the address block and the default-address prompt open MyAddressFrag in choose mode; the
     * pick comes back through onActivityResult.
     */
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.lin_address_group:
                startFragmentForResult(new MyAddressFrag().setArgument(new String[] { "b_isChoose" }, new Object[] { true }), MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
            case R.id.tv_def_address:
                startFragmentForResult(new MyAddressFrag().setArgument(new String[] { "b_isChoose" }, new Object[] { true }), MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
            case R.id.lin_alipay:
            case R.id.lin_wechat:
            case R.id.lin_delivery:
                setPaytype(v);
                break;
            case R.id.tv_confirm:
                confirmOrder();
                break;
            case R.id.lin_red_picket:
                // The red packet popup is as wide as the tapped row and lists bonusList;
                // onDataChange draws its rows, and picks arrive in onPopupListItemClick with which
                // set to 0.
                ListPopupWindow listPopupWindow = new ListPopupWindow(getActivity(), null, R.layout.lay_simple_listview, v.getWidth(), ViewGroup.LayoutParams.MATCH_PARENT);
                listPopupWindow.setAnimationStyle(R.style.ListPopupAnimation);
                listPopupWindow.getListView().setVerticalScrollBarEnabled(false);
                listPopupWindow.registerListDataSetObserver(this);
                listPopupWindow.setOnItemClickListener(new ListPopupWindow().new ListPopupClickListener(this, 0));
                listPopupWindow.setDatum(bonusList, R.layout.lay_simple_text_selector_white_to_34);

                listPopupWindow.showAsDropDown(v, 0, 0);
                break;
        }
    }

    /**
     * Resets all three payment icons to the hollow mark in the 999999 color, then ticks the tapped
     * one, so exactly one looks selected and payType matches it.
     */
    private void setPaytype(View v)
    {
        tvIcAlipay.setText(R.string.text_ic_hollow_circle);
        tvIcAlipay.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcWechat.setText(R.string.text_ic_hollow_circle);
        tvIcWechat.setTextColor(getResources().getColor(R.color.c_999999));
        tvIcDelivery.setText(R.string.text_ic_hollow_circle);
        tvIcDelivery.setTextColor(getResources().getColor(R.color.c_999999));

        switch (v.getId())
        {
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

    /**
     * Tapping a goods row in any shop's inner list opens a details popup sized 80% by 60% of width
     * and height, truncated to int, e.g. 1080 by 1920 gives 864 by 1152, filled from the row's
     * prices, title, subtitle and image.
     */
    @Override
    public void onItemClick(AdapterView<?> parent,View view,int position,long id)
    {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        GoodsDetailsPopupWindow goodsDetailsPopupWindow = new GoodsDetailsPopupWindow(getActivity(), getActivity().getWindow(),
            (int) (width * 0.8), (int) (height * 0.6));

        goodsDetailsPopupWindow.setArgument(map.get("original_price").toString(), map.get("now_price").toString(), map.get("title").toString(), map.get("subtitle").toString(), map.get("home_img").toString());
        goodsDetailsPopupWindow.showAtLocation(tvAddress, Gravity.CENTER, 0, 0);
        goodsDetailsPopupWindow.setAddMenuVisible(false);
    }
    
    /**
     * Needs integral_money present and numeric; shows points earned and held with "0" for missing
     * values, and hides the points row when integralMoney is 0 or less.
     */
    private void setIntegral(Map<String, Object> map)
    {
        integralMoney = Double.valueOf(map.get("integral_money").toString());
        
        setTextFormat(new int[]{R.id.tv_giving_integral,R.id.tv_integral_num}, new String[]{isEmpty(map.get("send_integral")) ? "0" : map.get("send_integral").toString()
        ,isEmpty(map.get("my_integral")) ? "0" : map.get("my_integral").toString()},new int[]{R.string.text_f_giving_integral,R.string.text_f_current_integral});

        if (integralMoney <= 0)
        {
            linIntegral.setVisibility(View.GONE);
        }
        else
        {
            TextView tvIntegralWithMoney = (TextView) findViewById(R.id.tv_integral_with_money);
            tvIntegralWithMoney.setText(getString(R.string.text_f_with_how_many_is_worth_much_integral, map.get("use_integral"),integralMoney));
        }
        
        // Each red packet gets a describe label for the popup, and the no-red-packet entry at
        // index 0 also becomes the initial label; with no red packets the whole group and v_temp
        // are hidden.
        if (!isEmpty(map.get("bonus_list")))
        {
            bonusList = JsonFormat.formatArray(map.get("bonus_list"), new String[] { "id", "bonus_money","money_limit","shop_id" });
            
            for (Map<String, Object> item : bonusList)
            {
                item.put("describe", getString(R.string.text_f_cash_bonus,item.get("bonus_money")));
            }
            
            Map<String, Object> data = new HashMap<>();
            data.put("describe", getString(R.string.text_not_use_integral));
            bonusList.add(0,data);
            
            tvRedPicket.setText(R.string.text_not_use_integral);
        }
        else
        {
            setViewVisible(new int[]{R.id.lin_red_picket_group,R.id.v_temp}, new int[]{View.GONE, View.GONE});
        }

    }

    /**
     * Binds one red packet popup row as single-line describe text.
     */
    @Override
    public void onDataChange(Object item,ViewHolder holder,int position)
    {
        Map<String, Object> map = (Map<String, Object>) item;
        TextView textView = (TextView) holder.getView(R.id.text1);
        textView.setSingleLine();
        holder.setText(R.id.text1, map.get("describe").toString());
    }

    /**
     * Stores the picked red packet's id and bonus_money; the index-0 entry has neither, so it
     * resets bonusId to null and redPicketMoney to 0 before the total is redrawn.
     */
    @Override
    public void onPopupListItemClick(ListPopupWindow listPopupWindow,AdapterView<?> parent,View view,int position,long id, int which)
    {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        tvRedPicket.setText(map.get("describe").toString());
        bonusId = isEmpty(map.get("id")) ? null: map.get("id").toString();
        redPicketMoney = isEmpty(map.get("bonus_money")) ? 0 : Double.valueOf(map.get("bonus_money").toString());
        
        setCurrentMoney();
        
        listPopupWindow.dismiss();
    }
    
    /**
     * A missing need_to_paid leaves currentMoney at 0 and the total text as laid out.
     */
    private void setMoney(Map<String, Object> map)
    {
        if (!isEmpty(map.get("need_to_paid")))
        {
            currentMoney = Double.valueOf(map.get("need_to_paid").toString());
            
            setCurrentMoney();
        }
    }
    
    /**
     * Total shown is need_to_paid minus the points discount minus the red packet; for example, 100
     * - 5 - 10 gives 85 before formatDoubleMoney.
     */
    private void setCurrentMoney()
    {
        tvMoney.setText(Utils.formatDoubleMoney(currentMoney - currentIntegralMoney - redPicketMoney));
    }

    /**
     * Each shop in shop_list becomes one ConfirmOrderAdapter row; a missing list leaves the
     * ListView without an adapter.
     */
    private void setListAdapter(Map<String, Object> map)
    {
        if (!isEmpty(map.get("shop_list")))
        {
            lv.setAdapter(new ConfirmOrderAdapter(getActivity(), JsonFormat.formatArray(map.get("shop_list"), new String[] { "shop_id", "shop_name",
                "shop_logo", "goods_list", "goods_amount", "delivery_price", "order_amount","bonus_money" }), R.layout.lay_confirm_order_item));
        }
    }

    /**
     * Fills the address block from the quote's address and stores its id; without one nothing
     * changes, so addressId stays null and confirmOrder refuses until an address is picked.
     */
    private void setAddress(Map<String, Object> map)
    {
        if (!isEmpty(map.get("address")))
        {
            Map<String, Object> address = JsonFormat.formatJson(map.get("address"), new String[] { "id", "address", "phone", "consigneename" });

            setText(new int[] { R.id.tv_phone_num }, new String[] { address.get("phone").toString() });
            setTextFormat(new int[] { R.id.tv_address, R.id.tv_consignee }, new String[] { address.get("address").toString(),address.get("consigneename").toString() },
                new int[] { R.string.text_f_shipping_address,R.string.text_f_consignee});
            tvDefAddress.setVisibility(View.GONE);
            linAddressGroup.setVisibility(View.VISIBLE);
            addressId = address.get("id").toString();
        }
    }

    /**
     * Takes the address chosen in MyAddressFrag, passed as JSON in the data extra, and replaces
     * the shown address and addressId.
     */
    @Override
    public void onActivityResult(int requestCode,int resultCode,Intent data)
    {
        if (requestCode == MyAddressFrag.REQUEST_CODE_ADDRESS && resultCode == Activity.RESULT_OK && data != null)
        {
            Map<String, Object> map = JsonFormat.formatJson(data.getStringExtra("data"), new String[] { "id", "phone", "consigneename",
                "address" });

            tvAddress.setText(getString(R.string.text_f_shipping_address, map.get("address")));
            tvPhone.setText(map.get("phone").toString());
            tvConsignee.setText(getString(R.string.text_f_consignee, map.get("consigneename")));
            tvDefAddress.setVisibility(View.GONE);
            linAddressGroup.setVisibility(View.VISIBLE);
            addressId = map.get("id").toString();
        }
    }

    /**
     * One row per shop: logo, name, an inner ListView of its goods, optional deduction and
     * shipping rows, and the settlement amount.
     */
    private class ConfirmOrderAdapter extends CommonAdapter
    {
        public ConfirmOrderAdapter(Context context,List mDatum,int resItemID)
        {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item,ViewHolder holder,int position)
        {
            Map<String, Object> map = (Map<String, Object>) item;

            holder.setImageViewByAddress(R.id.iv_shop_img, map.get("shop_logo"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));

            // Each bind builds a new inner adapter from goods_list, and goods taps go to the
            // fragment's onItemClick.
            ListView lv = (ListView) holder.getView(R.id.lv);
            List<Map<String, Object>> goodsDatum = JsonFormat.formatArray(map.get("goods_list"), new String[] { "goods_id","num" ,"title","subtitle","original_price","now_price","home_img" });
            lv.setAdapter(new ConfirmOrderGoodsAdapter(getActivity(), goodsDatum, R.layout.lay_confirm_order_list_item));
            lv.setOnItemClickListener(ConfirmOrderFrag.this);

            // The deduction row hides only when bonus_money equals Integer 0; otherwise it shows
            // bonus_money as a minus amount.
            if (map.get("bonus_money").equals(0))
            {
                holder.setVisible(R.id.rl_integral_deduction, View.GONE);
            }
            else
            {
                holder.setVisible(R.id.rl_integral_deduction, View.VISIBLE);
                holder.setText(R.id.tv_deduction, "- "+"\u00A5 "+map.get("bonus_money"));
            }

            // The shipping fee row follows the same rule for delivery_price.
            if (map.get("delivery_price").equals(0))
            {
                holder.setVisible(R.id.rl_shipping_fee, View.GONE);
            }
            else
            {
                holder.setVisible(R.id.rl_shipping_fee, View.VISIBLE);
                holder.setText(R.id.tv_shipping_fee, "+ "+"\u00A5"+map.get("delivery_price"));
            }

            holder.setText(R.id.tv_money, getString(R.string.text_f_settlement,"\u00A5 "+map.get("order_amount")));
            // The goods count is the number of entries in goods_list, not the sum of their num
            // values.
            holder.setText(R.id.tv_num_of_goods, getString(R.string.text_f_total_of_goods, goodsDatum.size()));
        }
    }

    /**
     * One goods line: title, quantity as x followed by num, and now_price.
     */
    private class ConfirmOrderGoodsAdapter extends CommonAdapter
    {
        public ConfirmOrderGoodsAdapter(Context context,List mDatum,int resItemID)
        {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item,ViewHolder holder,int position)
        {
            Map<String, Object> map = (Map<String, Object>) item;

            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_num, "x"+map.get("num"));
            holder.setText(R.id.tv_price, "\u00A5"+map.get("now_price"));
        }

    }

    /**
     * Switching on deducts the whole integralMoney from the total, and switching off removes it;
     * confirmOrder sends the same state as is_use_integral.
     */
    @Override
    public void onSwitchStateChange(boolean isOn)
    {
        if (isOn)
        {
            currentIntegralMoney = integralMoney;
            setCurrentMoney();
        }
        else
        {
            currentIntegralMoney = 0;
            setCurrentMoney();
        }
    }

}
