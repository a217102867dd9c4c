/*
 * Tests the own page's service-order screen in Robolectric against a running server. setUp creates
 * a fresh user and books one housekeeping, one property and one express appointment with form
 * posts that carry that user's session id. It then opens OwnActivity straight onto the
 * service-order view. The first test steps through the three tabs in order, checks each tab's
 * single row, cancels it through the cancel page and its confirmation dialog, and then checks what
 * the server records. The second test cancels a booking on the server while the cancel page is
 * open and expects the app to refuse and stay put.
 */
package com.calvora.ztx.personal_center;

import static com.calvora.ztx.StandIn.adapter;
import static com.calvora.ztx.StandIn.idle;
import static com.calvora.ztx.StandIn.row;
import static com.calvora.ztx.StandIn.rows;
import static com.calvora.ztx.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** J40: the service orders (housekeeping, property, express) as the own page opens them, and their cancelling. */
@RunWith(RobolectricTestRunner.class)
public class ServiceOrderTest {
    /**
     * The activity each test drives; setUp rebuilds it, so no test sees another's screens.
     */
    private OwnActivity own;
    private String sess;

    @Before
    public void start() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        // Session id that newUser left in the stored user info; post and the server queries pass
        // it so every booking belongs to the user under test.
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        // Visit time one day ahead, in epoch seconds: the current milliseconds divided by 1000,
        // plus 86400.
        String at = String.valueOf(System.currentTimeMillis() / 1000 + 86400);
        // Each post asserts a code 200 reply, so setUp fails at once if the server refuses a
        // booking rather than leaving a tab empty.
        post("service/housekeep/appoint", "cateid", "11", "address", "翠湖苑5栋302", "message", "带上工具", "visit_time", at, "contact_name", "王五", "mobile", "13911112222");
        post("service/property/addAppoint", "cateid", "21", "address", "翠湖苑5栋302", "message", "门锁坏了", "visit_time", at);
        post("service/express/expressAppoint", "default", "1", "expressid", "2", "address", "翠湖苑5栋302", "consigneename", "王五", "phone", "13911112222");
        // setup() takes the activity through create, start and resume, so its fragment is attached
        // before top() reads it.
        own = Robolectric.buildActivity(OwnActivity.class, new Intent().putExtra(OwnActivity.WHAT_KEY, OwnActivity.WHAT_OWN_SERVICE_ORDER)).setup().get();
    }

    @Test
    public void eachTabListsItsBookingAndCancelsIt() throws Exception {
        ServiceOrderFrag orders = (ServiceOrderFrag) top();
        // Three arrays indexed by tab: the page class to search, the list endpoint to query
        // afterwards, and the label the row should show.
        Class<?>[] tabs = {HousekeepingOrderFrag.class, PropertyOrderFrag.class, ExpressUnderTakesOrderFrag.class};
        String[] lists = {"service/housekeep/myAppoint", "service/property/myAppoint", "service/express/expressorder"};
        String[] shown = {"日常保洁", "门锁更换", own.getString(R.string.text_f_express_company, "圆通速递")};
        for (int tab = 0; tab < 3; tab++) {
            // Calls the navigation handler directly with a null view; the tab index doubles as the
            // navigation position.
            orders.onNavigationClick(null, tab);
            ListView lv = list(orders, tabs[tab]);
            // Exactly one row: each tab should list only the booking setUp made for it.
            StandIn.waitFor(() -> rows(lv) == 1);
            View row = row(lv, 0);
            // Tabs 0 and 1 show the category name; the express row shows its company in a
            // different view.
            assertEquals(shown[tab], text(row, tab < 2 ? R.id.tv_cate_name : R.id.tv_express_company));
            assertEquals(own.getString(R.string.text_cancel_order), text(row, R.id.tv_cancel_order));

            row.findViewById(R.id.tv_cancel_order).performClick();
            idle();
            CancelOrderFrag cancel = (CancelOrderFrag) top();
            // Tapping the preset reason fills the reason field, which the next line checks before
            // submitting.
            cancel.getView().findViewById(R.id.tv_ic_aunt_dont_come).performClick();
            assertEquals(own.getString(R.string.text_aunt_dont_come), text(cancel.getView(), R.id.et_cancel_reason));
            cancel.getView().findViewById(R.id.tv_ok).performClick();
            // OK in the confirmation dialog that the cancel page raises.
            ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
            // Waits until the row is gone and the cancel page has been popped, leaving the order
            // screen on top again.
            StandIn.waitFor(() -> rows(lv) == 0 && top() == orders);
            idle();
            assertEquals(own.getString(R.string.text_cancel_success), ShadowToast.getTextOfLatestToast());
            // The server's view: housekeeping and property keep the booking with status "2" and
            // the chosen reason, while the express list drops it altogether.
            JSONObject data = StandIn.call(lists[tab] + "?sess_id=" + sess);
            if (tab < 2) {
                assertEquals("2", data.getJSONArray("value").getJSONObject(0).getString("status"));
                assertEquals(own.getString(R.string.text_aunt_dont_come), data.getJSONArray("value").getJSONObject(0).getString("reason"));
            } else {
                assertEquals(0, data.getJSONArray("orderInfo").length());
            }
        }
        // opened from the own page, its back arrow closes the order screen
        orders.getView().findViewById(R.id.topbar).findViewWithTag("left").performClick();
        // The activity was opened directly on the order screen, so back finishes it rather than
        // returning to another page.
        assertTrue(own.isFinishing());
    }

    @Test
    public void aBookingNoLongerOpenIsNotCancelled() throws Exception {
        ServiceOrderFrag orders = (ServiceOrderFrag) top();
        // No tab switch here: list() searches the child fragments, so the housekeeping page is
        // found without selecting it.
        ListView lv = list(orders, HousekeepingOrderFrag.class);
        StandIn.waitFor(() -> rows(lv) == 1);
        row(lv, 0).findViewById(R.id.tv_cancel_order).performClick();
        idle();
        // cancelled meanwhile elsewhere
        post("service/housekeep/cancelAppoint", "appointid", StandIn.call("service/housekeep/myAppoint?sess_id=" + sess)
                .getJSONArray("value").getJSONObject(0).getString("appointid"));
        top().getView().findViewById(R.id.tv_ok).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        // The server's refusal arrives as a toast, so the test waits for its exact text.
        StandIn.waitFor(() -> "订单已受理或已取消，不能取消".equals(ShadowToast.getTextOfLatestToast()));
        // After the refusal the cancel page stays on top and the list still holds its one row.
        assertTrue(top() instanceof CancelOrderFrag);
        assertEquals(1, rows(lv));
    }

    /** Posts to the server as the app does (form fields), with the user's session. */
    private void post(String path, String... kv) throws Exception {
        // The body begins with sess_id; kv holds alternating keys and values, and only the values
        // are URL-encoded. For example post("p", "a", "1 2") sends "sess_id=…&a=1+2"; an odd count
        // of kv throws ArrayIndexOutOfBoundsException at kv[i + 1].
        StringBuilder body = new StringBuilder("sess_id=" + sess);
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/index.php/app/" + path).openConnection();
        // Enabling output makes HttpURLConnection send a POST.
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Scanner.next() returns only the first whitespace-free token of the reply, and that token
        // must contain "code":200.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").next().contains("\"code\":200"));
    }

    private Fragment top() {
        // OwnActivity's pages are looked up under the tag "frag", so this returns whichever page
        // is current, or null.
        return own.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private static ListView list(Fragment orders, Class<?> tab) {
        // Returns null when no child fragment is of the given class.
        for (Fragment f : orders.getChildFragmentManager().getFragments()) if (tab.isInstance(f)) return listIn(f.getView());
        return null;
    }

    private static ListView listIn(View v) {
        // Depth-first, pre-order: the node itself first, then each child in turn, returning the
        // first ListView met.
        if (v instanceof ListView) return (ListView) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ListView lv = listIn(((ViewGroup) v).getChildAt(i));
            if (lv != null) return lv;
        }
        return null;
    }
}
