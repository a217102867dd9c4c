/*
 * Covers session and push handling around MainActivity. A stored session the server rejects must
 * be cleared and login opened; after sign-in a device token is stored under xg_info, replacing any
 * different one kept before. A push click carrying custom JSON must route to OwnActivity on its
 * order tab, and a broadcast pass-through message must show a toast. Each test sets preferences
 * before building activities, because the activities read them when they are created.
 */
package com.calvora.ztx.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.loginRegister.LoginActivity;
import com.calvora.ztx.personal_center.OwnActivity;
import com.calvora.ztx.personal_center.ServiceOrderFrag;
import com.calvora.ztx.util.PreferenceHelper;
import com.tencent.android.tpush.XGPushBaseReceiver;
import com.tencent.android.tpush.XGPushManager;
import com.ztx.mfqq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** J6: a stale session, the push device binding, a clicked push and a pass-through message. */
@RunWith(RobolectricTestRunner.class)
public class SessionPushTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void staleSessionIsClearedAndLoginOpens() throws Exception {
        // A session id the server does not know, stored before MainActivity is created so that its
        // start-up uses it.
        PreferenceHelper.editPreference("user_info", new String[]{"s_sess_id"}, new Object[]{"stale0session"});
        Robolectric.buildActivity(MainActivity.class).setup();
        // The rejection comes from the server, so the wait keeps taking started intents until one
        // is for LoginActivity.
        StandIn.waitFor(() -> {
            Intent next = shadowOf(app).getNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(LoginActivity.class.getName());
        });
        // The stale id must be replaced by an empty string, not merely ignored.
        assertEquals("", PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id"));
    }

    @Test
    public void afterLoginTheDeviceTokenIsKept() throws Exception {
        StandIn.newUser();
        // The token arrives some time after sign-in, so the test waits until it is no longer
        // empty.
        StandIn.waitFor(() -> !"".equals(PreferenceHelper.get("xg_info", new String[]{"s_xg_token"}).get("s_xg_token")));
    }

    @Test
    public void aNewDeviceTokenReplacesTheStoredOne() throws Exception {
        PreferenceHelper.editPreference("xg_info", new String[]{"s_xg_token"}, new Object[]{"old0token"});
        StandIn.newUser();
        // Any stored value other than the old one counts as replaced.
        StandIn.waitFor(() -> !"old0token".equals(PreferenceHelper.get("xg_info", new String[]{"s_xg_token"}).get("s_xg_token")));
    }

    @Test
    public void clickedPushOpensItsServiceOrderTab() throws Exception {
        StandIn.newUser();
        // The custom content is the JSON a clicked push carries; type "property" selects which
        // order tab opens.
        Intent click = new Intent(app, MainActivity.class).putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"type\":\"property\",\"id\":\"1\"}");
        Robolectric.buildActivity(MainActivity.class, click).setup();
        // Read straight after setup without waiting, so the routing must happen while MainActivity
        // is being created.
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(OwnActivity.class.getName(), next.getComponent().getClassName());
        OwnActivity own = Robolectric.buildActivity(OwnActivity.class, next).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ServiceOrderFrag orders = (ServiceOrderFrag) own.getSupportFragmentManager().findFragmentByTag("frag");
        assertEquals(1, ((ViewPager) orders.getView().findViewById(R.id.vp)).getCurrentItem());   // property orders
    }

    @Test
    public void receivedTextMessageIsShown() throws Exception {
        // setPackage limits the broadcast to the app's own receivers; the message text and its
        // custom JSON travel as the push library's extras.
        app.sendBroadcast(new Intent(XGPushBaseReceiver.ACTION_MESSAGE).setPackage(app.getPackageName())
                .putExtra(XGPushManager.EXTRA_CONTENT, "明天上午停水").putExtra(XGPushManager.EXTRA_CUSTOM_CONTENT, "{\"key\":\"notice\"}"));
        shadowOf(Looper.getMainLooper()).idle();
        // The toast puts a fixed prefix before the message text.
        assertEquals("收到消息:明天上午停水", ShadowToast.getTextOfLatestToast());
    }
}
