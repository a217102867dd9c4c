package com.calvora.ztx.main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ImageView;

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
    public void splashShowsStartImageThenGuideOnceThenLogin() throws Exception {
        final WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        final ImageView iv = (ImageView) welcome.findViewById(R.id.iv_img);
        StandIn.waitFor(() -> iv.getDrawable() != null);

        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        assertTrue(welcome.getSupportFragmentManager().findFragmentByTag("frag") instanceof GuidanceFrag);
        assertEquals(1, PreferenceHelper.get("ui_display", new String[]{"i_guidance"}).get("i_guidance"));

        WelcomeActivity again = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        Intent next = shadowOf(again).getNextStartedActivity();
        assertNotNull(next);
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }
}
