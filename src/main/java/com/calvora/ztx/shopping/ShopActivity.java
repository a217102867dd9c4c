/*
 * Acts as a router: it reads one string extra and starts the single fragment that value names,
 * passing along any id or shop fields the caller put in the intent. The public constants are the
 * values callers may set; the cus_ entries start their screen with b_from_home or b_isCus set to
 * true. initView and the network callbacks do nothing here.
 */
package com.calvora.ztx.shopping;

import android.os.Bundle;

import com.calvora.ztx.common.BaseActivity;

import java.io.IOException;

public class ShopActivity extends BaseActivity {

    /**
     * The key of the one extra that chooses the screen for every WHAT_ value below, not only the
     * surrounding one.
     */
    public static final String WHAT_KEY = "what_surrounding";

    /**
     * 周边
     */
    public static final String WHAT_SHOP_SURROUNDING = "surrounding";
    /**
     * 团购
     */
    public static final String WHAT_SHOP_GROUP_PURCHASE = "group_purchase";
    /**
     * 外卖
     */
    public static final String WHAT_SHOP_TAKE_OUT = "take_out";
    /**
     * 热卖
     */
    public static final String WHAT_SHOP_SELLING = "selling";
    /**
     * 超市
     */
    public static final String WHAT_SHOP_SUPERMARKET = "supermarket";
    /**
     * 积分商城
     */
    public static final String WHAT_SHOP_INTEGRAL_MALL = "integral_mall";
    /**
     * 为你推荐
     */
    public static final String WHAT_NEW_RECOMMENDATIONS = "new_recommendations";

    /** customer */
    public static final String WHAT_CUS_SHOP_CENTER = "cus_shop_center";
    public static final String WHAT_CUS_GOODS_DETAILS = "cus_goods_details";
    public static final String WHAT_CUS_SHOP_CART = "cus_shop_cart";
    public static final String WHAT_CUS_TAKE_OUT_SHOP = "cus_take_shop"; //外卖店铺
    public static final String WHAT_CUS_SUPER_MARKET = "cus_market"; //生活超市

    public static final int REQUEST_CODE = 15;

    @Override
    protected void initView() {

    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // A missing extra comes back as "", which matches no case; an unknown
        // value starts no fragment.
        switch (getStringExtra(WHAT_KEY)) {
            case WHAT_SHOP_SURROUNDING:
                startFragment(new SurroundingFrag());
                break;
            case WHAT_SHOP_GROUP_PURCHASE:
                startFragment(new GroupPurchaseFrag());
                break;
            case WHAT_SHOP_TAKE_OUT:
                // s_id is passed through as read from the intent and may be empty when the caller
                // did not set it.
                startFragment(new TakeOutFrag().setArgument(new String[]{"s_id"}, new Object[]{getStringExtra("s_id")}));
                break;
            case WHAT_SHOP_SELLING:
                startFragment(new SellingFrag());
                break;
            case WHAT_SHOP_INTEGRAL_MALL:
                startFragment(new IntegralMallFrag());
                break;
            case WHAT_SHOP_SUPERMARKET:
                // Same s_id pass-through as the take-out case; it matches the shop_id that
                // SellingGoodsFrag passes under s_id for a supermarket row.
                startFragment(new LifeSupermarketFrag().setArgument(new String[]{"s_id"}, new Object[]{getStringExtra("s_id")}));
                break;
            case WHAT_NEW_RECOMMENDATIONS:
                startFragment(new NewRecommendations());
                break;
            case WHAT_CUS_GOODS_DETAILS:
                // Compared with the hot-selling goods tab, this path also sets b_from_home to true
                // alongside both ids, so GoodsDetailsFrag receives one more argument here.
                startFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_shop_id", "s_id", "b_from_home"}, new Object[]{getStringExtra("s_shop_id"), getStringExtra("s_id"), true}));
                break;
            case WHAT_CUS_SHOP_CENTER:
                startFragment(new ShopCenterFrag().setArgument(new String[]{"s_id", "b_from_home"}, new Object[]{getStringExtra("s_id"), true}));
                break;
            case WHAT_CUS_TAKE_OUT_SHOP:
                // Uses the same four keys SellingShopFrag sends for a take-out shop, read here
                // from extras of the same names, plus b_isCus true.
                startFragment(new TakeOutShopFrag().setArgument(new String[]{"s_id", "s_name", "s_shop_logo", "s_send_price", "b_isCus"}, new Object[]{getStringExtra("s_id"), getStringExtra("s_name"), getStringExtra("s_shop_logo"), getStringExtra("s_send_price"), true}));
                break;
            case WHAT_CUS_SUPER_MARKET:
                // Supermarket shops follow the take-out pattern, with each value passed as
                // getStringExtra returns it rather than through toString as in SellingShopFrag.
                startFragment(new LifeMarketShopFrag().setArgument(new String[]{
                        "s_id", "s_name", "s_shop_logo",
                        "s_send_price", "b_isCus"},
                        new Object[]{
                                getStringExtra("s_id"),
                                getStringExtra("s_name"),
                                getStringExtra("s_shop_logo"),
                                getStringExtra("s_send_price"),
                                true
                        }));
                break;
            case WHAT_CUS_SHOP_CART:
                // The cart takes no ids, only the b_isCus flag.
                startFragment(new ShoppingCartFrag().setArgument(new String[]{"b_isCus"}, new Object[]{true}));
                break;
        }
    }

    @Override
    public int setContentView() {
        return 0;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

    }

    @Override
    public void onConnError(String result, int which) {

    }
}
