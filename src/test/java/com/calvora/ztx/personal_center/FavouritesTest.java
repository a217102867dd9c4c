package com.calvora.ztx.personal_center;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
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

/** J35: favourite shops listed from the own page, opened by their type, deleted by swipe; the own page count follows. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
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
        StandIn.waitFor(() -> "2".equals(text(own, R.id.tv_collect_num)));
        own.findViewById(R.id.lin_collect).performClick();
        Intent collectIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        OwnActivity act = Robolectric.buildActivity(OwnActivity.class, collectIntent).setup().get();
        View collect = top(act).getView();
        ListView lv = (ListView) collect.findViewById(R.id.lv);
        StandIn.waitFor(() -> lv.getAdapter().getCount() == 2);
        assertEquals("邻家小厨", row(lv, 0, R.id.tv_shop_name));
        assertEquals("鲜果坊", row(lv, 1, R.id.tv_shop_name));

        shadowOf(lv).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TakeOutShopFrag.class, top(act).getClass());
        act.getSupportFragmentManager().popBackStack();
        shadowOf(lv).performItemClick(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShopCenterFrag.class, top(act).getClass());
        act.getSupportFragmentManager().popBackStack();
        shadowOf(Looper.getMainLooper()).idle();

        ((SwipeMenuListView) lv).smoothOpenMenu(0);
        clickText(lv.getChildAt(0), act.getString(R.string.text_delete));
        StandIn.waitFor(() -> lv.getAdapter().getCount() == 1 && "鲜果坊".equals(row(lv, 0, R.id.tv_shop_name)));
        assertEquals(1, StandIn.call("shop/Collect/index?sess_id=" + sess).getJSONArray("value").length());

        collect.findViewById(R.id.topbar).findViewWithTag("left").performClick();
        assertTrue(act.isFinishing());
        shadowOf(main).receiveResult(collectIntent, shadowOf(act).getResultCode(), shadowOf(act).getResultIntent());
        StandIn.waitFor(() -> "1".equals(text(own, R.id.tv_collect_num)));
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
    }

    private static String row(ListView lv, int position, int id) {
        shadowOf(lv).populateItems();
        return text(lv.getChildAt(position), id);
    }

    private static void clickText(View root, String text) {
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) { root.performClick(); return; }
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            try { clickText(((ViewGroup) root).getChildAt(i), text); return; } catch (AssertionError ignored) { }
        }
        throw new AssertionError("no view with text " + text);
    }

    private static Fragment top(FragmentActivity act) {
        return act.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
