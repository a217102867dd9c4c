/*
 * Exercises the address screens reached from MainActivity's settings and from ServiceActivity's
 * housekeeping appointment, and checks them against "main/addrecenter/index". Each test starts
 * with a fresh user. The helpers share one fragment stack: opened idles the main looper and
 * asserts which fragment StandIn.top reports, add fills and saves the add form, listed waits for
 * the list to return with a given count, and right presses the view tagged tvRight. The first test
 * walks through add, detail, modify and swipe-delete. The second picks an address for an
 * appointment and checks that a new appointment falls back to the default address.
 */
package com.calvora.ztx.personal_center;

import static com.calvora.ztx.StandIn.find;
import static com.calvora.ztx.StandIn.text;
import static com.calvora.ztx.StandIn.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.service.HousekeepingServiceEditFrag;
import com.calvora.ztx.service.ServiceActivity;
import com.calvora.ztx.swipelistview.SwipeMenuListView;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** J34: addresses added, shown, modified and deleted from settings; the default one and a picked one on an appointment. */
@RunWith(RobolectricTestRunner.class)
public class AddressTest {
    /**
     * Session of the fresh user, used to read saved addresses back from the server.
     */
    private String sess;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }

    @Test
    public void addShowModifyAndDeleteFromSettings() throws Exception {
        // Path: own tab (fragment position 3), then settings, then shipping address; each opened
        // call asserts that the expected fragment is on top.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_own_group).performClick();
        main.getFragmentByPosition(3).getView().findViewById(R.id.lin_setting).performClick();
        opened(main, SettingFrag.class).findViewById(R.id.lin_shipping_address).performClick();
        View list = opened(main, MyAddressFrag.class);
        ListView lv = (ListView) list.findViewById(R.id.lv);

        // Saving an empty form is refused with the improve-info toast and leaves the add form on
        // top, so the next lines fill that same form.
        add(main, list, "", "", "");
        assertEquals(main.getString(R.string.text_please_improvedInfo), ShadowToast.getTextOfLatestToast());
        setText(top(main).getView(), "张三", "13900001111", "1号楼101");
        right(top(main).getView());
        listed(main, lv, 1);
        // The list shows the community name, which the add form fills in, joined by a hyphen to
        // the typed detail, and the server stores the same combined string.
        assertEquals("阳光花园小区-1号楼101", row(lv, 0, R.id.tv_address));
        assertEquals("张三", row(lv, 0, R.id.tv_user_name));
        JSONArray saved = StandIn.call("main/addrecenter/index?sess_id=" + sess).getJSONArray("addrelist");
        assertEquals("阳光花园小区-1号楼101", saved.getJSONObject(0).getString("address"));

        // The detail screen shows the saved fields read-only: tv_address holds only the community
        // name, and the detail field holds the combined address.
        shadowOf(lv).performItemClick(0);
        View detail = opened(main, MyAddressDetailFrag.class);
        StandIn.waitFor(() -> "张三".equals(text(detail, R.id.et_name)));
        assertEquals("阳光花园小区", text(detail, R.id.tv_address));
        assertEquals("阳光花园小区-1号楼101", text(detail, R.id.et_detail_address));
        assertFalse(detail.findViewById(R.id.et_name).isEnabled());
        // The right action on the detail screen opens the editable modify screen.
        right(detail);
        View modify = opened(main, ModifyAddressFrag.class);
        StandIn.waitFor(() -> "张三".equals(text(modify, R.id.et_name)));
        assertTrue(modify.findViewById(R.id.et_name).isEnabled());
        // An empty phone is refused with the same toast, and the modify screen stays open for the
        // retry.
        setText(modify, "李四", "", "阳光花园小区-1号楼102");
        right(modify);
        assertEquals(main.getString(R.string.text_please_improvedInfo), ShadowToast.getTextOfLatestToast());
        setText(modify, "李四", "13900003333", "阳光花园小区-1号楼102");
        right(modify);
        // A valid save returns to the detail screen, which must show the new values; going back
        // then shows the new name in the list.
        StandIn.waitFor(() -> top(main).getClass() == MyAddressDetailFrag.class && "李四".equals(text(detail, R.id.et_name)));
        assertEquals("阳光花园小区-1号楼102", text(detail, R.id.et_detail_address));
        detail.findViewWithTag("left").performClick();
        StandIn.waitFor(() -> top(main).getClass() == MyAddressFrag.class && "李四".equals(row(lv, 0, R.id.tv_user_name)));

        // With two addresses listed, deleting row 0 through its swipe menu must leave only the
        // second one.
        add(main, list, "王五", "13900002222", "2号楼202");
        listed(main, lv, 2);
        ((SwipeMenuListView) lv).smoothOpenMenu(0);
        find(lv.getChildAt(0), main.getString(R.string.text_delete)).performClick();
        StandIn.waitFor(() -> lv.getAdapter().getCount() == 1 && "王五".equals(row(lv, 0, R.id.tv_user_name)));
        saved = StandIn.call("main/addrecenter/index?sess_id=" + sess).getJSONArray("addrelist");
        assertEquals(1, saved.length());
        assertEquals("王五", saved.getJSONObject(0).getString("consigneename"));
    }

    @Test
    public void appointmentShowsDefaultAddressAndTakesAPickedOne() throws Exception {
        // The housekeeping entry shows a category list on top; appointment() pushes the edit
        // screen over it with a fixed category.
        ServiceActivity act = Robolectric.buildActivity(ServiceActivity.class,
                new Intent().putExtra(ServiceActivity.WHAT_KEY, ServiceActivity.WHAT_SERVICE_HOUSE_KEEPING)).setup().get();
        BaseFragment categories = (BaseFragment) top(act);
        View order = appointment(act, categories);
        // The add-address control opens the same address list that settings uses.
        order.findViewById(R.id.tv_ic_add_address).performClick();
        View list = opened(act, MyAddressFrag.class);
        ListView lv = (ListView) list.findViewById(R.id.lv);
        // The final check relies on the first address added becoming the default.
        add(act, list, "张三", "13900001111", "1号楼101");
        listed(act, lv, 1);
        add(act, list, "王五", "13900002222", "2号楼202");
        listed(act, lv, 2);
        // Clicking row 1 picks the second address, closes the list back to the appointment and
        // shows that address there.
        shadowOf(lv).performItemClick(1);
        StandIn.waitFor(() -> top(act).getClass() == HousekeepingServiceEditFrag.class);
        assertEquals("阳光花园小区-2号楼202", text(order, R.id.tv_address));

        View again = appointment(act, categories);
        // A new appointment loads the default address by itself, which is the first one added and
        // not the one picked before.
        StandIn.waitFor(() -> "阳光花园小区-1号楼101".equals(text(again, R.id.tv_address)));
    }

    /** The appointment screen as the housekeeping category list opens it. */
    private static View appointment(FragmentActivity act, BaseFragment categories) {
        categories.replaceFragment(new HousekeepingServiceEditFrag().setArgument(new String[]{"s_cateid", "s_cate_name"}, new Object[]{"1", "保洁"}), true);
        return opened(act, HousekeepingServiceEditFrag.class);
    }

    /** Opens the add screen from the list, waits for the community prefix, types the fields and saves. */
    private static void add(FragmentActivity act, View list, String name, String phone, String detail) throws Exception {
        list.findViewById(R.id.btn_add_address).performClick();
        View form = opened(act, AddAddressFrag.class);
        StandIn.waitFor(() -> "阳光花园小区".equals(text(form, R.id.tv_address)));
        setText(form, name, phone, detail);
        right(form);
    }

    /**
     * Ready when the list is back on top and its adapter holds exactly count rows.
     */
    private static void listed(FragmentActivity act, ListView lv, int count) throws Exception {
        StandIn.waitFor(() -> top(act).getClass() == MyAddressFrag.class && lv.getAdapter().getCount() == count);
    }

    /**
     * The add, detail and modify screens share these three field ids.
     */
    private static void setText(View form, String name, String phone, String detail) {
        ((EditText) form.findViewById(R.id.et_name)).setText(name);
        ((EditText) form.findViewById(R.id.et_phone_num)).setText(phone);
        ((EditText) form.findViewById(R.id.et_detail_address)).setText(detail);
    }

    /**
     * Presses the top bar's right action, then drains the main looper so that the fragment change
     * or toast it causes has taken place.
     */
    private static void right(View v) {
        v.findViewWithTag("tvRight").performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * populateItems lays out the rows so that getChildAt can reach them; position counts from the
     * first child.
     */
    private static String row(ListView lv, int position, int id) {
        shadowOf(lv).populateItems();
        return text(lv.getChildAt(position), id);
    }

    /**
     * Idles first so that pending fragment transactions commit, then fails at once if the wrong
     * fragment is on top.
     */
    private static View opened(FragmentActivity act, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(type, top(act).getClass());
        return top(act).getView();
    }
}
