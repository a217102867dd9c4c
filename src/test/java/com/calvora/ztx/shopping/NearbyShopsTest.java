/*
 * Tests the nearby-shops screens and shop collecting against StandIn data, for a new user whose
 * session id is read before each test. The first test filters the shop list by the first shop type
 * and opens that shop's centre and details. It collects the shop in the centre, uncollects it in
 * the details, and checks the centre's label after going back. It also checks that a click on a
 * shop already collected through the endpoint is refused with a toast while the label stays. The
 * second test collects a take-out shop directly and opens it from the favourites list in
 * OwnActivity. collected() reads the favourites back so each label change can be checked against
 * stored state.
 */
package com.calvora.ztx.shopping;

import static com.calvora.ztx.shopping.TakeOutTest.list;
import static com.calvora.ztx.shopping.TakeOutTest.open;
import static com.calvora.ztx.shopping.TakeOutTest.row;
import static com.calvora.ztx.shopping.TakeOutTest.rows;
import static com.calvora.ztx.shopping.TakeOutTest.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.personal_center.OwnActivity;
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

/** J18 nearby shops: types, list, shop centre, shop details with comments, collect and uncollect, the favourites list. */
@RunWith(RobolectricTestRunner.class)
public class NearbyShopsTest {
    /**
     * Session id of the user created for the current test; set in server() and used by collected()
     * and by the direct collect calls.
     */
    private String sess;

    @Before
    public void server() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        // The session id is read from the s_sess_id key of the user_info preferences that newUser
        // leaves behind.
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }

    @Test
    public void typeListCentreDetailsCollectAndUncollect() throws Exception {
        ShopActivity act = open("surrounding");
        ListView shops = list(top(act));
        // The unfiltered list must match shop/Nearby/index, and the category label must show the
        // all-categories text before a type is picked.
        StandIn.waitFor(() -> rows(shops) == StandIn.call("shop/Nearby/index").getJSONArray("value").length());
        TextView cate = (TextView) act.findViewById(R.id.tv_cate);
        StandIn.waitFor(() -> act.getString(R.string.text_all_cate).equals(cate.getText().toString()));
        // pick the first shop type
        act.findViewById(R.id.lin_cate).performClick();
        // The shop-type list is the content of the latest popup window.
        ListView types = (ListView) shadowOf(act.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        JSONObject type = StandIn.call("shop/Nearby/shopType").getJSONArray("value").getJSONObject(0);
        // Position 1 of the popup holds the first shopType entry, one row after position 0, so the
        // click below picks that type.
        assertEquals(type.getString("cat_name"), ((Map<?, ?>) types.getItemAtPosition(1)).get("cat_name"));
        types.performItemClick(null, 1, 1);
        JSONArray typed = StandIn.call("shop/Nearby/index?type=" + type.getString("id")).getJSONArray("value");
        // After the click the list must hold exactly the typed shops, and the label must show the
        // type's cat_name.
        StandIn.waitFor(() -> rows(shops) == typed.length());
        assertEquals(type.getString("cat_name"), cate.getText().toString());

        // the shop centre: counts, hot goods, not yet collected
        JSONObject shop = typed.getJSONObject(0);
        shops.performItemClick(null, 0, 0);
        StandIn.waitFor(() -> top(act) instanceof ShopCenterFrag);
        Fragment centre = top(act);
        TextView collect = (TextView) ((BaseFragment) centre).findViewById(R.id.tv_collect);
        StandIn.waitFor(() -> shop.getString("shop_name").equals(text(centre, R.id.tv_shop_name)));
        // shopCenter's total and is_new strings must match the two count views, and the centre's
        // list must hold as many rows as the shop's is_hot=1 goods.
        JSONObject c = StandIn.call("shop/Nearby/shopCenter?id=" + shop.getString("id"));
        assertEquals(c.getString("total"), text(centre, R.id.tv_all_treasure));
        assertEquals(c.getString("is_new"), text(centre, R.id.tv_on_the_new));
        StandIn.waitFor(() -> act.getString(R.string.text_collect).equals(collect.getText().toString()));
        int hot = StandIn.call("shop/Nearby/goodsList?is_hot=1&id=" + shop.getString("id")).getJSONArray("value").length();
        StandIn.waitFor(() -> rows(list(centre.getView())) == hot);

        // collect: the label and the favourites
        collect.performClick();
        // Collecting flips the label to text_have_collect and makes this shop the first favourite.
        StandIn.waitFor(() -> act.getString(R.string.text_have_collect).equals(collect.getText().toString()));
        assertEquals(shop.getString("id"), collected().getJSONObject(0).getString("id"));

        // the details: comments with their dates, and uncollect there, which the centre then shows
        ((BaseFragment) centre).findViewById(R.id.tv_describe).performClick();
        StandIn.waitFor(() -> top(act) instanceof ShopDetailsFrag);
        Fragment details = top(act);
        JSONObject comments = StandIn.call("shop/ShopComment/index?shop_id=" + shop.getString("id"));
        ListView lv = list(details.getView());
        // The rows must equal page.total, and the header reads text_all_comments followed by that
        // count in brackets; three comments give the text followed by (3).
        StandIn.waitFor(() -> rows(lv) == comments.getJSONObject("page").getInt("total"));
        assertEquals(act.getString(R.string.text_all_comments) + "(" + rows(lv) + ")", text(details, R.id.tv_comments));
        JSONObject first = comments.getJSONArray("ret").getJSONObject(0);
        assertEquals(first.getString("content"), ((TextView) row(lv, 0).findViewById(R.id.tv_comment)).getText().toString());
        assertEquals(Utils.formatUnixDate(first.getString("add_time"), "yyyy-MM-dd HH:mm", true),
                ((TextView) row(lv, 0).findViewById(R.id.tv_date)).getText().toString());
        // The opening hours are open_time and close_time joined by a tilde, so 08:00 and 22:00
        // must show as 08:00~22:00.
        StandIn.waitFor(() -> (shop.getString("open_time") + "~" + shop.getString("close_time")).equals(text(details, R.id.tv_operation_time)));
        TextView collect2 = (TextView) ((BaseFragment) details).findViewById(R.id.tv_collect);
        // The details show the collected state set in the centre; clicking uncollects, which must
        // leave the favourites empty.
        StandIn.waitFor(() -> act.getString(R.string.text_have_collect).equals(collect2.getText().toString()));
        collect2.performClick();
        StandIn.waitFor(() -> act.getString(R.string.text_collect).equals(collect2.getText().toString()));
        assertEquals(0, collected().length());
        details.getView().findViewWithTag("left").performClick();
        // Either the centre being on top or it being visible ends the wait. Its label must then
        // read text_collect, so the uncollect made in the details reaches the centre.
        StandIn.waitFor(() -> top(act) == centre || centre.isVisible());
        assertEquals(act.getString(R.string.text_collect), collect.getText().toString());

        // collected meanwhile elsewhere: the server's refusal is shown and the label stays
        StandIn.call("shop/Collect/add?sess_id=" + sess + "&shop_id=" + shop.getString("id"));
        // The shop was just collected through the endpoint, behind the centre's back. This click
        // must therefore be refused: the latest toast shows the server's message, the label stays
        // text_collect, and the favourites hold exactly one entry.
        collect.performClick();
        StandIn.waitFor(() -> "已收藏该店铺".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(act.getString(R.string.text_collect), collect.getText().toString());
        assertEquals(1, collected().length());
    }

    @Test
    public void favouritesListOpensTheCollectedShop() throws Exception {
        // The first take-out shop is collected directly, so the favourites list must show exactly
        // that one row.
        JSONObject shop = StandIn.call("shop/TakeOut/index").getJSONArray("value").getJSONObject(0);
        StandIn.call("shop/Collect/add?sess_id=" + sess + "&shop_id=" + shop.getString("id"));
        // The what_own extra set to collect opens the favourites list, found under the fragment
        // tag frag.
        FragmentActivity own = Robolectric.buildActivity(OwnActivity.class, new Intent().putExtra("what_own", "collect")).setup().get();
        ListView lv = list(own.getSupportFragmentManager().findFragmentByTag("frag").getView());
        StandIn.waitFor(() -> rows(lv) == 1);
        assertEquals(shop.getString("shop_name"), ((TextView) row(lv, 0).findViewById(R.id.tv_shop_name)).getText().toString());
        lv.performItemClick(null, 0, 0);
        // Clicking the row replaces the fragment under the same frag tag with TakeOutShopFrag,
        // which must carry the shop id as s_id.
        StandIn.waitFor(() -> own.getSupportFragmentManager().findFragmentByTag("frag") instanceof TakeOutShopFrag);
        assertEquals(shop.getString("id"), own.getSupportFragmentManager().findFragmentByTag("frag").getArguments().getString("s_id"));
    }

    /**
     * Fetches the current session's favourites from shop/Collect/index as the value array.
     */
    private JSONArray collected() throws Exception {
        return StandIn.call("shop/Collect/index?sess_id=" + sess).getJSONArray("value");
    }

    /**
     * Reads a view's text through a BaseFragment cast; the cast throws ClassCastException if the
     * fragment or view has another type.
     */
    private static String text(Fragment f, int id) {
        return ((TextView) ((BaseFragment) f).findViewById(id)).getText().toString();
    }
}
