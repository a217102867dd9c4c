/*
 * Shows a success screen built from fragment arguments. It reads the category name, visit time and
 * message and writes them into three text views. It then scales text sizes and view dimensions,
 * and closes the hosting activity when the back-home view is tapped.
 */
package com.calvora.ztx.service;

import android.os.Bundle;
import android.view.View;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

/** 结账成功
 */
public class CheckoutSuccessFrag extends BaseFragment {

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        Map<String, Object> data = getArgument(new String[]{"s_visit_time", "s_message", "s_cate_name", "s_appointid"});
        setTopBarListener();

        // View ids and texts pair by position. The visit time is read as a Unix timestamp and
        // formatted as year, month, day, hour and minute.
        setText(new int[]{R.id.tv_cate_name, R.id.tv_time, R.id.tv_leave_message}, new String[]{data.get("s_cate_name").toString(),
                Utils.formatUnixDate(data.get("s_visit_time"),"yyyy年MM月dd日 HH:mm",true), data.get("s_message").toString()});

        setOnClick(new int[]{R.id.tv_back_home});

        compatTextSize(80, findViewById(R.id.tv_temp));
        compatTextSize(44, findViewById(R.id.tv_ic_temp), findViewById(R.id.tv_ic_temp1), findViewById(R.id.tv_ic_temp2));
        compatTextSize(50, findViewById(R.id.tv_cate_name), findViewById(R.id.tv_time), findViewById(R.id.tv_leave_message));
        compatTextSize(60, findViewById(R.id.tv_back_home));

        // The width and height arrays pair with the view ids by position.
        compatibleScale(new int[]{R.id.iv_temp},new int[]{425},new int[]{159});
        compatibleScaleHeight(new int[]{R.id.v_temp1, R.id.rl_temp, R.id.rl_temp1, R.id.tv_back_home},new int[]{40, 374, 374, 116});
    }

    @Override
    public void initView() {

    }

    @Override
    public int inflater() {
        return R.layout.lay_checkout_success;
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        popBackStack();
    }

    @Override
    public void onClick(View v) {
        // tv_back_home is the only registered view, so any click here ends the activity.
        finish();
    }
}
