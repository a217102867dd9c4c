/*
 * Life-supermarket listing built on TakeOutFrag. It supplies the Market index URL and the page
 * title, refreshes through the inherited no-argument openUrl, and on a row tap opens
 * LifeMarketShopFrag with the row's id, shop_name, shop_logo and send_price as s_id, s_name,
 * s_shop_logo and s_send_price.
 */
package com.calvora.ztx.shopping;

import android.view.View;
import android.widget.AdapterView;

import com.ztx.mfqq.R;

import java.util.Map;

/**
 * 生活超市
 */
public class LifeSupermarketFrag extends TakeOutFrag {

    @Override
    public String getUrl() {
        return "https://api.shopdemo.example/index.php/app/shop/Market/index";
    }

    @Override
    public void setTopTitle() {
        setTopBarTitle(getString(R.string.text_life_supermarkets));
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        replaceFragment(
                new LifeMarketShopFrag().setArgument(new String[]{"s_id", "s_name", "s_shop_logo", "s_send_price"}, new Object[]{map.get("id"), map.get("shop_name"), map.get("shop_logo"), map.get("send_price")}),
                true);
    }
}
