/*
 * Drives the personal-data screens of OwnActivity under Robolectric and checks both what the views
 * show and what user/myinfo/index returns afterwards. Each test starts from a fresh user that
 * setUp names Before. It then moves from MyDataFrag into CompileDataFrag, SignatureFrag and
 * QRCodeFrag by clicking rows. Each screen replaces the fragment tagged frag, which top reads
 * after idling the main looper. Results of saves are polled with StandIn.waitFor instead of being
 * asserted straight after the click. The helpers pickBirthday and click turn popup and dialog
 * steps into single calls, and click leaves the latest toast to assert on.
 */
package com.calvora.ztx.personal_center;

import static com.calvora.ztx.StandIn.find;
import static com.calvora.ztx.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.act.ImagePickActivity;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.pickerlib.WheelView;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.Calendar;

/** J31: my data, edited with portrait, sex and birthday, a signature and the QR card; the own page and service home follow. */
@RunWith(RobolectricTestRunner.class)
public class MyDataTest {
    /**
     * Session of the fresh user, read in setUp from the user_info preferences and passed to every
     * direct backend call.
     */
    private String sess;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        // Read after newUser, so the nickname set below and all later calls act on the user just
        // created.
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        // Gives both tests a known starting nickname, Before, to wait for on each screen before
        // reading other labels.
        StandIn.call("user/Userinfo/enterInfor?sess_id=" + sess + "&nickname=Before");
    }

    @Test
    public void editedDataShowsOnMyDataOwnPageAndServiceHome() throws Exception {
        // The real main activity is used so the end of the test can check that edits also reach
        // the own page and the service home.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_own_group).performClick();
        // Fragments at positions 3 and 0 are the own page and the service home; both views are
        // kept for the nickname check after returning.
        View own = main.getFragmentByPosition(3).getView(), service = main.getFragmentByPosition(0).getView();
        StandIn.waitFor(() -> "Before".equals(text(own, R.id.tv_nickname)));
        own.findViewById(R.id.lin_my_data).performClick();
        // The same intent builds OwnActivity here and later hands its result back to main.
        Intent myDataIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        OwnActivity act = Robolectric.buildActivity(OwnActivity.class, myDataIntent).setup().get();
        View myData = top(act, MyDataFrag.class);
        // The home-page label is built from the nickname, so matching it proves the profile loaded
        // before the other labels are read.
        StandIn.waitFor(() -> "Before的主页".equals(text(myData, R.id.tv_home_page)));
        assertEquals("阳光花园小区", text(myData, R.id.tv_community));
        // The fresh user has no birthday yet, so the age shows 0.
        assertEquals("0", text(myData, R.id.tv_age));

        myData.findViewById(R.id.lin_compile).performClick();
        View edit = top(act, CompileDataFrag.class);
        StandIn.waitFor(() -> "Before".equals(text(edit, R.id.et_nickname)));
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("After");
        edit.findViewById(R.id.rb_woman).performClick();
        // pickBirthday sets the year wheel to item 90 and the month and day wheels to item 0,
        // which the label shows as 1990-01-01.
        pickBirthday(edit, 1990);
        assertEquals("1990-01-01", text(edit, R.id.tv_birthday));
        click(edit.findViewById(R.id.iv_choose_image));
        // The portrait dialog's choose-photo entry is found by its text inside the dialog's decor
        // view.
        click(find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), act.getString(R.string.text_choose_photo)));
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickActivity.class.getName(), pick.getComponent().getClassName());
        // A real 20 by 20 PNG in the cache dir gives the upload an actual file to send.
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "me.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png.getAbsolutePath());
        // Returns the file path as the pickImage string list in the picker's result, as if the
        // user had chosen it.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        click(edit.findViewWithTag("tvRight"));
        // Period.getYears counts only whole years, so any part year since the birthday is dropped
        // from the expected age.
        String age = String.valueOf(Period.between(LocalDate.of(1990, 1, 1), LocalDate.now()).getYears());
        StandIn.waitFor(() -> "After".equals(text(myData, R.id.tv_nickname)) && "女".equals(text(myData, R.id.tv_sex))
                && age.equals(text(myData, R.id.tv_age)));
        assertEquals(act.getString(R.string.text_update_success), ShadowToast.getTextOfLatestToast());
        JSONObject info = StandIn.call("user/myinfo/index?sess_id=" + sess).getJSONObject("myInfo");
        // The backend stores sex as a code: the woman button gives 2 here, and the second test
        // shows the man button gives 1.
        assertEquals("2", info.getString("sex"));
        // The photo must now be an image URL on the shop image host, which shows the picked file
        // was uploaded and not only shown locally.
        assertTrue(info.getString("photo").matches("http://api\\.shop\\.example/img/u\\d+\\.\\w+"));

        myData.findViewById(R.id.lin_signature).performClick();
        View sign = top(act, SignatureFrag.class);
        ((EditText) sign.findViewById(R.id.et_signature)).setText("Hello neighbours");
        click(sign.findViewWithTag("tvRight"));
        // Saving the signature returns to MyDataFrag, whose label must show the new text.
        StandIn.waitFor(() -> "Hello neighbours".equals(text(myData, R.id.tv_signature)));
        assertEquals(act.getString(R.string.text_publish_success), ShadowToast.getTextOfLatestToast());
        assertEquals("Hello neighbours", StandIn.call("user/myinfo/index?sess_id=" + sess).getJSONObject("myInfo").getString("signature"));

        myData.findViewById(R.id.lin_qr_code).performClick();
        View qr = top(act, QRCodeFrag.class);
        // The QR card fills in later, so the wait covers both the nickname and the generated code
        // image.
        StandIn.waitFor(() -> "After".equals(text(qr, R.id.tv_nickname)) && ((ImageView) qr.findViewById(R.id.iv_qr_code)).getDrawable() != null);
        assertEquals(act.getString(R.string.text_ic_woman), text(qr, R.id.tv_sex));
        // The container around the card must wrap its content rather than use a fixed height.
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, qr.findViewById(R.id.lin_temp).getLayoutParams().height);
        // Back from the QR card returns to MyDataFrag, whose left button is used next.
        click(qr.findViewWithTag("left"));

        // Leaving MyDataFrag finishes OwnActivity; the result code is then handed to main by hand,
        // and only then do the own page and service home show the new nickname.
        myData.findViewWithTag("left").performClick();
        assertTrue(act.isFinishing());
        shadowOf(main).receiveResult(myDataIntent, shadowOf(act).getResultCode(), null);
        StandIn.waitFor(() -> "After".equals(text(own, R.id.tv_nickname)) && "After".equals(text(service, R.id.tv_nickname)));
    }

    @Test
    public void editRefusesEmptyFieldsAndUnbornAndShowsManAgain() throws Exception {
        // Opens OwnActivity directly on the my-data screen through WHAT_KEY, without going through
        // main.
        OwnActivity act = Robolectric.buildActivity(OwnActivity.class,
                new Intent().putExtra(OwnActivity.WHAT_KEY, OwnActivity.WHAT_OWN_MY_DATA)).setup().get();
        View myData = top(act, MyDataFrag.class);
        String improve = act.getString(R.string.text_please_improvedInfo);
        StandIn.waitFor(() -> "Before".equals(text(myData, R.id.tv_nickname)));
        myData.findViewById(R.id.lin_signature).performClick();
        View sign = top(act, SignatureFrag.class);
        // An empty signature is refused with the improve-info toast, which click returns.
        assertEquals(improve, click(sign.findViewWithTag("tvRight")));
        click(sign.findViewWithTag("left"));

        myData.findViewById(R.id.lin_compile).performClick();
        View edit = top(act, CompileDataFrag.class), save = edit.findViewWithTag("tvRight");
        StandIn.waitFor(() -> "Before".equals(text(edit, R.id.et_nickname)));
        assertEquals(improve, click(save));                                   // no birthday yet
        // A year after the current one puts the birthday in the future, which the save refuses
        // with a separate message.
        pickBirthday(edit, Calendar.getInstance().get(Calendar.YEAR) + 1);
        assertEquals("好像还没出生!", click(save));
        pickBirthday(edit, 2000);
        ((EditText) edit.findViewById(R.id.et_nickname)).setText("");
        assertEquals(improve, click(save));
        assertEquals("", StandIn.call("user/myinfo/index?sess_id=" + sess).getJSONObject("myInfo").getString("age"));

        ((EditText) edit.findViewById(R.id.et_nickname)).setText("Before");
        edit.findViewById(R.id.rb_secret).performClick();
        save.performClick();
        // Choosing the secret button and saving shows the secret label on MyDataFrag.
        StandIn.waitFor(() -> "保密".equals(text(myData, R.id.tv_sex)));
        myData.findViewById(R.id.lin_compile).performClick();
        View edit2 = top(act, CompileDataFrag.class);
        // The reopened edit screen must show the 2000-01-01 birthday saved with the secret choice.
        StandIn.waitFor(() -> "2000-01-01".equals(text(edit2, R.id.tv_birthday)));
        edit2.findViewById(R.id.rb_man).performClick();
        edit2.findViewWithTag("tvRight").performClick();
        StandIn.waitFor(() -> "男".equals(text(myData, R.id.tv_sex)));
        assertEquals("1", StandIn.call("user/myinfo/index?sess_id=" + sess).getJSONObject("myInfo").getString("sex"));
    }

    /** Opens the birthday picker of the edit screen, turns it to 1 January of the year and confirms. */
    private static void pickBirthday(View edit, int year) {
        edit.findViewById(R.id.tv_birthday).performClick();
        // The popup content's second child holds the wheels in the order year, month, day; the
        // year index counts from 1900, so 1990 is item 90.
        ViewGroup wheels = (ViewGroup) ((ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(1);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(year - 1900);
        ((WheelView) wheels.getChildAt(1)).setCurrentItem(0);
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(0);
        // The ok button sits outside the wheel group, so it is found by tag from the popup's root
        // view.
        wheels.getRootView().findViewWithTag("ok").performClick();
    }

    /** Clicks, runs the main looper and gives the latest toast. */
    private static String click(View v) {
        v.performClick();
        // Idling runs posted work so the click's toast exists before it is read; with no new
        // toast, the previous one is returned.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.getTextOfLatestToast();
    }

    private static View top(FragmentActivity act, Class<?> type) {
        // Idles first so pending fragment transactions are applied; the assertion fails at once if
        // the frag-tagged screen is not the expected class.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(type, act.getSupportFragmentManager().findFragmentByTag("frag").getClass());
        return act.getSupportFragmentManager().findFragmentByTag("frag").getView();
    }
}
