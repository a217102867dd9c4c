/*
 * Checks the own tab of MainActivity for a fresh user. Its nickname and counts load from the
 * backend, each row starts OwnActivity with the matching WHAT_KEY value, plot details only shows a
 * toast, and the settings row replaces the frag-tagged fragment with SettingFrag. The second test
 * adds two favourite shops, follows the collect row into OwnActivity, opens each shop and deletes
 * one from the swipe menu. It then hands the activity result back to main, which brings the
 * favourite count on the own tab down to 1.
 */
package com.calvora.ztx.personal_center;

import static com.calvora.ztx.StandIn.find;
import static com.calvora.ztx.StandIn.text;
import static com.calvora.ztx.StandIn.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.shopping.ShopCenterFrag;
import com.calvora.ztx.shopping.TakeOutShopFrag;
import com.calvora.ztx.swipelistview.SwipeMenuListView;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J30: the own tab shows the user's card and counts, and each row opens its screen; J35: favourites from it. */
@RunWith(RobolectricTestRunner.class)
public class OwnPageTest {
    @Before
    public void setUp() throws Exception {
        // Each test creates its own user, so setUp only calls ensureRunning.
        StandIn.ensureRunning();
    }

    @Test
    public void ownPageShowsCardAndOpensEachRow() throws Exception {
        StandIn.newUser();
        String sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        StandIn.call("user/Userinfo/enterInfor?sess_id=" + sess + "&nickname=OwnPage");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_own_group).performClick();
        // The fragment at position 3 is the own tab.
        OwnFrag own = (OwnFrag) main.getFragmentByPosition(3);
        StandIn.waitFor(() -> "OwnPage".equals(text(own.getView(), R.id.tv_nickname)));
        // A fresh user has no favourites and no conversions, so both counts show 0.
        assertEquals("0", text(own.getView(), R.id.tv_collect_num));
        assertEquals("0", text(own.getView(), R.id.tv_conversion_num));

        // rows and what are parallel arrays: the row at index i must start OwnActivity with
        // what[i], for example lin_take_out_order with take_out.
        int[] rows = {R.id.lin_conversion_code, R.id.lin_collect, R.id.lin_shopping_order, R.id.lin_take_out_order,
                R.id.lin_group_purchase_order, R.id.lin_integral_order, R.id.lin_service_order, R.id.lin_my_data,
                R.id.lin_vip_club, R.id.lin_about_us};
        String[] what = {"conversion_code", "collect", "shopping_order", "take_out", "group_purchase", "integral_order",
                "service_order", "my_data", "vip_club", "about_us"};
        for (int i = 0; i < rows.length; i++) {
            own.getView().findViewById(rows[i]).performClick();
            // getNextStartedActivity takes each started intent off the queue, so every pass of the
            // loop sees only the one its click started.
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(OwnActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(what[i], started.getStringExtra(OwnActivity.WHAT_KEY));
        }
        own.getView().findViewById(R.id.lin_plot_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.text_do_please_look_forward_to), ShadowToast.getTextOfLatestToast());

        own.getView().findViewById(R.id.lin_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Settings opens inside main as the frag-tagged fragment, not as a new activity.
        Fragment setting = main.getSupportFragmentManager().findFragmentByTag("frag");
        assertEquals(SettingFrag.class, setting.getClass());
        assertEquals("OwnPage", ((TextView) setting.getView().findViewById(R.id.tv_nickname)).getText().toString());
    }

    @Test
    public void favouritesOpenTheirShopsAndSwipeToDelete() throws Exception {
        StandIn.newUser();
        String sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        StandIn.call("shop/Collect/add?sess_id=" + sess + "&shop_id=1");
        StandIn.call("shop/Collect/add?sess_id=" + sess + "&shop_id=2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_own_group).performClick();
        View own = main.getFragmentByPosition(3).getView();
        // The two favourites added above must show as a count of 2 before the row is opened.
        StandIn.waitFor(() -> "2".equals(text(own, R.id.tv_collect_num)));
        own.findViewById(R.id.lin_collect).performClick();
        Intent collectIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        OwnActivity act = Robolectric.buildActivity(OwnActivity.class, collectIntent).setup().get();
        View collect = top(act).getView();
        ListView lv = (ListView) collect.findViewById(R.id.lv);
        StandIn.waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("邻家小厨", row(lv, 0, R.id.tv_shop_name));
        assertEquals("鲜果坊", row(lv, 1, R.id.tv_shop_name));

        // Row 0 opens TakeOutShopFrag and row 1 opens ShopCenterFrag; popping the back stack
        // returns to the list between taps.
        shadowOf(lv).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TakeOutShopFrag.class, top(act).getClass());
        act.getSupportFragmentManager().popBackStack();
        shadowOf(lv).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShopCenterFrag.class, top(act).getClass());
        act.getSupportFragmentManager().popBackStack();
        // Idles so the pop is applied before the swipe menu is opened on the list.
        shadowOf(Looper.getMainLooper()).idle();

        ((SwipeMenuListView) lv).smoothOpenMenu(0);
        // Delete is found by its text inside the opened row.
        find(lv.getChildAt(0), act.getString(R.string.text_delete)).performClick();
        StandIn.waitFor(() -> lv.getAdapter().getCount() == 1 && "鲜果坊".equals(row(lv, 0, R.id.tv_shop_name)));
        assertEquals(1, StandIn.call("shop/Collect/index?sess_id=" + sess).getJSONArray("value").length());

        collect.findViewWithTag("left").performClick();
        assertTrue(act.isFinishing());
        // Both the result code and the result intent go back to main, after which the own tab
        // reloads its count.
        shadowOf(main).receiveResult(collectIntent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        StandIn.waitFor(() -> "1".equals(text(own, R.id.tv_collect_num)));
    }

    private static String row(ListView lv, int position, int id) {
        // populateItems lays out the adapter's rows so getChildAt finds the row even after the
        // adapter changed.
        shadowOf(lv).populateItems();
        return text(lv.getChildAt(position), id);
    }
}
