/*
 * Dry-cleaning screen that only supplies its layout, lay_drycleaning. It sets no listeners, sends
 * no requests and leaves every connection callback empty.
 */
package com.calvora.ztx.service;

import android.os.Bundle;

import com.calvora.ztx.common.BaseFragment;
import com.ztx.mfqq.R;

import java.io.IOException;

//干洗服务
public class DryCleaningFrag extends BaseFragment {
    @Override
    protected void initEvent(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {

    }

    @Override
    public int inflater() {
        return R.layout.lay_drycleaning;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onBackground(int which) {

    }
}
