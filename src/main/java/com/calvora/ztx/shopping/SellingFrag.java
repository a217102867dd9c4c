/*
 * Hosts the hot-selling screen as a two-tab switch between a shop list and a goods list, shown in
 * the child container R.id.fragment. initView binds the two tab labels, initEvent wires their
 * clicks and opens the shop list first, and onClick swaps the child fragment and restyles both
 * labels. The child fragments load their own data, so the network callbacks here do nothing.
 */
package com.calvora.ztx.shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.ztx.mfqq.R;

import java.io.IOException;

/**
 * @描述 热卖页面，在店铺和商品之间切换
 */
public class SellingFrag extends BaseFragment {

    /**
     * Tab labels held so onClick can recolor both; they are assigned in initView and must be set
     * before any click arrives.
     */
    private TextView tvShop, tvGoods;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        setOnClick(new int[]{R.id.tv_shop, R.id.tv_goods});
        replaceChildFragment(new SellingShopFrag(), R.id.fragment, false);

        compatTextSize(new int[]{R.id.tv_shop, R.id.tv_goods});
    }

    @Override
    public void initView() {
        tvShop = (TextView) findViewById(R.id.tv_shop);
        tvGoods = (TextView) findViewById(R.id.tv_goods);
    }

    @Override
    public int inflater() {
        return R.layout.lay_selling;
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

    @Override
    public void onLeftClickListener() {
        finish();
    }

    @Override
    public void onClick(View v) {
        // The current child decides whether a tap does anything: tapping the tab already shown,
        // e.g. shop while SellingShopFrag is displayed, skips both the restyle and the reload.
        Fragment fragment = getChildFragmentManager().findFragmentById(R.id.fragment);
        switch (v.getId()) {
            case R.id.tv_shop:
                if (!(fragment instanceof SellingShopFrag)) {
                    // The selected label gets the accent color on a white fill rounded on its
                    // outer corner; the other label gets white text on a transparent background.
                    tvShop.setTextColor(getResources().getColor(R.color.c_18b4ed));
                    tvGoods.setTextColor(getResources().getColor(android.R.color.white));
                    tvShop.setBackgroundResource(R.drawable.bg_stroke_white_1_left_corner_4_solid_white);
                    tvGoods.setBackgroundResource(android.R.color.transparent);
                    replaceChildFragment(new SellingShopFrag(), R.id.fragment, false);
                }
                break;
            case R.id.tv_goods:
                if (!(fragment instanceof SellingGoodsFrag)) {
                    tvShop.setTextColor(getResources().getColor(android.R.color.white));
                    tvGoods.setTextColor(getResources().getColor(R.color.c_18b4ed));
                    tvShop.setBackgroundResource(android.R.color.transparent);
                    tvGoods.setBackgroundResource(R.drawable.bg_stroke_white_1_right_corner_4_solid_white);
                    replaceChildFragment(new SellingGoodsFrag(), R.id.fragment, false);
                }
                break;
        }
    }
}
