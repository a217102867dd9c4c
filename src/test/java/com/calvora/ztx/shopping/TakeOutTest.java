/*
 * Checks the take-out and supermarket screens of ShopActivity: shop lists matching the endpoint's
 * value array, a shop's goods by category, counts and category badges as goods are added, and the
 * step to ConfirmOrderFrag. Each test builds ShopActivity with a what_surrounding extra, reads the
 * fragment tagged frag and uses StandIn.waitFor wherever the screen loads data. list also looks
 * inside R.id.lv when that is a wrapper and not a ListView, and rows counts only Map items so a
 * footer is left out. assertConfirmOrder reads the confirm page's s_result argument and compares
 * its first shop and goods ids with those picked.
 */
package com.calvora.ztx.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.view.BadgeView;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import static org.robolectric.Shadows.shadowOf;

import java.util.Map;

/** J16 take-out and J17 supermarket: shops, a shop's goods by category, picking goods, on to the order confirmation. */
@RunWith(RobolectricTestRunner.class)
public class TakeOutTest {

    @Before
    public void server() throws Exception {
        // Runs before every test, so each test starts with StandIn running and a fresh user.
        StandIn.ensureRunning();
        StandIn.newUser();
    }

    @Test
    public void takeOutShopGoodsByCategoryWithBadgeOnToConfirmOrder() throws Exception {
        ShopActivity act = open("take_out");
        ListView shops = list(top(act));
        // The shop list must show as many data rows as the index endpoint returns.
        JSONArray expected = StandIn.call("shop/TakeOut/index").getJSONArray("value");
        StandIn.waitFor(() -> rows(shops) == expected.length());
        // Rows are bound to Maps; shop 0 supplies the name, id and send_price used below.
        Map<?, ?> shop = (Map<?, ?>) shops.getItemAtPosition(0);
        assertEquals(expected.getJSONObject(0).getString("shop_name"), shop.get("shop_name"));
        // Tapping a shop opens its goods screen as the new top fragment.
        shops.performItemClick(null, 0, 0);
        StandIn.waitFor(() -> top(act) instanceof TakeOutShopFrag);
        View v = top(act).getView();
        ListView goods = list(v);
        StandIn.waitFor(() -> rows(goods) > 0);
        String id = shop.get("id").toString();
        JSONArray cats = StandIn.call("shop/TakeOut/goodsType?id=" + id).getJSONArray("category");
        LinearLayout cateGroup = (LinearLayout) v.findViewById(R.id.lin_goods_cate);
        // lin_goods_cate holds one view per category from goodsType.
        assertEquals(cats.length(), cateGroup.getChildCount());
        double sendPrice = Double.parseDouble(shop.get("send_price").toString());

        // below the minimum order the button is off and tells what is missing
        TextView chosen = (TextView) v.findViewById(R.id.tv_chosen);
        assertFalse(chosen.isEnabled());
        // Before any pick, the button shows the whole send_price as still needed, to two decimals:
        // 20 shows as 20.00.
        assertEquals(act.getString(R.string.text_f_still_need_money, String.format("%.2f", sendPrice)), chosen.getText().toString());
        // two of the first goods of the first category, one taken back again: the badge follows
        Map<?, ?> g1 = (Map<?, ?>) goods.getItemAtPosition(0);
        // row maps an adapter position to a child view, so it only works while that row is on
        // screen.
        row(goods, 0).findViewById(R.id.tv_ic_plus).performClick();
        row(goods, 0).findViewById(R.id.tv_ic_plus).performClick();
        // The badge counts the picked goods of category 0: 2 after two pluses, 1 after a minus.
        assertEquals(2, badge(cateGroup, 0));
        row(goods, 0).findViewById(R.id.tv_ic_minus).performClick();
        assertEquals(1, badge(cateGroup, 0));
        // one goods of the second category
        cateGroup.getChildAt(1).performClick();
        // Waits until row 0 is no longer the first goods, which shows that the second category has
        // loaded.
        StandIn.waitFor(() -> rows(goods) > 0 && !((Map<?, ?>) goods.getItemAtPosition(0)).get("goods_id").equals(g1.get("goods_id")));
        Map<?, ?> g2 = (Map<?, ?>) goods.getItemAtPosition(0);
        row(goods, 0).findViewById(R.id.tv_ic_plus).performClick();
        assertEquals(1, badge(cateGroup, 1));
        // Two items in all, one of each goods.
        assertEquals("2", ((TextView) v.findViewById(R.id.tv_current_count)).getText().toString());
        double total = price(g1) + price(g2);
        // The total is one of each price; for example 12.00 and 8.50 show 20.50.
        assertEquals(String.format("%.2f", total), ((TextView) v.findViewById(R.id.tv_current_price)).getText().toString());
        // The button enables only once the total reaches send_price.
        assertEquals(total >= sendPrice, chosen.isEnabled());
        // If the total is still short, one more of the second goods is added; the goods ids stay
        // the same, so the confirm check is unchanged.
        if (!chosen.isEnabled()) row(goods, 0).findViewById(R.id.tv_ic_plus).performClick();

        chosen.performClick();
        // The confirm page must list the shop and both goods in the order they were picked.
        assertConfirmOrder(act, id, g1.get("goods_id"), g2.get("goods_id"));
    }

    @Test
    public void supermarketShopGoodsAddedFromThePopupOnToConfirmOrder() throws Exception {
        ShopActivity act = open("supermarket");
        ListView shops = list(top(act));
        JSONArray expected = StandIn.call("shop/Market/index").getJSONArray("value");
        StandIn.waitFor(() -> rows(shops) == expected.length());
        // The title shows this is the supermarket screen and not take-out.
        assertEquals(act.getString(R.string.text_life_supermarkets), ((TextView) act.findViewById(R.id.tv_title)).getText().toString());
        // The last shop is tapped, so the tap is not only tried at position 0.
        int last = expected.length() - 1;
        shops.performItemClick(null, last, last);
        StandIn.waitFor(() -> top(act) instanceof LifeMarketShopFrag);
        View v = top(act).getView();
        ListView goods = list(v);
        StandIn.waitFor(() -> rows(goods) > 0);
        Map<?, ?> g = (Map<?, ?>) goods.getItemAtPosition(0);
        String shopId = expected.getJSONObject(last).getString("id");
        JSONObject cat = StandIn.call("shop/Market/goodsType?id=" + shopId).getJSONArray("category").getJSONObject(0);
        // The first goods shown belongs to the first category.
        assertEquals(cat.getString("id"), g.get("shop_cat_id"));
        // the goods' details popup adds it as "+" does
        row(goods, 0).findViewById(R.id.iv_goods_img).performClick();
        // Tapping the image opens the goods' popup, which is the latest popup the shadow
        // application records.
        PopupWindow popup = shadowOf(act.getApplication()).getLatestPopupWindow();
        assertEquals(g.get("title"), ((TextView) popup.getContentView().findViewById(R.id.tv_goods_name)).getText().toString());
        popup.getContentView().findViewById(R.id.tv_add_menu).performClick();
        // Adding from the popup counts like plus, so category 0 shows 1.
        assertEquals(1, badge((ViewGroup) v.findViewById(R.id.lin_goods_cate), 0));
        TextView chosen = (TextView) v.findViewById(R.id.tv_chosen);
        while (!chosen.isEnabled()) row(goods, 0).findViewById(R.id.tv_ic_plus).performClick();
        chosen.performClick();
        assertConfirmOrder(act, shopId, g.get("goods_id"));
    }

    /** The confirmation screen opened with the server's reply for the picked goods (not a cart order). */
    private static void assertConfirmOrder(ShopActivity act, String shopId, Object... goodsIds) throws Exception {
        StandIn.waitFor(() -> top(act) instanceof ConfirmOrderFrag);
        // s_result holds the server's reply as a JSON string; b_isShopCart is false for goods
        // picked on a shop page.
        JSONObject result = new JSONObject(top(act).getArguments().getString("s_result"));
        assertFalse(top(act).getArguments().getBoolean("b_isShopCart"));
        // Only the first shop of shop_list is checked.
        JSONObject s = result.getJSONArray("shop_list").getJSONObject(0);
        assertEquals(shopId, s.getString("shop_id"));
        JSONArray list = s.getJSONArray("goods_list");
        assertEquals(goodsIds.length, list.length());
        // Goods ids are compared in the order they were passed.
        for (int i = 0; i < goodsIds.length; i++) assertEquals(goodsIds[i].toString(), list.getJSONObject(i).getString("goods_id"));
    }

    static ShopActivity open(String what) {
        // what_surrounding decides which screen ShopActivity shows first.
        return Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra("what_surrounding", what)).setup().get();
    }

    static Fragment top(ShopActivity act) {
        return act.getSupportFragmentManager().findFragmentByTag("frag");
    }

    static ListView list(Fragment f) {
        return list(f.getView());
    }

    /** The list inside a ReloadSwipeListView (R.id.lv). */
    static ListView list(View v) {
        View lv = v.findViewById(R.id.lv);
        // R.id.lv is either the ListView itself or a wrapper whose direct child is one; deeper
        // nesting ends in the AssertionError.
        if (lv instanceof ListView) return (ListView) lv;
        ViewGroup g = (ViewGroup) lv;
        for (int i = 0; i < g.getChildCount(); i++) if (g.getChildAt(i) instanceof ListView) return (ListView) g.getChildAt(i);
        throw new AssertionError("no list");
    }

    /** Rows of data (the list may add a footer). */
    static int rows(ListView lv) {
        int n = 0;
        // Items that are not Maps, such as a footer, are skipped.
        for (int i = 0; i < lv.getCount(); i++) if (lv.getItemAtPosition(i) instanceof Map) n++;
        return n;
    }

    static View row(ListView lv, int position) {
        // Turns an adapter position into a child index; getChildAt gives null when the row is off
        // screen.
        return lv.getChildAt(position - lv.getFirstVisiblePosition());
    }

    private static int badge(ViewGroup cates, int i) {
        // Each category view is a FrameLayout whose second child is the badge; a hidden badge
        // counts as 0.
        BadgeView b = (BadgeView) ((FrameLayout) cates.getChildAt(i)).getChildAt(1);
        return b.getVisibility() == View.VISIBLE ? Integer.parseInt(b.getText().toString()) : 0;
    }

    private static double price(Map<?, ?> g) {
        // now_price is the price that the totals above are built from.
        return Double.parseDouble(g.get("now_price").toString());
    }
}
