/*
 * Tests the service tab's jobs in Robolectric against a running server, starting each time from a
 * fresh user and the service home fragment, which is MainActivity's first fragment. setUp lowers
 * the installed version name to 1.9 before building the activity, and the update test relies on
 * that to get the new-version alert. Most tests tap a cell of the home grid, fill a form through
 * its dialogs, popups and text fields, submit, and then query the server to check what was stored.
 * The helpers all work on views: grid and click tap and then idle the looper, dialogItem and
 * company wait for a list dialog to offer an item, find searches a view tree by class or exact
 * text, and post sends form fields with the stored session id.
 */
package com.calvora.ztx.service;

import static com.calvora.ztx.StandIn.adapter;
import static com.calvora.ztx.StandIn.idle;
import static com.calvora.ztx.StandIn.row;
import static com.calvora.ztx.StandIn.rows;
import static com.calvora.ztx.StandIn.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.act.ImagePickActivity;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.personal_center.PropertyOrderFrag;
import com.calvora.ztx.personal_center.ServiceOrderFrag;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONArray;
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
import java.io.FileOutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.Scanner;

/** The service tab's jobs J7-J14, through the service home page as MainActivity shows it. */
@RunWith(RobolectricTestRunner.class)
public class ServiceTest {
    private MainActivity main;
    /**
     * Service home fragment; grid() reads its grid view, so it must be refreshed whenever main is
     * rebuilt.
     */
    private ServiceFrag home;

    @Before
    public void start() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        // installed as 1.9, a minor number below the server's 1.10
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName()).versionName = "1.9";
        // Built after the version name is changed, so the activity sees 1.9 from the start.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Takes the first fragment in the manager as the home page.
        home = (ServiceFrag) main.getSupportFragmentManager().getFragments().get(0);
    }

    @Test
    public void homeShowsTheUserWeatherNoticesAndSignsInOncePerDay() throws Exception {
        // Start of a local day 30 years and 10 days back, in epoch seconds; the extra ten days
        // mean 30 full years have passed whatever today is, so the age shown is "30".
        long born = LocalDate.now().minusYears(30).minusDays(10).atStartOfDay(ZoneId.systemDefault()).toEpochSecond();
        // sex "2" is paired with the woman icon asserted below.
        post("user/myinfo/editData", "nickname", "小明", "sex", "2", "birthday", String.valueOf(born));
        // Rebuilt so the home page loads the edited profile; home must be fetched again from the
        // new activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        home = (ServiceFrag) main.getSupportFragmentManager().getFragments().get(0);
        TextView signIn = text(home, R.id.tv_sign_in);
        ViewFlipper vf = (ViewFlipper) home.getView().findViewById(R.id.vf);
        // Waits for both loads: a non-empty temperature and three notices in the flipper.
        StandIn.waitFor(() -> text(home, R.id.tv_temperature).length() > 0 && vf.getChildCount() == 3);
        assertEquals("25 ~ 18℃", text(home, R.id.tv_temperature).getText().toString());
        assertEquals("多云转晴", text(home, R.id.tv_weather).getText().toString());
        assertEquals("小明", text(home, R.id.tv_nickname).getText().toString());
        assertEquals("30", text(home, R.id.tv_age).getText().toString());
        assertEquals(main.getString(R.string.text_ic_woman), text(home, R.id.tv_ic_sex).getText().toString());
        assertEquals(main.getString(R.string.text_ic_weather_cloudy), text(home, R.id.tv_ic_weather).getText().toString());
        assertEquals("小区停水通知", ((TextView) vf.getChildAt(0)).getText().toString());
        assertEquals(main.getString(R.string.text_unSignin), signIn.getText().toString());

        signIn.performClick();
        StandIn.waitFor(() -> signIn.getText().toString().equals(main.getString(R.string.text_signin)));
        // the app shows the label, then the toast, from its worker thread: wait for both
        StandIn.waitFor(() -> main.getString(R.string.text_f_sign_in_success, "1").equals(ShadowToast.getTextOfLatestToast()));
        // The server counts the sign-in: today's flag is "1" and the club integral is "1".
        assertEquals("1", StandIn.call("service/index/index?sess_id=" + sess()).getJSONObject("regInfo").getString("is_today"));
        assertEquals("1", StandIn.call("user/userclub/index?sess_id=" + sess()).getString("my_integral"));
        // A second tap on the same day shows the signed-in label as a toast instead of signing in
        // again.
        signIn.performClick();
        idle();
        assertEquals(main.getString(R.string.text_signin), ShadowToast.getTextOfLatestToast());
        // property fee and dry cleaning are still to come
        grid(1);
        assertEquals(main.getString(R.string.text_do_please_look_forward_to), ShadowToast.getTextOfLatestToast());
        grid(6);
        assertEquals(main.getString(R.string.text_do_please_look_forward_to), ShadowToast.getTextOfLatestToast());
        // Neither cell pushed a page, so nothing is under the "frag" tag.
        assertTrue(top(main) == null);
    }

    @Test
    public void updateAlertDownloadsTheApkAndInstallsIt() throws Exception {
        // Storage is mounted so the download can be written; the alert itself comes from the
        // lowered version set in setUp.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        okOnUpdateAlert();
        StandIn.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installer's data points to the downloaded 65536-byte file.
        assertEquals(64 * 1024, new File(install.getData().getPath()).length());
    }

    @Test
    public void propertyRepairIsBookedAndShowsInThePropertyOrders() throws Exception {
        // The address is added first so the form can load it as the default.
        addAddress("王五", "13911112222", "翠湖苑5栋302");
        grid(3);
        PropertyServiceFrag f = (PropertyServiceFrag) top(main);
        // The form fills its address field when the address book arrives, so the test waits for
        // that.
        StandIn.waitFor(() -> text(f, R.id.tv_address).getText().toString().equals("翠湖苑5栋302"));
        // nothing chosen: refused; a content before its type: refused
        click(f, R.id.tv_submit_order);
        assertEquals(main.getString(R.string.text_please_improvedInfo), ShadowToast.getTextOfLatestToast());
        click(f, R.id.lin_service_content_group);
        assertEquals(main.getString(R.string.text_please_select_service_type_first), ShadowToast.getTextOfLatestToast());

        // The type has to be picked before the content, since the content row refuses until a type
        // is chosen.
        click(f, R.id.lin_service_type_group);
        dialogItem("水电维修");
        click(f, R.id.lin_service_content_group);
        dialogItem("电路跳闸");
        click(f, R.id.tv_choose_time);
        // Accepts the time picker at whatever time it shows; the check at the end compares against
        // that displayed text.
        popupOk();
        ((TextView) f.getView().findViewById(R.id.et_your_need)).setText("客厅插座没电");
        click(f, R.id.tv_submit_order);
        // A successful booking replaces the form with the order list.
        StandIn.waitFor(() -> top(main) instanceof ServiceOrderFrag);
        idle();
        assertEquals(main.getString(R.string.text_appointment_success), ShadowToast.getTextOfLatestToast());

        // the order list opens on its property tab, which lists the booking
        ServiceOrderFrag orders = (ServiceOrderFrag) top(main);
        // The pager opens on item 1, the property tab.
        assertEquals(1, find(orders.getView(), ViewPager.class).getCurrentItem());
        ListView lv = find(page(orders, PropertyOrderFrag.class), ListView.class);
        StandIn.waitFor(() -> rows(lv) == 1);
        View row = row(lv, 0);
        assertEquals("电路跳闸", text(row, R.id.tv_cate_name).getText().toString());
        assertEquals("客厅插座没电", text(row, R.id.tv_leave_message).getText().toString());
        assertEquals(main.getString(R.string.text_cancel_order), text(row, R.id.tv_cancel_order).getText().toString());
        JSONObject booked = StandIn.call("service/property/myAppoint?sess_id=" + sess()).getJSONArray("value").getJSONObject(0);
        assertEquals("12", booked.getString("cateid"));
        assertEquals("翠湖苑5栋302", booked.getString("address"));
        assertEquals("王五", booked.getString("contact_name"));
        // The form shows the time to the minute, while the server stores epoch seconds; formatting
        // seconds times 1000 at minute precision must give the same text.
        assertEquals(text(f, R.id.tv_choose_time).getText().toString(),
                new SimpleDateFormat("yyyy-MM-dd HH:mm").format(new Date(booked.getLong("visit_time") * 1000)));

        // its back arrow returns to the form, not out of the app
        orders.getView().findViewById(R.id.topbar).findViewWithTag("left").performClick();
        idle();
        assertTrue(top(main) instanceof PropertyServiceFrag);
        assertFalse(main.isFinishing());
    }

    @Test
    public void housekeepingIsBookedAtTheDefaultAddressAndShowsTheSuccessPage() throws Exception {
        addAddress("王五", "13911112222", "翠湖苑5栋302");
        // Reaches the edit form for the named service inside a ServiceActivity that housekeeping()
        // builds from main's started intent.
        ServiceActivity sa = housekeeping("深度保洁");
        HousekeepingServiceEditFrag f = (HousekeepingServiceEditFrag) top(sa);
        StandIn.waitFor(() -> text(f, R.id.tv_address).getText().toString().equals("翠湖苑5栋302"));
        click(f, R.id.tv_choose_time);
        popupOk();
        ((TextView) f.getView().findViewById(R.id.et_your_need)).setText("重点打扫厨房");
        click(f, R.id.tv_submit_order);
        StandIn.waitFor(() -> top(sa) instanceof CheckoutSuccessFrag);

        CheckoutSuccessFrag done = (CheckoutSuccessFrag) top(sa);
        JSONObject booked = StandIn.call("service/housekeep/myAppoint?sess_id=" + sess()).getJSONArray("value").getJSONObject(0);
        assertEquals("12", booked.getString("cateid"));
        assertEquals("翠湖苑5栋302", booked.getString("address"));
        assertEquals("王五", booked.getString("contact_name"));
        assertEquals("13911112222", booked.getString("mobile"));
        assertEquals("深度保洁", text(done, R.id.tv_cate_name).getText().toString());
        assertEquals("重点打扫厨房", text(done, R.id.tv_leave_message).getText().toString());
        // The success page shows the visit time in a different pattern from the form, built from
        // the server's stored seconds.
        assertEquals(new SimpleDateFormat("yyyy年MM月dd日 HH:mm").format(new Date(booked.getLong("visit_time") * 1000)),
                text(done, R.id.tv_time).getText().toString());
        // The category name's text size must match ScreenInfo's scaled size for 50, within half a
        // pixel.
        assertEquals(ScreenInfo.getScaleTextSize(50), text(done, R.id.tv_cate_name).getTextSize(), 0.5);
        click(done, R.id.tv_back_home);
        // The back-home button finishes the whole ServiceActivity.
        assertTrue(sa.isFinishing());
    }

    @Test
    public void housekeepingRefusesAnEmptyTimeAndAPastOneAndTakesAPickedAddress() throws Exception {
        addAddress("王五", "13911112222", "翠湖苑5栋302");
        addAddress("赵六", "13933334444", "阳光花园1栋101");
        ServiceActivity sa = housekeeping("深度保洁");
        HousekeepingServiceEditFrag f = (HousekeepingServiceEditFrag) top(sa);
        // Submitting at once, with no time chosen, is refused with the fill-in-everything toast.
        click(f, R.id.tv_submit_order);
        assertEquals(sa.getString(R.string.text_please_improvedInfo), ShadowToast.getTextOfLatestToast());

        // pick the second address in the address book, over the default one
        StandIn.waitFor(() -> text(f, R.id.tv_address).getText().toString().equals("翠湖苑5栋302"));
        click(f, R.id.tv_ic_add_address);
        ListView addresses = find(top(sa).getView(), ListView.class);
        StandIn.waitFor(() -> rows(addresses) == 2);
        // Position is the header count plus 1, so the second address is picked rather than the
        // default one.
        addresses.performItemClick(null, addresses.getHeaderViewsCount() + 1, 1);
        idle();
        assertEquals("阳光花园1栋101", text(f, R.id.tv_address).getText().toString());

        // a time in the past is refused by the server
        text(f, R.id.tv_choose_time).setText("2015-06-01 10:00");
        click(f, R.id.tv_submit_order);
        StandIn.waitFor(() -> "上门时间不能早于当前时间".equals(ShadowToast.getTextOfLatestToast()));
        // Picking again through the popup puts a valid time back before the second submit.
        click(f, R.id.tv_choose_time);
        popupOk();
        click(f, R.id.tv_submit_order);
        StandIn.waitFor(() -> top(sa) instanceof CheckoutSuccessFrag);
        JSONObject booked = StandIn.call("service/housekeep/myAppoint?sess_id=" + sess()).getJSONArray("value").getJSONObject(0);
        // The booking carries the picked address's contact and phone, not those of the default.
        assertEquals("赵六", booked.getString("contact_name"));
        assertEquals("13933334444", booked.getString("mobile"));
        assertEquals("阳光花园1栋101", booked.getString("address"));
    }

    @Test
    public void expressPickUpIsBookedAtAPickedOrTheDefaultAddress() throws Exception {
        grid(4);
        ExpressUnderTakesFrag f = (ExpressUnderTakesFrag) top(main);
        // Nothing chosen yet: refused locally with the fill-in-everything toast.
        click(f, R.id.btn_submit);
        assertEquals(main.getString(R.string.text_please_improvedInfo), ShadowToast.getTextOfLatestToast());
        // a new user has no address yet: the server refuses the booking
        company(f, "圆通速递");
        click(f, R.id.btn_submit);
        StandIn.waitFor(() -> "请选择取件地址".equals(ShadowToast.getTextOfLatestToast()));

        addAddress("王五", "13911112222", "翠湖苑5栋302");
        click(f, R.id.tv_ic_add_address);
        ListView addresses = find(top(main).getView(), ListView.class);
        StandIn.waitFor(() -> rows(addresses) == 1);
        // Header count plus 0 picks the only address in the list.
        addresses.performItemClick(null, addresses.getHeaderViewsCount(), 0);
        idle();
        click(f, R.id.btn_submit);
        // Done once the form is either replaced or hidden; the success toast is then read after
        // idling.
        StandIn.waitFor(() -> top(main) != f || !f.isVisible());
        idle();
        assertEquals(main.getString(R.string.text_appointment_success), ShadowToast.getTextOfLatestToast());

        // opened again, it offers the address book's default address
        grid(4);
        ExpressUnderTakesFrag again = (ExpressUnderTakesFrag) top(main);
        StandIn.waitFor(() -> text(again, R.id.tv_address).getText().toString().equals("翠湖苑5栋302"));
        company(again, "顺丰速运");
        click(again, R.id.btn_submit);
        // Waits for the server to list both orders before reading them.
        StandIn.waitFor(() -> StandIn.call("service/express/expressorder?sess_id=" + sess()).getJSONArray("orderInfo").length() == 2);
        JSONArray orders = StandIn.call("service/express/expressorder?sess_id=" + sess()).getJSONArray("orderInfo");
        for (int i = 0; i < 2; i++) {
            // Index 0 is the newer booking, so the list comes newest first.
            assertEquals(i == 0 ? "顺丰速运" : "圆通速递", orders.getJSONObject(i).getString("express_name"));
            assertEquals("翠湖苑5栋302", orders.getJSONObject(i).getString("address"));
            assertEquals("王五", orders.getJSONObject(i).getString("consigneename"));
            assertEquals("13911112222", orders.getJSONObject(i).getString("phone"));
        }
    }

    @Test
    public void noticesListTheirStateAndOpenTheirText() throws Exception {
        // Cell 0 opens the notices list.
        grid(0);
        Fragment f = top(main);
        ListView lv = find(f.getView(), ListView.class);
        StandIn.waitFor(() -> rows(lv) == 3);
        assertEquals("小区停水通知", text(row(lv, 0), R.id.tv_title).getText().toString());
        assertEquals("2015-07-01", text(row(lv, 0), R.id.tv_date).getText().toString());
        assertEquals(main.getString(R.string.text_ing), text(row(lv, 0), R.id.tv_progress).getText().toString());
        // The third notice is shown as out of date, while the first is still in progress.
        assertEquals(main.getString(R.string.text_out_of_date), text(row(lv, 2), R.id.tv_progress).getText().toString());
        // Header count plus 1 opens the second notice.
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 1);
        idle();
        WebView web = find(top(main).getView(), WebView.class);
        // The notice text is loaded as data into the WebView, not from a URL, so getLastLoadData
        // is what carries it.
        StandIn.waitFor(() -> shadowOf(web).getLastLoadData() != null);
        assertTrue(shadowOf(web).getLastLoadData().data.contains("各栋电梯将于下周一起依次年检"));
    }

    @Test
    public void phonesAreListedAndDialled() throws Exception {
        // Cell 7 opens the phone list.
        grid(7);
        ListView lv = find(top(main).getView(), ListView.class);
        StandIn.waitFor(() -> rows(lv) == 3);
        View row = row(lv, 1);
        assertEquals("小区保安室", text(row, R.id.tv_company_name).getText().toString());
        assertEquals(main.getString(R.string.text_ic_call1), text(row, R.id.tv_ic_company_call).getText().toString());
        row.findViewById(R.id.tv_ic_company_call).performClick();
        Intent dial = shadowOf(main).getNextStartedActivity();
        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:0571-88880002", dial.getDataString());
    }

    @Test
    public void moreServicesOpenTheirPages() throws Exception {
        // Cell 8 opens the more-services list.
        grid(8);
        ListView lv = find(top(main).getView(), ListView.class);
        StandIn.waitFor(() -> rows(lv) == 3);
        assertEquals("快递查询", text(row(lv, 1), R.id.tv_service_name).getText().toString());
        lv.performItemClick(null, lv.getHeaderViewsCount() + 1, 1);
        idle();
        Fragment details = top(main);
        assertTrue(details instanceof ServiceMoreDetails);
        // The details page's title bar shows the service's name.
        assertTrue(find(details.getView().findViewById(R.id.topbar), "快递查询") != null);
        assertEquals("http://api.service.example/more/express.html", shadowOf(find(details.getView(), WebView.class)).getLastLoadedUrl());
    }

    @Test
    public void houseRentListsFiltersShowsDetailsAndPublishesWithPhotos() throws Exception {
        // Cell 5 opens the house rent list.
        grid(5);
        HouseRentFrag list = (HouseRentFrag) top(main);
        ListView lv = (ListView) list.getView().findViewById(R.id.lv);
        StandIn.waitFor(() -> rows(lv) >= 2);
        // The roommate filter cuts the list down to one row.
        click(list, R.id.iv_look_roommate);
        StandIn.waitFor(() -> rows(lv) == 1);
        // Position 0 with no header offset, unlike the other lists here.
        lv.performItemClick(null, 0, 0);
        idle();
        Fragment detail = top(main);
        assertEquals("1500/月", text(detail, R.id.tv_rent).getText().toString());
        assertEquals("3室1厅2卫", text(detail, R.id.tv_house_type).getText().toString());
        click(detail, R.id.tv_call);
        assertEquals("tel:13800138002", shadowOf(main).getNextStartedActivity().getDataString());
        detail.getView().findViewById(R.id.topbar).findViewWithTag("left").performClick();
        idle();

        // publish a shared rental with two photos from the gallery
        list.getView().findViewById(R.id.topbar).findViewWithTag("right").performClick();
        idle();
        ApplyReleaseFrag f = (ApplyReleaseFrag) top(main);
        click(f, R.id.btn_release);
        assertEquals(main.getString(R.string.text_please_improvedInfo), ShadowToast.getTextOfLatestToast());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(f, R.id.rl_add_image);
        // Choosing the photo option starts ImagePickActivity for a result; the test then answers
        // it by hand.
        dialogItem(main.getString(R.string.text_choose_photo));
        Intent pick = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(ImagePickActivity.class.getName(), pick.getComponent().getClassName());
        // The picked paths come back under "pickImage": two PNG files written by photo().
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage",
                new ArrayList<>(Arrays.asList(photo("a.png"), photo("b.png")))));
        idle();
        ((RadioButton) f.getView().findViewById(R.id.rb_joint_rent)).setChecked(true);
        click(f, R.id.rl_decorate);
        dialogItem("精装");
        // Fields and values are paired by index; this phone number is too short, so the first
        // release is refused.
        int[] ids = {R.id.et_title, R.id.et_room, R.id.et_money, R.id.et_square, R.id.et_no_tier, R.id.et_all_tier, R.id.et_name, R.id.et_phone_num};
        String[] input = {"近地铁主卧合租", "3", "1800", "25", "6", "18", "陈先生", "1390000"};
        for (int i = 0; i < ids.length; i++) text(f, ids[i]).setText(input[i]);
        click(f, R.id.btn_release);
        StandIn.waitFor(() -> "请输入正确的手机号".equals(ShadowToast.getTextOfLatestToast()));
        text(f, R.id.et_phone_num).setText("13900001111");
        click(f, R.id.btn_release);
        // The release pops back to the same list instance, which now holds two rows.
        StandIn.waitFor(() -> top(main) == list && rows(lv) == 2);
        idle();
        assertEquals(main.getString(R.string.text_release_success), ShadowToast.getTextOfLatestToast());
        assertEquals("近地铁主卧合租", text(row(lv, 0), R.id.tv_house_profile).getText().toString());
        // With type=2 the newest listing comes first; its floors join the two floor fields as
        // "6/18".
        JSONObject mine = StandIn.call("service/Rentalhouse/index?type=2&sess_id=" + sess()).getJSONArray("value").getJSONObject(0);
        assertEquals("6/18", mine.getString("floors"));
        assertEquals("精装", mine.getString("decoration"));
        assertEquals(2, mine.getJSONArray("photo").length());
        // The second photo is served as JPEG even though a PNG was picked.
        assertEquals("image/jpeg", new URL(mine.getJSONArray("photo").getString(1)).openConnection().getContentType());
    }

    /** Waits for the new-version alert the home page raises and presses its OK. */
    private void okOnUpdateAlert() throws Exception {
        // The alert can appear after startup, so the test waits until a dialog is showing.
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.text_found_the_new_version), ((TextView) alert.findViewById(R.id.tv_title)).getText().toString());
        alert.findViewById(R.id.tv_ok).performClick();
    }

    private void addAddress(String name, String phone, String address) throws Exception {
        // Goes through post, so a refused address fails the test at once.
        post("main/addrecenter/addAddre", "consigneename", name, "phone", phone, "address", address);
    }

    /** Posts to the server as the app does (form fields), with the user's session. */
    private void post(String path, String... kv) throws Exception {
        // Same form post as in the order tests: sess_id first, then URL-encoded values, and an odd
        // kv length throws.
        StringBuilder body = new StringBuilder("sess_id=" + sess());
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/index.php/app/" + path).openConnection();
        c.setDoOutput(true);
        c.getOutputStream().write(body.toString().getBytes("UTF-8"));
        // Only the first whitespace-free token of the reply is checked for code 200.
        assertTrue(new Scanner(c.getInputStream(), "UTF-8").next().contains("\"code\":200"));
    }

    /** Opens housekeeping from the home grid as the app does and taps the service of the first group. */
    private ServiceActivity housekeeping(String service) throws Exception {
        grid(2);
        // Grid cell 2 starts an activity rather than pushing a page; that intent is consumed here
        // to build ServiceActivity.
        ServiceActivity sa = Robolectric.buildActivity(ServiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ExpandableListView elv = find(top(sa).getView(), ExpandableListView.class);
        // Waits until three groups have loaded and group 0 is expanded, so its children can be
        // searched and tapped.
        StandIn.waitFor(() -> elv.getExpandableListAdapter().getGroupCount() == 3 && elv.isGroupExpanded(0));
        int child = 0;
        while (!((Map<?, ?>) elv.getExpandableListAdapter().getChild(0, child)).get("cate_name").equals(service)) child++;
        // The list click takes a flat position, so the packed child position is converted first.
        elv.performItemClick(null, elv.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, child)), 0);
        idle();
        assertTrue(find(top(sa).getView().findViewById(R.id.topbar), service) != null);
        return sa;
    }

    /** A small picture file, as the gallery would give one. */
    private static String photo(String name) throws Exception {
        // Writes a 40×30 bitmap as PNG into the cache directory; PNG is lossless, so the quality
        // value of 100 has no effect.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private void grid(int position) {
        GridView gv = (GridView) home.getView().findViewById(R.id.gv);
        // The position is passed as both the item position and its id.
        gv.performItemClick(gv.getChildAt(position), position, position);
        idle();
    }

    private static void click(Fragment f, int id) {
        f.getView().findViewById(id).performClick();
        idle();
    }

    /** Picks the express company; until the page's list of them has come, the app answers that there is none. */
    private static void company(Fragment f, String name) throws Exception {
        // Each poll taps the company row again and checks the dialog, because a tap before the
        // list has loaded gets the no-company answer.
        StandIn.waitFor(() -> {
            click(f, R.id.lin_express_company);
            return offers(name);
        });
        dialogItem(name);
    }

    /** Waits for the latest list dialog to offer the item, then taps it. */
    private static void dialogItem(String item) throws Exception {
        StandIn.waitFor(() -> offers(item));
        find(ShadowDialog.getLatestDialog().findViewById(R.id.lin_content), item).performClick();
        idle();
    }

    private static boolean offers(String item) {
        Dialog d = ShadowDialog.getLatestDialog();
        // Needs a latest dialog that is showing, has a content area, and holds a TextView whose
        // text equals the item.
        return d != null && d.isShowing() && d.findViewById(R.id.lin_content) != null && find(d.findViewById(R.id.lin_content), item) != null;
    }

    /** Confirms the time picker at the time it shows. */
    private static void popupOk() {
        // The OK button is found by its text in the latest popup's content.
        find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), "确定").performClick();
        idle();
    }

    private static <T> T find(View root, Class<T> c) {
        // Casting to Object selects the other overload; without it this method would call itself
        // and never end.
        return c.cast(find(root, (Object) c));
    }

    /** The first view under root of the class, or the first TextView with the text. */
    private static View find(View root, Object what) {
        // A Class argument matches by isInstance; anything else matches a TextView whose text is
        // exactly equal. The search runs depth-first, pre-order, starting with root itself.
        if (what instanceof Class ? ((Class<?>) what).isInstance(root) : root instanceof TextView && ((TextView) root).getText().toString().equals(what)) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View v = find(((ViewGroup) root).getChildAt(i), what);
            if (v != null) return v;
        }
        return null;
    }

    /** The view of the order list page of the class. */
    private static View page(Fragment orders, Class<?> c) {
        // Returns null when no child fragment is of class c.
        for (Fragment f : orders.getChildFragmentManager().getFragments()) if (c.isInstance(f)) return f.getView();
        return null;
    }

    private String sess() {
        // Read from the stored user info on every call, so it always gives the current session.
        return PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }

    private static TextView text(Fragment f, int id) {
        return text(f.getView(), id);
    }

    private static TextView text(View v, int id) {
        return (TextView) v.findViewById(id);
    }
}
