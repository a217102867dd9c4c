/*
 * Tests the settings pages in Robolectric against a running server, each starting from a fresh
 * user whose phone is kept as the login account. The password test goes from MainActivity's own
 * tab to settings and the change-password form, tries three refused submissions and then a good
 * one, logs out, and logs in through the intent the app started, first with the old password and
 * then with the new one. The about-us tests open OwnActivity on that page. With storage mounted,
 * the version update downloads a package and starts its installer; with storage unmounted, nothing
 * is installed. The about-us test also covers feedback, the agreement and the introduction. submit
 * and opened drain the main looper before anything is checked.
 */
package com.calvora.ztx.personal_center;

import static com.calvora.ztx.StandIn.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.loginRegister.LoginActivity;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

/** J32 change password (and log out, log in with it); J33 about us: version check and download, feedback, agreement, introduction. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Phone of the user newUser created; the login part of the first test types it as the account.
     */
    private String phone;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
        // The tests take "123456" as this new user's password: the old-password field and the
        // first login attempt both use it.
        phone = StandIn.newUser();
    }

    @Test
    public void changedPasswordWorksAtLoginAfterLogOut() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Taps the own tab; getFragmentByPosition(3) then returns that tab's fragment, whose
        // settings row is tapped next.
        main.findViewById(R.id.lin_own_group).performClick();
        Fragment own = main.getFragmentByPosition(3);
        own.getView().findViewById(R.id.lin_setting).performClick();
        View setting = opened(main, SettingFrag.class);
        setting.findViewById(R.id.lin_login_password).performClick();
        View pwd = opened(main, ModifyPasswordFrag.class);
        // An empty confirm field is refused locally: the toast is read straight after submit's
        // idle, without waiting on the server.
        submit(pwd, "123456", "654321", "");
        assertEquals(main.getString(R.string.text_please_improvedInfo), ShadowToast.getTextOfLatestToast());
        // A wrong old password is refused by the server, so the test waits for that exact message.
        submit(pwd, "000000", "654321", "654321");
        StandIn.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit(pwd, "123456", "654321", "654320");
        StandIn.waitFor(() -> "两次输入的密码不一致".equals(ShadowToast.getTextOfLatestToast()));
        // After the three refusals the form is still on top; only the successful change pops it.
        assertEquals(ModifyPasswordFrag.class, top(main).getClass());
        submit(pwd, "123456", "654321", "654321");
        StandIn.waitFor(() -> main.getString(R.string.text_password_change_success).equals(ShadowToast.getTextOfLatestToast()));
        // A successful change returns the stack to the settings page.
        StandIn.waitFor(() -> top(main).getClass() == SettingFrag.class);

        // `setting` still holds the settings view captured earlier, which is on screen again after
        // the pop.
        setting.findViewById(R.id.tv_exit).performClick();
        assertTrue(main.isFinishing());
        // Logging out leaves the stored session id as an empty string, and the next line checks
        // that the activity started login.
        assertEquals("", PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id"));
        Intent toLogin = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The login activity is built from the very intent MainActivity started, so any extras it
        // carries reach the login page.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup().get();
        ((EditText) login.findViewById(R.id.et_account)).setText(phone);
        ((EditText) login.findViewById(R.id.et_password)).setText("123456");
        login.findViewById(R.id.btn_login).performClick();
        // The old password now fails at login.
        StandIn.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) login.findViewById(R.id.et_password)).setText("654321");
        login.findViewById(R.id.btn_login).performClick();
        StandIn.waitFor(() -> login.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // A successful login stores a non-empty session id.
        assertFalse(PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString().isEmpty());
    }

    @Test
    public void aboutUsUpdatesAndOpensFeedbackAgreementAndIntroduction() throws Exception {
        OwnActivity act = Robolectric.buildActivity(OwnActivity.class,
                new Intent().putExtra(OwnActivity.WHAT_KEY, OwnActivity.WHAT_OWN_ABOUT_US)).setup().get();
        View about = opened(act, AboutUsFrag.class);
        // With storage mounted, the downloaded package can be written; compare
        // updateWithoutStorageInstallsNothing.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(act.getPackageManager()).getInternalMutablePackageInfo(act.getPackageName()).versionName = "1.9"; // the server's 1.10 is newer
        about.findViewById(R.id.lin_version_update).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(act.getString(R.string.text_found_the_new_version), ((TextView) dialog.findViewById(R.id.tv_title)).getText().toString());
        dialog.findViewById(R.id.tv_ok).performClick();
        // peek waits without consuming the intent; getNextStartedActivity then removes it for the
        // checks that follow.
        StandIn.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent install = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data URI points to the downloaded file: it is named mfqq.apk and is 64 *
        // 1024 = 65536 bytes long.
        File apk = new File(install.getData().getPath());
        assertEquals("mfqq.apk", apk.getName());
        assertEquals(64 * 1024, apk.length());

        about.findViewById(R.id.lin_help_and_feedback).performClick();
        View feedback = opened(act, FeedBackFrag.class);
        // The send button is found by its tag "tvRight".
        View send = feedback.findViewWithTag("tvRight");
        assertFalse(send.isEnabled());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("   ");
        assertFalse(send.isEnabled());
        ((EditText) feedback.findViewById(R.id.et_feedback)).setText("The lift is slow");
        assertTrue(send.isEnabled());
        send.performClick();
        StandIn.waitFor(() -> act.getString(R.string.text_feedback_submit_success).equals(ShadowToast.getTextOfLatestToast()));
        // After a successful send the page pops back to about us.
        StandIn.waitFor(() -> top(act).getClass() == AboutUsFrag.class);

        about.findViewById(R.id.lin_user_agreement).performClick();
        View agreement = opened(act, UserAgreementFrag.class);
        assertFalse(((TextView) agreement.findViewById(R.id.tv_agreement)).getText().toString().isEmpty());
        // The agreement's back arrow is tagged "left"; idling afterwards lets the pop finish
        // before the next row is tapped.
        agreement.findViewWithTag("left").performClick();
        shadowOf(Looper.getMainLooper()).idle();
        about.findViewById(R.id.lin_function_introduced).performClick();
        View intro = opened(act, IntroducedFrag.class);
        // The introduction pager holds 4 pages.
        assertEquals(4, ((ViewPager) intro.findViewById(R.id.vp)).getAdapter().getCount());
    }

    @Test
    public void updateWithoutStorageInstallsNothing() throws Exception {
        OwnActivity act = Robolectric.buildActivity(OwnActivity.class,
                new Intent().putExtra(OwnActivity.WHAT_KEY, OwnActivity.WHAT_OWN_ABOUT_US)).setup().get();
        View about = opened(act, AboutUsFrag.class);
        // Unmounted storage: the update is still offered and accepted, but no file can be kept.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        about.findViewById(R.id.lin_version_update).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewById(R.id.tv_ok).performClick();
        // The progress popup is captured right after OK so the test can wait for it to close.
        PopupWindow progress = shadowOf(act.getApplication()).getLatestPopupWindow();
        StandIn.waitFor(() -> !progress.isShowing());   // the download has ended
        assertNull(shadowOf(act).getNextStartedActivity());   // no installer for a package that was never written
    }

    /**
     * Fills the old, new and confirm fields in that order, taps submit, and idles the main looper
     * so the click's posted work runs before the caller checks anything.
     */
    private static void submit(View pwd, String old, String next, String confirm) {
        ((EditText) pwd.findViewById(R.id.et_c_password)).setText(old);
        ((EditText) pwd.findViewById(R.id.et_n_password)).setText(next);
        ((EditText) pwd.findViewById(R.id.et_confirm_password)).setText(confirm);
        pwd.findViewById(R.id.btn_submit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Idles first so a pending fragment transaction commits, then requires the top page to be of
     * exactly this class, not a subclass, and returns its view.
     */
    private static View opened(FragmentActivity act, Class<?> type) {
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(type, top(act).getClass());
        return top(act).getView();
    }
}
