/*
 * Shows the exchange-success screen: it fills tv_exchange with the "s_name" argument and offers
 * two buttons that both close the fragment. "Look at order" also sets RESULT_OK on the host
 * activity before finishing. The network callbacks do nothing, because this screen loads no data.
 */
package com.calvora.ztx.shopping;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.calvora.ztx.common.BaseFragment;
import com.ztx.mfqq.R;

import java.io.IOException;

/**
 * 兑换成功
 */
public class IntegralExchangeSuccessFrag extends BaseFragment {

    @Override
    public int inflater() {
        return R.layout.lay_exchange_success;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The "s_name" argument must hold a non-null "s_name" value, or toString throws before the
        // click handlers are registered.
        setTextFormat(new int[]{R.id.tv_exchange}, new String[]{getArgument("s_name").get("s_name").toString()}, new int[]{R.string.text_f_exchange_success});
        setOnClick(R.id.tv_continue_shopping, R.id.tv_look_order);
    }

    @Override
    public void initView() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_look_order:
                // This RESULT_OK with no data Intent is the only thing that sets this button apart
                // from "continue shopping", which finishes without setting a result.
                getActivity().setResult(Activity.RESULT_OK, null);
                finish();
                break;
            case R.id.tv_continue_shopping://继续购物
                finish();
                break;
        }
    }

    @Override
    public void onBackground(int which) {

    }

}
