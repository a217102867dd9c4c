/*
 * Overrides both URL getters of TakeOutShopFrag to return the Market goods-list and goods-type
 * endpoints.
 */
package com.calvora.ztx.shopping;

/**
 * 生活超市 商家
 */
public class LifeMarketShopFrag extends TakeOutShopFrag {

    @Override
    public String getGoodsList() {
        return "https://api.shopdemo.example/index.php/app/shop/Market/goodsList";
    }

    @Override
    public String getGoodsType() {
        return "https://api.shopdemo.example/index.php/app/shop/Market/goodsType";
    }
}
