/*
 * Order-status screen that only looks up its views and wires clicks. initView binds the shop,
 * menu, fee, payment and note views plus three status steps, and initEvent sets the top bar and
 * registers the call-seller and shop rows. Nothing loads order data: both connection callbacks are
 * empty, so the views keep their layout contents. "Call seller" dials a fixed number, the
 * IOSDialog callback dials the chosen item's text, and the back button pops the back stack.
 */
package com.calvora.ztx.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.IOSDialog;
import com.ztx.mfqq.R;

import java.io.IOException;

/**
 * 订单状态
 */
public class OrderStatusFrag extends BaseFragment implements IOSDialog.IOSOnClickListener {

    /**
     * View references assigned once in initView. This class writes no content into them.
     */
    private TextView tvShopName;
    private TextView tvNotify;
    private TextView tvMenuNum;
    private TextView tvDeliveryFee;
    private LinearLayout linMenuList;
    private TextView tvDishes;
    private TextView tvMoney;
    private TextView tvPreferential;
    private TextView tvConsignee;
    private TextView tvAddress;
    private TextView tvPhoneNum;
    private TextView tvDeliveryTime;
    private TextView tvPaymentMethod;
    private TextView tvOrderNo;
    private TextView tvNote;
    /**
     * Three status steps, each with a text, a time, an icon view and connecting lines between
     * them.
     */
    private TextView tvStatus3;
    private TextView tvStatus2;
    private TextView tvStatus1;
    private TextView tvTime1;
    private TextView tvTime2;
    private TextView tvTime3;
    private TextView tvIcStatus1;
    private TextView tvIcStatus2;
    private TextView tvIcStatus3;
    private TextView tvIcLine1;
    private TextView tvIcLine2;
    private View vTemp1;
    private View vTemp2;

    @Override
    public int inflater() {
        return R.layout.lay_order_status;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        // onClick has a case only for rl_call_seller, so a tap on lin_shop reaches the switch and
        // matches nothing.
        setOnClick(R.id.rl_call_seller, R.id.lin_shop);
    }

    @Override
    public void initView() {
        tvShopName = (TextView) findViewById(R.id.tv_shop_name);
        tvNotify = (TextView) findViewById(R.id.tv_notify);
        tvMenuNum = (TextView) findViewById(R.id.tv_menu_num);
        tvDeliveryFee = (TextView) findViewById(R.id.tv_delivery_fee);
        linMenuList = (LinearLayout) findViewById(R.id.lin_menu_list);
        tvDishes = (TextView) findViewById(R.id.tv_dishes_with);
        tvMoney = (TextView) findViewById(R.id.tv_money);
        tvPreferential = (TextView) findViewById(R.id.tv_preferential_deduction);
        tvConsignee = (TextView) findViewById(R.id.tv_consignee);
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        tvDeliveryTime = (TextView) findViewById(R.id.tv_delivery_time);
        tvPaymentMethod = (TextView) findViewById(R.id.tv_payment_method);
        tvOrderNo = (TextView) findViewById(R.id.tv_order_no);
        tvNote = (TextView) findViewById(R.id.tv_note);
        tvStatus1 = (TextView) findViewById(R.id.tv_status1);
        tvStatus2 = (TextView) findViewById(R.id.tv_status2);
        tvStatus3 = (TextView) findViewById(R.id.tv_status3);
        tvIcStatus1 = (TextView) findViewById(R.id.tv_ic_status1);
        tvIcStatus2 = (TextView) findViewById(R.id.tv_ic_status2);
        tvIcStatus3 = (TextView) findViewById(R.id.tv_ic_status3);
        tvTime1 = (TextView) findViewById(R.id.tv_time1);
        tvTime2 = (TextView) findViewById(R.id.tv_time2);
        tvTime3 = (TextView) findViewById(R.id.tv_time3);
        tvIcLine1 = (TextView) findViewById(R.id.tv_ic_line1);
        tvIcLine2 = (TextView) findViewById(R.id.tv_ic_line1);
        vTemp1 = findViewById(R.id.v_temp1);
        vTemp2 = findViewById(R.id.v_temp2);
    }

    @Override
    public void onLeftClickListener() {
        // Pops the back stack, returning to the previous fragment, instead of finishing the
        // activity.
        popBackStack();
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rl_call_seller:
                // Dials the fixed number "11111" through Utils.callDial with the host activity.
                Utils.callDial(getActivity(), "11111");
                break;
        }
    }

    /**
     * IOSDialog item callback: which and mTag are ignored and the tapped item's text is dialed as
     * the phone number. This class never opens such a dialog itself.
     */
    @Override
    public void onClick(int which, String text, Object mTag) {
        Utils.callDial(getActivity(), text);
    }

}
