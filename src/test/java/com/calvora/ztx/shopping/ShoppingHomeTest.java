/*
 * Drives the shopping tab of MainActivity under Robolectric and checks its home list against the
 * JSON that StandIn.call returns for shop/Index/index. The test waits until the list holds a
 * header plus one row per recommendation. It then checks a recommendation title, the carousel's
 * image order, the carousel and banner ad taps, a goods row tap and the section grid tiles. Each
 * tap is checked through the intent the shadow records as started next. assertOpened turns an
 * ad_url into the what_surrounding, s_id and s_shop_id extras the ShopActivity intent must carry.
 */
package com.calvora.ztx.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.view.ViewPagerIndicator;
import com.calvora.ztx.viewpagerlib.AutoScrollViewPagerAdapter;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** J15: the shopping tab's ads, recommendations and section entries. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingHomeTest {

    @Before
    public void server() throws Exception {
        // Runs before every test, so each test starts with StandIn running and a fresh user.
        StandIn.ensureRunning();
        StandIn.newUser();
    }

    @Test
    public void homeShowsAdsAndRecommendationsAndOpensEachSection() throws Exception {
        // setup() takes the activity through create, start and resume, so its views and fragments
        // exist before the clicks.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_shopping_group).performClick();
        // Index 1 of the fragment manager's list is taken as the shopping fragment once its tab is
        // clicked; the cast fails if fragments were added in another order.
        final ShoppingFrag frag = (ShoppingFrag) main.getSupportFragmentManager().getFragments().get(1);
        final ListView lv = (ListView) frag.getView().findViewById(R.id.lv);
        // Reads the home endpoint directly, so expected values come from the reply and not from
        // constants.
        JSONObject home = StandIn.call("shop/Index/index");
        JSONArray recommend = home.getJSONArray("recommend"), ad1 = home.getJSONArray("ad1"), ad2 = home.getJSONArray("ad2");
        // The count is one header row plus one row per recommendation, so 4 recommendations give
        // 5; the wait ends once the home reply is bound.
        StandIn.waitFor(() -> lv.getAdapter().getCount() == 1 + recommend.length());

        // recommendations as the server lists them
        TextView title = (TextView) lv.getAdapter().getView(2, null, lv).findViewById(R.id.tv_goods_name);
        // Adapter position 2 is recommend index 1, because position 0 is the header.
        assertEquals(recommend.getJSONObject(1).getString("title"), title.getText().toString());
        // the carousel keeps the ads' order, so a page opens its own ad
        ViewPagerIndicator vp = (ViewPagerIndicator) lv.findViewById(R.id.vp);
        List<String> images = new ArrayList<>();
        for (int i = 0; i < ad1.length(); i++) images.add(ad1.getJSONObject(i).getString("ad_image"));
        // The carousel must hold the ad1 images in their order, which lets a page index be mapped
        // back to its ad below.
        assertEquals(images, vp.getViewPagerAddress());
        ViewPager pager = (ViewPager) vp.getChildAt(0);
        // Moves one page on, so the tap is not only tried on the first page.
        pager.setCurrentItem(pager.getCurrentItem() + 1);
        ((AutoScrollViewPagerAdapter) pager.getAdapter()).getViews().get((pager.getCurrentItem()) % ad1.length()).performClick();
        // The same modulo that picked the tapped view picks the expected ad: with 3 ads, page 4
        // maps to ad 1.
        assertOpened(main, ad1.getJSONObject(pager.getCurrentItem() % ad1.length()).getString("ad_url"));
        // the three ads
        lv.findViewById(R.id.iv_advertising1).performClick();
        // The first banner opens ad2 index 0 and the third opens index 2; the middle banner is not
        // tapped.
        assertOpened(main, ad2.getJSONObject(0).getString("ad_url"));
        lv.findViewById(R.id.iv_advertising3).performClick();
        assertOpened(main, ad2.getJSONObject(2).getString("ad_url"));
        // a tap on the header is no row; a recommended goods row
        assertFalse(lv.getAdapter().isEnabled(0));
        lv.performItemClick(null, 1, 0);
        JSONObject g = recommend.getJSONObject(0);
        // A goods row is checked as an ad_url of the form goods/shop_id/id/show_type, so
        // assertOpened applies the same mapping.
        assertOpened(main, "goods/" + g.getString("shop_id") + "/" + g.getString("id") + "/" + g.getString("show_type"));
        // the section tiles
        GridView gv = (GridView) lv.findViewById(R.id.gv);
        // Expected what_surrounding for each grid position; the null at position 3 is skipped, so
        // that tile is not checked here.
        String[] sections = {"surrounding", "take_out", "supermarket", null, "integral_mall", "selling", "new_recommendations"};
        for (int i = 0; i < sections.length; i++) {
            if (sections[i] == null) continue;
            gv.performItemClick(null, i, i);
            // Tiles start activities for a result, so the intent is taken from that queue, which
            // also consumes the entry.
            Intent it = shadowOf(main).getNextStartedActivityForResult().intent;
            assertEquals(sections[i], it.getStringExtra("what_surrounding"));
        }
    }

    /** The ShopActivity intent an ad_url leads to (shop/1/id centre, shop/2/id take-out, goods/shop/id/1 details ...). */
    private static void assertOpened(MainActivity main, String adUrl) {
        // Consumes the next started activity, so each call checks exactly one tap's intent.
        Intent it = shadowOf(main).getNextStartedActivity();
        assertEquals(ShopActivity.class.getName(), it.getComponent().getClassName());
        String[] p = adUrl.split("/");
        // For shop URLs part 1 picks the screen: 1 is the shop centre, 2 is take-out and anything
        // else is the supermarket. Goods URLs use part 3 the same way, with 1 meaning goods
        // details, so goods/7/42/1 gives cus_goods_details.
        String what = p[0].equals("shop") ? (p[1].equals("1") ? "cus_shop_center" : p[1].equals("2") ? "take_out" : "supermarket")
                : (p[3].equals("1") ? "cus_goods_details" : p[3].equals("2") ? "take_out" : "supermarket");
        assertEquals(what, it.getStringExtra("what_surrounding"));
        // s_id is part 2 for shop URLs and goods-details URLs, but part 1, the shop id, for goods
        // URLs opening take-out or the supermarket: goods/7/42/2 gives take_out with s_id 7.
        assertEquals(p[0].equals("shop") ? p[2] : what.equals("cus_goods_details") ? p[2] : p[1], it.getStringExtra("s_id"));
        // Only goods details also carries the shop id, in s_shop_id.
        if (what.equals("cus_goods_details")) assertEquals(p[1], it.getStringExtra("s_shop_id"));
    }
}
