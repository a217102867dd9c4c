/*
 * Fragment whose lifecycle and network callbacks are all empty and whose layout id is 0;
 * OwnActivity starts it for the plot-details key, while OwnFrag's row only shows a toast.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;

import com.calvora.ztx.common.BaseFragment;

import java.io.IOException;

public class PlotDetailsFrag extends BaseFragment {
    @Override
    protected void initEvent(Bundle savedInstanceState) {

    }

    @Override
    public void initView() {

    }

    @Override
    public int inflater() {
        return 0;
    }

    @Override
    public void onConnComplete(String result, int what) throws IOException {

    }

    @Override
    public void onConnError(String result, int what) {

    }

    @Override
    public void onBackground(int what) {

    }
}
