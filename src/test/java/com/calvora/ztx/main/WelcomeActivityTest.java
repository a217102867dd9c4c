/*
 * Follows the splash screen across three launches that share preference state, so their order is
 * part of the test. The first launch shows the server's start image and, within two seconds of
 * looper time, replaces itself with the guide fragment and records i_guidance as 1; the last guide
 * page's button then starts login and finishes. The second launch, with that flag set and no
 * session, goes straight to login. The third, after newUser has signed in, goes to MainActivity.
 */
package com.calvora.ztx.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.loginRegister.LoginActivity;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class WelcomeActivityTest {

    @Before
    public void server() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void splashShowsStartImageThenGuideOnceThenLoginOrMain() throws Exception {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final ImageView iv = (ImageView) welcome.findViewById(R.id.iv_img);
        // The drawable set at creation is kept so the wait can tell when the loaded image replaces
        // it.
        final Object placeholder = iv.getDrawable();
        StandIn.waitFor(() -> iv.getDrawable() != placeholder);   // the server's start image
        // The ImageView's tag holds the URL it loaded, which must match what the start-screen call
        // returns for client 1.
        assertEquals(StandIn.call("user/auth/startScreen?client_id=1").getString("start_interface"), iv.getTag());

        // Two seconds of looper time must be enough for the splash to give way.
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Fragment guide = welcome.getSupportFragmentManager().findFragmentByTag("frag");
        assertTrue(guide instanceof GuidanceFrag);
        assertEquals(1, PreferenceHelper.get("ui_display", new String[]{"i_guidance"}).get("i_guidance"));
        ViewPager pages = (ViewPager) guide.getView().findViewById(R.id.vp);
        // The pager keeps neighbouring pages as children too, so the loop below picks pages by
        // type rather than by index.
        pages.setCurrentItem(3);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < pages.getChildCount(); i++) {
            if (pages.getChildAt(i) instanceof RelativeLayout) {
                ((RelativeLayout) pages.getChildAt(i)).getChildAt(1).performClick();   // the last page's button
            }
        }
        assertEquals(LoginActivity.class.getName(), shadowOf(welcome).getNextStartedActivity().getComponent().getClassName());
        assertTrue(welcome.isFinishing());

        // The guide was marked as seen, so this launch must skip it and, with no session, open
        // login.
        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());

        // Signing in first makes the same launch lead to MainActivity instead.
        StandIn.newUser();
        WelcomeActivity signedIn = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertEquals(MainActivity.class.getName(), shadowOf(signedIn).getNextStartedActivity().getComponent().getClassName());
    }
}
