/*
 * Seller order-info screen, the one PaymentFrag opens after "pay". It binds the same order-detail
 * views but loads no data into them. "Cancel order" shows an IOSDialog with the number "11111",
 * and choosing that item dials it through onClick(int, String, Object). "Call seller" dials the
 * number directly, and the back button pops the back stack.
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
 * 商家订单信息
 */
public class SellerOrdersFrag extends BaseFragment implements IOSDialog.IOSOnClickListener {

    /**
     * View references looked up in initView and not otherwise used in this class.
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

    @Override
    public int inflater() {
        return R.layout.lay_seller_orders;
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
        // There is no pay button here, unlike PaymentFrag. lin_shop is registered but has no case
        // in onClick.
        setOnClick(R.id.tv_cancel_order, R.id.rl_call_seller, R.id.lin_shop);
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
    }

    @Override
    public void onLeftClickListener() {
        popBackStack();
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_cancel_order://取消订单
                // The single dialog item "11111" is registered with which 0 and this fragment as
                // listener. Tapping it reaches the int-based onClick, which dials it.
                new IOSDialog(getActivity()).builder().setCancelText(getString(R.string.text_dont_cancel)).setTitleText(getString(R.string.text_shop_done_please_call_shop_mobile)).addListItem("11111", 0, this).show();
                break;
            case R.id.rl_call_seller:
                Utils.callDial(getActivity(), "11111");
                break;
        }
    }

    @Override
    public void onClick(int which, String text, Object mTag) {
        // Dials whatever text the tapped dialog item shows, ignoring which and mTag.
        Utils.callDial(getActivity(), text);
    }
}
