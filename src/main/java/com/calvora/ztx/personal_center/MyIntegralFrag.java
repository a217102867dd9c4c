/*
 * Declares a fragment whose lifecycle and network callbacks all have empty bodies and whose
 * inflater returns 0 as its layout id.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;

import com.calvora.ztx.common.BaseFragment;

import java.io.IOException;

/**
 * 我的积分界面
 */
public class MyIntegralFrag extends BaseFragment {
    @Override
    public int inflater() {
        return 0;
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {

    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

    }

    @Override
    public void onConnError(String result, int which) {

    }
}
