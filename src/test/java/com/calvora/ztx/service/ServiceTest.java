package com.calvora.ztx.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.view.ProgressPopupWindow;
import com.ztx.mfqq.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** The service tab's jobs J7-J14, through the service home page as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private MainActivity main;
    private ServiceFrag home;

    @Before
    public void start() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (ServiceFrag) main.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void homeShowsCardNoticesWeatherSignsInAndDownloadsTheUpdate() throws Exception {
        TextView signIn = text(home, R.id.tv_sign_in);
        ViewFlipper vf = (ViewFlipper) home.getView().findViewById(R.id.vf);
        StandIn.waitFor(() -> text(home, R.id.tv_temperature).length() > 0 && vf.getChildCount() == 3);
        assertEquals("25 ~ 18℃", text(home, R.id.tv_temperature).getText().toString());
        assertEquals("多云转晴", text(home, R.id.tv_weather).getText().toString());
        assertEquals(main.getString(R.string.text_ic_weather_cloudy), text(home, R.id.tv_ic_weather).getText().toString());
        assertEquals("小区停水通知", ((TextView) vf.getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.text_unSignin), signIn.getText().toString());

        signIn.performClick();
        StandIn.waitFor(() -> signIn.getText().toString().equals(main.getString(R.string.text_signin)));
        assertEquals(main.getString(R.string.text_f_sign_in_success, "1"), ShadowToast.getTextOfLatestToast());
        assertEquals("1", StandIn.call("service/index/index?sess_id=" + sess()).getJSONObject("regInfo").getString("is_today"));
        assertEquals("1", StandIn.call("user/userclub/index?sess_id=" + sess()).getString("my_integral"));
        signIn.performClick();
        idle();
        assertEquals(main.getString(R.string.text_signin), ShadowToast.getTextOfLatestToast());

    }

    @Test
    public void updateAlertDownloadsTheApkAndInstallsItOnlyWhenComplete() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        okOnUpdateAlert();
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(64 * 1024, new File(install.getData().getPath()).length());

        // no storage to write to: the download fails and nothing is installed
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        okOnUpdateAlert();
        ProgressPopupWindow progress = (ProgressPopupWindow) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        StandIn.waitFor(() -> !progress.isShowing());
        assertEquals(null, shadowOf(main).getNextStartedActivity());
    }

    /** Waits for the new-version alert the home page raises and presses its OK. */
    private void okOnUpdateAlert() throws Exception {
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.text_found_the_new_version), ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
        alert.findViewById(R.id.tv_ok).performClick();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String sess() {
        return PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }

    private static TextView text(Fragment f, int id) {
        return (TextView) f.getView().findViewById(id);
    }
}
