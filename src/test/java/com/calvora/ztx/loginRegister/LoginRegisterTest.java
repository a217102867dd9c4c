/*
 * Exercises the login screen's three journeys (logging in, three-step registration and password
 * reset) by typing into and clicking the views of whichever fragment LoginActivity has under the
 * tag "frag". open builds a fresh activity into the shared act field, and frag, view, text, type
 * and click all read through that field. Each of them must therefore follow open, and each sees
 * whatever fragment the last click swapped in. Results are checked in three places: toasts,
 * counted and read by refused; the session id kept in preferences, read by sess; and the server's
 * own answers from StandIn.call. smsCode reads the code the registration fragment holds, so the
 * SMS step can be finished without a phone.
 */
package com.calvora.ztx.loginRegister;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.act.ImagePickActivity;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.ExternalFileHelper;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;

/** J2 log in, J3 register, J4 forgotten password: from the login screen, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class LoginRegisterTest {
    /**
     * Replaced by every call to open; all view helpers below reach the screen only through it.
     */
    private LoginActivity act;

    @Before
    public void openLogin() throws Exception {
        StandIn.ensureRunning();
        open();
    }

    @Test
    public void logInRemembersThePassword() throws Exception {
        String phone = StandIn.newUser();
        // Sets a nickname on the server under the new user's session, so the later login can be
        // shown to reach the same account.
        StandIn.call("user/Userinfo/enterInfor?sess_id=" + sess() + "&nickname=lin");
        String registered = sess();
        // An empty stored session id makes the screen act as signed out, and it lets the later
        // check show that logging in stored a new id.
        PreferenceHelper.editPreference("user_info", new String[]{"s_sess_id"}, new Object[]{""});
        type(R.id.et_account, phone);
        type(R.id.et_password, "123456");
        // With remember-password ticked, a freshly opened screen must come back with both fields
        // filled and the box checked.
        click(R.id.cb_remember_password);
        click(R.id.btn_login);
        StandIn.waitFor(() -> started(MainActivity.class));
        assertNotEquals(registered, sess());
        assertEquals("lin", StandIn.call("user/index/index?sess_id=" + sess()).getJSONObject("userInfo").getString("nickname"));

        // A second activity instance, which has to read the remembered values from storage.
        open();
        assertEquals(phone, text(R.id.et_account));
        assertEquals("123456", text(R.id.et_password));
        assertTrue(((CheckBox) view().findViewById(R.id.cb_remember_password)).isChecked());
    }

    @Test
    public void logInRefusesEmptyFieldsAndAWrongPassword() throws Exception {
        String phone = StandIn.newUser();
        PreferenceHelper.editPreference("user_info", new String[]{"s_sess_id"}, new Object[]{""});
        // An empty account is refused on the spot; after an account is typed, the empty password
        // is refused next.
        refused(R.id.btn_login, "请输入用户名!");
        type(R.id.et_account, phone);
        refused(R.id.btn_login, "请输入密码!");
        type(R.id.et_password, "12345x");
        click(R.id.btn_login);
        StandIn.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A wrong password must leave the cleared session id empty and must not start the main
        // screen.
        assertEquals("", sess());
        assertFalse(started(MainActivity.class));
    }

    @Test
    public void registerInThreeStepsThenLogIn() throws Exception {
        // newPhone gives a number the server has not seen, so registration can succeed.
        String phone = newPhone();
        click(R.id.btn_register);
        // Row 1 of the zone dialog is chosen; the community_name check further down expects the
        // community of that row.
        chooseZone(1);
        click(R.id.cb_agreement);
        click(R.id.btn_next);
        // getCode returns only once the code button is disabled, which the test takes as the
        // server accepting the number.
        getCode(phone);
        type(R.id.et_verifiCode, smsCode());
        type(R.id.et_password_first, "abc123");
        type(R.id.et_password_again, "abc123");
        click(R.id.btn_next);
        StandIn.waitFor(() -> frag() instanceof RegisterThirdFrag);
        // The session id is read once the third step shows, so the profile saved by that step can
        // be looked up on the server under it.
        String sess = sess();

        type(R.id.et_nickname, "小林");
        click(R.id.iv_choose_image);
        // Row 1 of the photo-source dialog must start ImagePickActivity for a result.
        pickInDialog(1);
        IntentForResult pick = shadowOf(act).getNextStartedActivityForResult();
        assertEquals(ImagePickActivity.class.getName(), pick.intent.getComponent().getClassName());
        // A 40×40 PNG is written where ExternalFileHelper resolves "me.png", and its path is
        // returned under the pickImage extra, as the picker returns its choice.
        File photo = new File(ExternalFileHelper.getPath("me.png"));
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        shadowOf(act).receiveResult(pick.intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("pickImage", new ArrayList<>(Collections.singletonList(photo.getPath()))));
        click(R.id.btn_improvedInfo);
        StandIn.waitFor(() -> started(MainActivity.class));
        JSONObject info = StandIn.call("user/index/index?sess_id=" + sess).getJSONObject("userInfo");
        assertEquals("小林", info.getString("nickname"));
        // The uploaded photo must come back as a URL under the server's image path.
        assertTrue(info.getString("photo").startsWith("http://api.shop.example/img/u"));
        assertEquals("翠湖苑小区", StandIn.call("user/myinfo/index?sess_id=" + sess).getJSONObject("myInfo").getString("community_name"));

        // Logging in with the new password on a fresh screen proves that registration stored it.
        open();
        type(R.id.et_account, phone);
        type(R.id.et_password, "abc123");
        click(R.id.btn_login);
        StandIn.waitFor(() -> started(MainActivity.class));
    }

    @Test
    public void registrationRefusesMissingOrWrongInput() throws Exception {
        click(R.id.btn_register);
        // Without the agreement ticked, next is refused with the agreement message; with it ticked
        // but no zone chosen, the fill-in message appears instead.
        refused(R.id.btn_next, act.getString(R.string.text_checkAgreement));
        click(R.id.cb_agreement);
        refused(R.id.btn_next, act.getString(R.string.text_please_improvedInfo));
        chooseZone(0);
        click(R.id.btn_next);

        refused(R.id.btn_get_verificationCode, act.getString(R.string.text_please_fillPhoneNum));
        type(R.id.et_phone_num, "13800138000");
        // A number that is already registered gets the server's already-registered toast. The wait
        // is needed because that answer arrives from the network, not within click.
        click(R.id.btn_get_verificationCode);
        StandIn.waitFor(() -> "该手机号已注册".equals(ShadowToast.getTextOfLatestToast()));
        getCode(newPhone());
        // A code has been requested but none typed, so next is still refused.
        refused(R.id.btn_next, act.getString(R.string.text_please_improvedInfo));
        type(R.id.et_verifiCode, smsCode());
        type(R.id.et_password_first, "abc123");
        // Passwords that differ are refused first; then matching three-letter passwords are
        // refused for being too short.
        type(R.id.et_password_again, "abc124");
        refused(R.id.btn_next, act.getString(R.string.text_password_differ));
        type(R.id.et_password_first, "abc");
        type(R.id.et_password_again, "abc");
        refused(R.id.btn_next, act.getString(R.string.text_password_minLength));
        type(R.id.et_password_first, "abc123");
        type(R.id.et_password_again, "abc123");
        // Prefixing "x" makes the typed code differ from the held one. Because refused demands the
        // toast within the click, this mismatch must be detected on the device.
        type(R.id.et_verifiCode, "x" + smsCode());
        refused(R.id.btn_next, "手机号与验证码不匹配");
        type(R.id.et_verifiCode, smsCode());
        click(R.id.btn_next);
        StandIn.waitFor(() -> frag() instanceof RegisterThirdFrag);

        // On the third step, both the finish and the home-page buttons are refused while
        // information is missing. The nickname then still reads empty on the server, so nothing
        // was saved.
        refused(R.id.btn_improvedInfo, act.getString(R.string.text_please_improvedInfo));
        type(R.id.et_nickname, "小林");
        refused(R.id.btn_homePager, act.getString(R.string.text_please_improvedInfo));
        assertEquals("", StandIn.call("user/index/index?sess_id=" + sess()).getJSONObject("userInfo").getString("nickname"));
    }

    @Test
    public void forgottenPasswordIsResetBySmsCode() throws Exception {
        String phone = StandIn.newUser();
        // A registered phone with no stored session, as on a device that has never logged in.
        PreferenceHelper.editPreference("user_info", new String[]{"s_sess_id"}, new Object[]{""});
        click(R.id.tv_forget_password);
        getCode(phone);
        type(R.id.et_verifiCode, smsCode());
        type(R.id.et_password_first, "654321");
        type(R.id.et_password_again, "654321");
        click(R.id.btn_next);
        // A successful reset goes back to LoginFrag and shows the success toast.
        StandIn.waitFor(() -> frag() instanceof LoginFrag);
        assertEquals(act.getString(R.string.text_change_pwd_success), ShadowToast.getTextOfLatestToast());

        type(R.id.et_account, phone);
        type(R.id.et_password, "123456");
        click(R.id.btn_login);
        // The old password must now fail and only the new one succeed.
        StandIn.waitFor(() -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        type(R.id.et_password, "654321");
        click(R.id.btn_login);
        StandIn.waitFor(() -> started(MainActivity.class));
    }

    @Test
    public void forgottenPasswordRefusesAnUnknownPhone() throws Exception {
        click(R.id.tv_forget_password);
        // An unknown number gets the not-registered toast, and the code button stays enabled,
        // unlike the success case in getCode.
        type(R.id.et_phone_num, newPhone());
        click(R.id.btn_get_verificationCode);
        StandIn.waitFor(() -> "该手机号未注册".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(view().findViewById(R.id.btn_get_verificationCode).isEnabled());
    }

    private void open() {
        // setup runs the create, start and resume steps; idle then runs whatever they posted to
        // the main looper.
        act = Robolectric.buildActivity(LoginActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment frag() {
        // Every step of the login screen is placed under the tag "frag", so this returns the step
        // on show at the time of the call.
        return act.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private View view() {
        return frag().getView();
    }

    private String text(int id) {
        return ((EditText) view().findViewById(id)).getText().toString();
    }

    private void type(int id, String text) {
        ((EditText) view().findViewById(id)).setText(text);
    }

    private void click(int id) {
        view().findViewById(id).performClick();
        // Idling after the click lets any work the click posted run before the test reads toasts
        // or fragments.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A click the screen refuses at once with this message. */
    private void refused(int id, String message) {
        // The count must grow by exactly one during click's own idle. A refusal that waited for
        // the server would therefore fail here, and refused is used only for checks made on the
        // device.
        int shown = ShadowToast.shownToastCount();
        click(id);
        assertEquals(shown + 1, ShadowToast.shownToastCount());
        assertEquals(message, ShadowToast.getTextOfLatestToast());
    }

    private void chooseZone(int row) throws Exception {
        click(R.id.rl_temp);
        // The zone dialog may open only after a server answer, so the row is picked once the
        // latest dialog is showing.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        pickInDialog(row);
    }

    private void pickInDialog(int row) {
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.lin_content)).getChildAt(row).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void getCode(String phone) throws Exception {
        type(R.id.et_phone_num, phone);
        click(R.id.btn_get_verificationCode);
        // A disabled button is the sign that the code request went through; a refusal leaves it
        // enabled.
        StandIn.waitFor(() -> !view().findViewById(R.id.btn_get_verificationCode).isEnabled());
    }

    /** The code the server sent by SMS, as the screen keeps it to check what is typed. */
    private String smsCode() throws Exception {
        // verifyCode is a private field of RegisterSecondFrag. Field.get throws
        // IllegalArgumentException if frag() is not that fragment at the time of the call.
        Field code = RegisterSecondFrag.class.getDeclaredField("verifyCode");
        code.setAccessible(true);
        return (String) code.get(frag());
    }

    private static String newPhone() {
        // "137" followed by the last eight decimal digits of nanoTime, zero-padded. For example,
        // 123456789012 gives 56789012 and the number 13756789012. That is always eleven digits and
        // differs between runs only by chance.
        return String.format("137%08d", System.nanoTime() % 100000000L);
    }

    private static String sess() {
        // Returns the stored id as a string; the tests read "" after clearing it.
        return PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }

    private static boolean started(Class<?> activity) {
        // getNextStartedActivity removes the intent it returns, so each call consumes one started
        // activity; asking twice about the same start is false the second time. The application's
        // shadow sees starts from any activity.
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return next != null && next.getComponent().getClassName().equals(activity.getName());
    }
}
