package com.calvora.ztx.personal_center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J30: the own tab shows the user's card and counts, and each row opens its screen. */
@RunWith(RobolectricTestRunner.class)
public class OwnPageTest {
    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void ownPageShowsCardAndOpensEachRow() throws Exception {
        StandIn.newUser();
        String sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        StandIn.call("user/Userinfo/enterInfor?sess_id=" + sess + "&nickname=OwnPage");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_own_group).performClick();
        OwnFrag own = (OwnFrag) main.getFragmentByPosition(3);
        StandIn.waitFor(() -> "OwnPage".equals(text(own, R.id.tv_nickname)));
        assertEquals("0", text(own, R.id.tv_collect_num));
        assertEquals("0", text(own, R.id.tv_conversion_num));

        int[] rows = {R.id.lin_conversion_code, R.id.lin_collect, R.id.lin_shopping_order, R.id.lin_take_out_order,
                R.id.lin_group_purchase_order, R.id.lin_integral_order, R.id.lin_service_order, R.id.lin_my_data,
                R.id.lin_vip_club, R.id.lin_about_us};
        String[] what = {"conversion_code", "collect", "shopping_order", "take_out", "group_purchase", "integral_order",
                "service_order", "my_data", "vip_club", "about_us"};
        for (int i = 0; i < rows.length; i++) {
            own.getView().findViewById(rows[i]).performClick();
            Intent started = shadowOf(main).getNextStartedActivity();
            assertEquals(OwnActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(what[i], started.getStringExtra(OwnActivity.WHAT_KEY));
        }
        own.getView().findViewById(R.id.lin_plot_details).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(main.getString(R.string.text_do_please_look_forward_to), ShadowToast.getTextOfLatestToast());

        own.getView().findViewById(R.id.lin_setting).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Fragment setting = main.getSupportFragmentManager().findFragmentByTag("frag");
        assertEquals(SettingFrag.class, setting.getClass());
        assertEquals("OwnPage", ((TextView) setting.getView().findViewById(R.id.tv_nickname)).getText().toString());
    }

    private static String text(Fragment f, int id) {
        return ((TextView) f.getView().findViewById(id)).getText().toString();
    }
}
