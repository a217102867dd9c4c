/*
 * Checks the hot-sellers and new-recommendations screens of ShopActivity. Each list is filled from
 * its StandIn endpoint, and clicking an item opens a screen chosen by that item's show_type. The
 * index helper finds the first row of a wanted show_type, so each branch runs on whichever row the
 * data provides. The hot sellers keep their list in a child fragment under R.id.fragment, so every
 * lookup goes through the selling fragment's child manager. Back clicks must return to the same
 * list fragment before the next item is clicked.
 */
package com.calvora.ztx.shopping;

import static com.calvora.ztx.shopping.TakeOutTest.list;
import static com.calvora.ztx.shopping.TakeOutTest.open;
import static com.calvora.ztx.shopping.TakeOutTest.rows;
import static com.calvora.ztx.shopping.TakeOutTest.top;
import static org.junit.Assert.assertEquals;

import android.support.v4.app.Fragment;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.common.BaseFragment;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** J20: hot sellers (shops and goods tabs) and new recommendations, each item opening its shop or goods. */
@RunWith(RobolectricTestRunner.class)
public class HotAndNewTest {

    /**
     * Runs before each test: ensures StandIn is running and calls newUser.
     */
    @Before
    public void server() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
    }

    @Test
    public void hotShopsAndGoodsOpenTheirShopOrGoods() throws Exception {
        // The selling screen shows the shops tab first, which the wait below requires as a
        // SellingShopFrag.
        ShopActivity act = open("selling");
        Fragment selling = top(act);
        JSONArray hotShops = StandIn.call("shop/Hot/shop").getJSONArray("value");
        // The child fragment is looked up again inside the condition, since it may not be attached
        // yet when the wait starts.
        StandIn.waitFor(() -> selling.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof SellingShopFrag
                && rows(list(selling.getChildFragmentManager().findFragmentById(R.id.fragment))) == hotShops.length());
        // A show_type 2 shop opens TakeOutShopFrag, whose arguments must carry the row's id as
        // s_id and its send_price as s_send_price, both as strings.
        int takeOut = index(hotShops, "2");
        list(selling.getChildFragmentManager().findFragmentById(R.id.fragment)).performItemClick(null, takeOut, takeOut);
        StandIn.waitFor(() -> top(act) instanceof TakeOutShopFrag);
        assertEquals(hotShops.getJSONObject(takeOut).getString("id"), top(act).getArguments().getString("s_id"));
        assertEquals(hotShops.getJSONObject(takeOut).getString("send_price"), top(act).getArguments().getString("s_send_price"));
        top(act).getView().findViewWithTag("left").performClick();
        StandIn.waitFor(() -> top(act) == selling);

        // the goods tab: a goods opens its details with its shop, a take-out goods its shop in the take-out list
        ((BaseFragment) selling).findViewById(R.id.tv_goods).performClick();
        // After the goods-tab click, the child must become a SellingGoodsFrag listing every hot
        // goods.
        JSONArray hotGoods = StandIn.call("shop/Hot/goods").getJSONArray("value");
        StandIn.waitFor(() -> selling.getChildFragmentManager().findFragmentById(R.id.fragment) instanceof SellingGoodsFrag
                && rows(list(selling.getChildFragmentManager().findFragmentById(R.id.fragment))) == hotGoods.length());
        ListView goods = list(selling.getChildFragmentManager().findFragmentById(R.id.fragment));
        // A show_type 1 goods opens GoodsDetailsFrag with the row's shop_id as s_shop_id. The shop
        // name is awaited because the details view fills in later.
        int plain = index(hotGoods, "1");
        JSONObject g = hotGoods.getJSONObject(plain);
        goods.performItemClick(null, plain, plain);
        StandIn.waitFor(() -> top(act) instanceof GoodsDetailsFrag);
        BaseFragment details = (BaseFragment) top(act);
        assertEquals(g.getString("shop_id"), details.getArguments().getString("s_shop_id"));
        StandIn.waitFor(() -> g.getString("shop_name").equals(((TextView) details.findViewById(R.id.tv_shop_name)).getText().toString()));
        details.getView().findViewWithTag("left").performClick();
        StandIn.waitFor(() -> top(act) == selling);

        // A show_type 2 goods opens TakeOutFrag instead, which must list exactly one shop whose
        // shop_name matches the goods row.
        int food = index(hotGoods, "2");
        goods.performItemClick(null, food, food);
        StandIn.waitFor(() -> top(act) instanceof TakeOutFrag);
        ListView shops = list(top(act));
        StandIn.waitFor(() -> rows(shops) == 1);
        assertEquals(hotGoods.getJSONObject(food).getString("shop_name"), ((java.util.Map<?, ?>) shops.getItemAtPosition(0)).get("shop_name"));
    }

    @Test
    public void newShopsOpenTheirShopScreens() throws Exception {
        ShopActivity act = open("new_recommendations");
        Fragment news = top(act);
        JSONArray shops = StandIn.call("shop/NewShop/index").getJSONArray("value");
        ListView lv = list(news);
        StandIn.waitFor(() -> rows(lv) == shops.length());
        // A show_type 3 shop opens LifeMarketShopFrag titled with the shop name. Waiting for
        // lin_goods_cate to gain children makes sure its goods categories were added before going
        // back.
        int market = index(shops, "3");
        lv.performItemClick(null, market, market);
        StandIn.waitFor(() -> top(act) instanceof LifeMarketShopFrag);
        assertEquals(shops.getJSONObject(market).getString("id"), top(act).getArguments().getString("s_id"));
        assertEquals(shops.getJSONObject(market).getString("shop_name"), ((TextView) top(act).getView().findViewById(R.id.tv_title)).getText().toString());
        StandIn.waitFor(() -> ((ViewGroup) top(act).getView().findViewById(R.id.lin_goods_cate)).getChildCount() > 0);
        top(act).getView().findViewWithTag("left").performClick();
        StandIn.waitFor(() -> top(act) == news);
        // A show_type 1 shop opens ShopCenterFrag; the same ListView lv from before the back click
        // is clicked again.
        int centre = index(shops, "1");
        lv.performItemClick(null, centre, centre);
        StandIn.waitFor(() -> top(act) instanceof ShopCenterFrag);
        BaseFragment c = (BaseFragment) top(act);
        StandIn.waitFor(() -> shops.getJSONObject(centre).getString("shop_name").equals(((TextView) c.findViewById(R.id.tv_shop_name)).getText().toString()));
    }

    /**
     * Returns the first position whose show_type string equals the argument. org.json's getString
     * turns a numeric show_type into its string form, so 2 matches "2". If no row matches, it
     * throws AssertionError, so data lacking that type fails the test.
     */
    private static int index(JSONArray rows, String showType) throws Exception {
        for (int i = 0; i < rows.length(); i++) if (showType.equals(rows.getJSONObject(i).getString("show_type"))) return i;
        throw new AssertionError("no show_type " + showType);
    }
}
