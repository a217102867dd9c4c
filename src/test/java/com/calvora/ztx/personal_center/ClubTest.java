/*
 * Checks OwnActivity's members' club screens against the user/userclub endpoints. The first test
 * reaches the club from MainActivity's own tab by replaying the started intent, then compares the
 * points, the red-packet list and its validity dates with the bonusIndex reply. The second test
 * opens the conversion-code screen directly by intent extra: first for a fresh user, to see the
 * empty view, and then for a seeded account logged in through user/auth/login, where it opens the
 * one code's details with its QR image.
 */
package com.calvora.ztx.personal_center;

import static com.calvora.ztx.StandIn.text;
import static com.calvora.ztx.StandIn.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.Date;

/** J36: members' club with points and red packets; conversion codes and the QR code of one. */
@RunWith(RobolectricTestRunner.class)
public class ClubTest {
    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void clubShowsPointsAndTheNewcomerRedPackets() throws Exception {
        StandIn.newUser();
        String sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_own_group).performClick();
        main.getFragmentByPosition(3).getView().findViewById(R.id.lin_vip_club).performClick();
        // The click only records an intent, so the test builds OwnActivity from that started
        // intent itself.
        OwnActivity act = Robolectric.buildActivity(OwnActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        View club = top(act).getView();
        // A fresh user is expected to hold two red packets and zero points once loading finishes.
        StandIn.waitFor(() -> "2".equals(text(club, R.id.tv_red_picket_num)));
        assertEquals("0", text(club, R.id.tv_integral_num));
        // The points entry only shows the look-forward toast and opens nothing.
        club.findViewById(R.id.rl_integral).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.text_do_please_look_forward_to), ShadowToast.getTextOfLatestToast());

        club.findViewById(R.id.rl_red_picket).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(MyRedPicketFrag.class, top(act).getClass());
        ListView lv = list(top(act).getView());
        StandIn.waitFor(() -> lv.getAdapter().getCount() == 2);
        JSONArray bonuses = StandIn.call("user/userclub/bonusIndex?sess_id=" + sess).getJSONArray("value");
        assertEquals(2, bonuses.length());
        // end_time is in seconds since the epoch, so it is multiplied by 1000 and formatted as
        // yyyy-MM-dd in the default time zone to build the expected validity text.
        String until = act.getString(R.string.text_f_period_of_validity,
                new SimpleDateFormat("yyyy-MM-dd").format(new Date(Long.parseLong(bonuses.getJSONObject(0).getString("end_time")) * 1000)));
        shadowOf(lv).populateItems();
        // Row 0 is the newcomer packet worth 10 that applies to everything, and row 1 carries a
        // spending threshold in its description.
        assertEquals("新人红包", text(lv.getChildAt(0), R.id.tv_cate));
        assertEquals("10", text(lv.getChildAt(0), R.id.tv_money));
        assertEquals(act.getString(R.string.text_all_general), text(lv.getChildAt(0), R.id.tv_describe));
        assertEquals(until, text(lv.getChildAt(0), R.id.tv_date));
        assertEquals("满30元减5元", text(lv.getChildAt(1), R.id.tv_describe));
    }

    @Test
    public void conversionCodesListAndShowTheirQrCode() throws Exception {
        StandIn.newUser();
        OwnActivity fresh = Robolectric.buildActivity(OwnActivity.class,
                new Intent().putExtra(OwnActivity.WHAT_KEY, OwnActivity.WHAT_OWN_CONVERSION_CODE)).setup().get();
        ListView empty = list(top(fresh).getView());
        // A fresh user has no codes, so the list's empty view with the no-code text must become
        // visible.
        StandIn.waitFor(() -> empty.getEmptyView() != null && empty.getEmptyView().getVisibility() == View.VISIBLE);
        assertEquals(fresh.getString(R.string.text_not_have_yet_consumption_conversion_code),
                text(empty.getEmptyView(), R.id.text1));

        // the seeded user has a code from a points exchange
        String sess = StandIn.call("user/auth/login?mobile=13800138000&password=123456").getString("sess_id");
        // The seeded account's session replaces the fresh user's, so the next OwnActivity loads
        // its codes.
        PreferenceHelper.editPreference("user_info", new String[]{"s_sess_id"}, new Object[]{sess});
        OwnActivity act = Robolectric.buildActivity(OwnActivity.class,
                new Intent().putExtra(OwnActivity.WHAT_KEY, OwnActivity.WHAT_OWN_CONVERSION_CODE)).setup().get();
        ListView lv = list(top(act).getView());
        StandIn.waitFor(() -> lv.getAdapter().getCount() == 1);
        shadowOf(lv).populateItems();
        assertEquals("鲜果坊 智利车厘子", text(lv.getChildAt(0), R.id.tv_shop_name));
        // Clicking the single row opens its details, which repeat the shop name and show the code
        // digits and a generated QR drawable.
        shadowOf(lv).performItemClick(0);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConversionCodeDetailsFrag.class, top(act).getClass());
        View details = top(act).getView();
        assertEquals("鲜果坊 智利车厘子", text(details, R.id.tv_shop_name));
        assertEquals("823456789012", text(details, R.id.tv_conversion_code));
        assertNotNull(((ImageView) details.findViewById(R.id.iv_qr_code)).getDrawable());
    }

    /**
     * Searches depth-first: returns root if it is a ListView, otherwise the first ListView found
     * among the children, or null if there is none.
     */
    private static ListView list(View root) {
        if (root instanceof ListView) return (ListView) root;
        if (root instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
            ListView lv = list(((ViewGroup) root).getChildAt(i));
            if (lv != null) return lv;
        }
        return null;
    }
}
