/*
 * Walks one shopper through a shop in ShopActivity under Robolectric, checking each screen against
 * JSON fetched from the StandIn endpoints the app reads. The test opens the shop centre, lists the
 * new goods and then the goods of one category, and opens the first goods' details with its
 * description and comments. It then adds that goods to the cart and starts buy-now, comparing
 * views, popup lists, fragment arguments and the cart with the fetched data. All steps share one
 * activity and its fragment stack, so each wait on the top fragment must pass before the next
 * click.
 */
package com.calvora.ztx.shopping;

import static com.calvora.ztx.shopping.TakeOutTest.list;
import static com.calvora.ztx.shopping.TakeOutTest.row;
import static com.calvora.ztx.shopping.TakeOutTest.rows;
import static com.calvora.ztx.shopping.TakeOutTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

/** J19 goods: a shop's goods by filter, the goods details with comments, add to cart, buy now. */
@RunWith(RobolectricTestRunner.class)
public class GoodsTest {

    /**
     * Runs before each test. It makes sure StandIn is running and calls newUser; the cart check
     * later reads that user's session id from the user_info preferences.
     */
    @Before
    public void server() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
    }

    @Test
    public void filteredGoodsThenDetailsCartAndBuyNow() throws Exception {
        // Shop 1's id and shop_name are the reference values for every later check on the centre,
        // the details and the order confirmation.
        JSONObject shop = StandIn.call("shop/Nearby/shopDetail?id=1");
        // as the home ad shop/1/<id> opens the shop centre
        ShopActivity act = Robolectric.buildActivity(ShopActivity.class,
                new Intent().putExtra("what_surrounding", "cus_shop_center").putExtra("s_id", shop.getString("id"))).setup().get();
        // The centre is kept by reference so the back click from the new-goods list can be checked
        // by identity, not just by type.
        BaseFragment centre = (BaseFragment) top(act);
        StandIn.waitFor(() -> shop.getString("shop_name").equals(text(centre, R.id.tv_shop_name)));

        // new goods
        centre.findViewById(R.id.lin_on_the_new).performClick();
        // New goods open in a GoodsFrag whose row count must equal the length of this shop's
        // is_new=1 list.
        StandIn.waitFor(() -> top(act) instanceof GoodsFrag);
        Fragment fresh = top(act);
        JSONArray news = StandIn.call("shop/Nearby/goodsList?is_new=1&id=" + shop.getString("id")).getJSONArray("value");
        StandIn.waitFor(() -> rows(list(fresh.getView())) == news.length());
        assertEquals(act.getString(R.string.text_on_the_new), ((TextView) fresh.getView().findViewById(R.id.tv_title)).getText().toString());
        // The view tagged left acts as back; the wait passes only once the same centre instance is
        // on top again.
        fresh.getView().findViewWithTag("left").performClick();
        StandIn.waitFor(() -> top(act) == centre);

        // one category, picked from the centre's category list
        JSONObject cat = StandIn.call("shop/Nearby/goodsType?id=" + shop.getString("id")).getJSONArray("category").getJSONObject(0);
        centre.findViewById(R.id.tv_cate).performClick();
        // The category list lives in the latest popup window, which Robolectric's application
        // shadow exposes.
        ListView cats = (ListView) shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        cats.performItemClick(null, 0, 0);
        // The check top != fresh is needed because the category list is also a GoodsFrag, so a
        // type check alone would pass on the earlier new-goods screen.
        StandIn.waitFor(() -> top(act) instanceof GoodsFrag && top(act) != fresh);
        ListView goods = list(top(act).getView());
        JSONArray inCat = StandIn.call("shop/Nearby/goodsList?cat_id=" + cat.getString("id") + "&id=" + shop.getString("id")).getJSONArray("value");
        StandIn.waitFor(() -> rows(goods) == inCat.length());
        // Every row must carry the chosen category's id as shop_cat_id; an unfiltered list passes
        // only if all of the shop's goods share that category.
        for (int i = 0; i < inCat.length(); i++) assertEquals(cat.getString("id"), ((Map<?, ?>) goods.getItemAtPosition(i)).get("shop_cat_id"));

        // the details
        JSONObject g = inCat.getJSONObject(0);
        goods.performItemClick(null, 0, 0);
        StandIn.waitFor(() -> top(act) instanceof GoodsDetailsFrag);
        BaseFragment details = (BaseFragment) top(act);
        // Goods name and shop name are awaited together in one condition. The price is then
        // checked as the yuan sign followed by the raw now_price string, so 12.50 must show as
        // ¥12.50.
        StandIn.waitFor(() -> g.getString("title").equals(text(details, R.id.tv_goods_name)) && shop.getString("shop_name").equals(text(details, R.id.tv_shop_name)));
        assertEquals("¥" + g.getString("now_price"), text(details, R.id.tv_new_price));
        WebView web = (WebView) details.findViewById(R.id.web_view);
        // The description goes through loadDataWithBaseURL, which the WebView shadow records. The
        // wait ends after the first such call, and its data must equal the goods' info field
        // unchanged.
        StandIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        assertEquals(g.getString("info"), shadowOf(web).getLastLoadDataWithBaseURL().data);
        // its comments, dated from the server's seconds
        JSONObject comments = StandIn.call("shop/ShopComment/index?shop_id=" + shop.getString("id") + "&goods_id=" + g.getString("id"));
        ListView lv = (ListView) details.findViewById(R.id.lv);
        // The list count is compared with page.total from the comment response, not with the
        // length of ret.
        StandIn.waitFor(() -> lv.getCount() == comments.getJSONObject("page").getInt("total"));
        assertEquals(View.VISIBLE, details.findViewById(R.id.lin_comments).getVisibility());
        // Measuring and laying the list out in a 1000 by 2000 area lets row 0 be built so its date
        // view can be read.
        lv.measure(0, 0);
        lv.layout(0, 0, 1000, 2000);
        JSONObject c = comments.getJSONArray("ret").getJSONObject(0);
        // The expected date comes from the same Utils.formatUnixDate call, with pattern yyyy-MM-dd
        // HH:mm and flag true, applied to add_time.
        assertEquals(Utils.formatUnixDate(c.getString("add_time"), "yyyy-MM-dd HH:mm", true), ((TextView) row(lv, 0).findViewById(R.id.tv_date)).getText().toString());

        // add to the cart
        details.findViewById(R.id.lin_add_shopping_cart).performClick();
        // Success is read from the latest toast; the cart is then checked through the session id
        // stored under user_info.
        StandIn.waitFor(() -> act.getString(R.string.text_add_shopping_cart_success).equals(ShadowToast.getTextOfLatestToast()));
        String sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        // Only the first cart shop and its first goods are checked, which relies on the user's
        // cart holding nothing but this one addition.
        JSONObject cart = StandIn.call("shop/ShopCart/index?sess_id=" + sess).getJSONArray("value").getJSONObject(0);
        assertEquals(g.getString("id"), cart.getJSONArray("goods_list").getJSONObject(0).getString("goods_id"));

        // buy now: the confirmation for this one goods, not as a cart order
        details.findViewById(R.id.lin_buy_now).performClick();
        StandIn.waitFor(() -> top(act) instanceof ConfirmOrderFrag);
        // Buy-now must pass b_isShopCart as false. s_result is a JSON string whose first shop_list
        // entry must be this shop with this goods at num 1.
        assertFalse(top(act).getArguments().getBoolean("b_isShopCart"));
        JSONObject s = new JSONObject(top(act).getArguments().getString("s_result")).getJSONArray("shop_list").getJSONObject(0);
        assertEquals(shop.getString("id"), s.getString("shop_id"));
        assertEquals(g.getString("id"), s.getJSONArray("goods_list").getJSONObject(0).getString("goods_id"));
        assertEquals(1, s.getJSONArray("goods_list").getJSONObject(0).getInt("num"));
    }

    /**
     * Reads a view's text through BaseFragment.findViewById; the cast throws ClassCastException if
     * the id is not a TextView.
     */
    private static String text(BaseFragment f, int id) {
        return ((TextView) f.findViewById(id)).getText().toString();
    }
}
