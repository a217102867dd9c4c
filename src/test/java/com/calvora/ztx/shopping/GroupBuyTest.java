package com.calvora.ztx.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;

/** J23 group buying: open and not-yet-open groups, details, joining and paying, signing up. */
@RunWith(RobolectricTestRunner.class)
public class GroupBuyTest {
    private String sess;
    private ShopActivity act;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }

    @Test
    public void joinAnOpenGroupFromTheShoppingTabAndPay() throws Exception {
        addAddress();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_shopping_group).performClick();
        View shopping = main.getFragmentByPosition(1).getView();
        StandIn.waitFor(() -> shopping.findViewById(R.id.gv) != null);
        ((GridView) shopping.findViewById(R.id.gv)).performItemClick(null, 3, 3);
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        act = Robolectric.buildActivity(ShopActivity.class, started).setup().get();
        Fragment groups = top();
        groups.getView().findViewById(R.id.tv_open_group).performClick();
        ListView list = list(groups.getView(), 1, 2);
        assertEquals("¥ 108", text(list.getChildAt(0), R.id.tv_new_price));                 // 12 signed up: the 10 tier
        list.performItemClick(list.getChildAt(0), 0, 0);
        View details = opened(GroupPurchaseOpenDetailsFrag.class);
        assertTrue(groups.isHidden());
        StandIn.waitFor(() -> "澳洲西冷牛排团购".equals(text(details, R.id.tv_goods_name)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));                     // the countdown's first tick
        assertTrue(Integer.parseInt(text(details, R.id.tv_time).split(":")[0]) >= 70);       // 72 hours, days included

        details.findViewById(R.id.tv_participate_now).performClick();
        View confirm = opened(GroupConfirmOrderFrag.class);
        assertEquals("¥ 108", text(confirm, R.id.tv_settlement));
        assertEquals("13900000000", text(confirm, R.id.tv_phone_num));
        confirm.findViewById(R.id.tv_confirm).performClick();                              // Alipay answers unpaid
        StandIn.waitFor(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("2", groupOrders("1").getJSONObject(0).getString("status"));

        confirm.findViewById(R.id.lin_delivery).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        View success = opened(BuySuccessFrag.class);
        assertEquals("0", text(success, R.id.tv_integral_num));
        JSONObject order = groupOrders("2").getJSONObject(0);
        assertEquals("3", order.getString("status"));
        assertEquals("108", order.getString("actual_price"));
        assertEquals(0, groupOrders("1").length());
        JSONObject info = StandIn.call("shop/groupbuy/groupInfo?sess_id=" + sess + "&id=1");
        assertEquals("1", info.getString("mystatus"));
        assertEquals(9, info.getInt("actual_number"));

        success.findViewById(R.id.tv_look_order).performClick();
        assertTrue(act.isFinishing());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void signUpForAGroupNotYetOpenAndPayingNeedsAnAddress() throws Exception {
        act = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra(ShopActivity.WHAT_KEY, ShopActivity.WHAT_SHOP_GROUP_PURCHASE)).setup().get();
        Fragment groups = top();
        ListView list = list(groups.getView(), 0, 2);
        list.performItemClick(list.getChildAt(0), 0, 0);
        View details = opened(GroupPurchaseNotDetailsFrag.class);
        StandIn.waitFor(() -> "阳澄湖大闸蟹预订".equals(text(details, R.id.tv_goods_name)));
        assertEquals(act.getString(R.string.text_f_people_sign_up, 23), text(details, R.id.tv_people_sign_up));
        details.findViewById(R.id.tv_sign_up).performClick();
        StandIn.waitFor(() -> top() == groups && act.getString(R.string.text_sign_up_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", groupOrders("1").getJSONObject(0).getString("status"));
        assertEquals(24, StandIn.call("shop/groupbuy/groupInfo?sess_id=" + sess + "&id=3").getInt("register_number"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        View again = opened(GroupPurchaseNotDetailsFrag.class);
        StandIn.waitFor(() -> act.getString(R.string.text_have_sign_up).equals(text(again, R.id.tv_sign_up)));
        assertFalse(again.findViewById(R.id.tv_sign_up).isEnabled());
        again.findViewById(R.id.topbar).findViewWithTag("left").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        groups.getView().findViewById(R.id.tv_open_group).performClick();
        ListView open = list(groups.getView(), 1, 2);
        open.performItemClick(open.getChildAt(1), 1, 1);
        View details2 = opened(GroupPurchaseOpenDetailsFrag.class);
        StandIn.waitFor(() -> "五常稻花香大米团购".equals(text(details2, R.id.tv_goods_name)));
        details2.findViewById(R.id.tv_participate_now).performClick();
        View confirm = opened(GroupConfirmOrderFrag.class);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_def_address).getVisibility());
        confirm.findViewById(R.id.tv_confirm).performClick();
        StandIn.waitFor(() -> ShadowDialog.getLatestDialog() != null && hasText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "请选择收货地址"));
        assertEquals("2", StandIn.call("user/groupbuyorder/index?sess_id=" + sess + "&checked=1").getJSONArray("value").getJSONObject(0).getString("status"));
    }

    /** The list of the group-buy tab (0 not open, 1 open) once it shows rows. */
    private ListView list(View groups, int tab, int rows) throws Exception {
        ViewPager vp = (ViewPager) groups.findViewById(R.id.vp);
        StandIn.waitFor(() -> vp.getCurrentItem() == tab && vp.getChildCount() > tab);
        ArrayList<View> found = new ArrayList<>();
        StandIn.waitFor(() -> {
            found.clear();
            collect(top().getChildFragmentManager().getFragments().get(tab).getView(), ListView.class, found);
            return ((ListView) found.get(0)).getChildCount() >= rows;
        });
        return (ListView) found.get(0);
    }

    private Fragment top() {
        return act.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private View opened(Class<?> type) throws Exception {
        StandIn.waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return top().getView();
    }

    private JSONArray groupOrders(String checked) throws Exception {
        return StandIn.call("user/groupbuyorder/index?sess_id=" + sess + "&checked=" + checked).getJSONArray("value");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean hasText(View v, String text) {
        ArrayList<View> views = new ArrayList<>();
        collect(v, TextView.class, views);
        for (View t : views) if (text.equals(((TextView) t).getText().toString())) return true;
        return false;
    }

    private static void collect(View v, Class<?> type, ArrayList<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }

    private void addAddress() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/index.php/app/main/addrecenter/addAddre").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("sess_id=" + sess + "&consigneename=" + URLEncoder.encode("张三", "UTF-8") + "&phone=13900000000&address="
                    + URLEncoder.encode("阳光花园小区-1栋101", "UTF-8")).getBytes("UTF-8"));
        }
        assertTrue(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next().startsWith("{\"code\":200"));
    }
}
