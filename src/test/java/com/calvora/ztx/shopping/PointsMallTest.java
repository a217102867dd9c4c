package com.calvora.ztx.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/** J24 points mall: list, details, quantity, confirm with the default address, exchange; points are taken by the server. */
@RunWith(RobolectricTestRunner.class)
public class PointsMallTest {
    private String sess;
    private ShopActivity act;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }

    @Test
    public void exchangeTakesThePointsAndRefusesWhenTooFewAreLeft() throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/index.php/app/main/addrecenter/addAddre").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("sess_id=" + sess + "&consigneename=" + URLEncoder.encode("王五", "UTF-8") + "&phone=13900000002&address="
                    + URLEncoder.encode("阳光花园小区-3栋303", "UTF-8")).getBytes("UTF-8"));
        }
        String address = new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("data");
        StandIn.call("shop/ordercenter/addOrder?sess_id=" + sess + "&order_info=" + URLEncoder.encode("{\"address_id\":\"" + address      // 98 points
                + "\",\"shop_list\":[{\"shop_id\":\"4\",\"goods_list\":[{\"goods_id\":\"12\",\"num\":2}]}],\"pay_type\":\"OUTLINEPAY\"}", "UTF-8"));

        act = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra(ShopActivity.WHAT_KEY, ShopActivity.WHAT_SHOP_INTEGRAL_MALL)).setup().get();
        ListView list = list(top().getView());
        StandIn.waitFor(() -> list.getChildCount() == 3);
        assertEquals("不锈钢保温杯", text(list.getChildAt(0), R.id.tv_goods_name));
        assertEquals("50", text(list.getChildAt(0), R.id.tv_new_price));
        assertEquals(act.getString(R.string.text_f_people_exchange, "10"), text(list.getChildAt(0), R.id.tv_payments));
        list.performItemClick(list.getChildAt(0), 0, 0);
        View details = opened(IntegralDetailsFrag.class);
        StandIn.waitFor(() -> "50积分".equals(text(details, R.id.tv_integral)));
        assertEquals(act.getString(R.string.text_f_pieces_of_inventory, "20"), text(details, R.id.tv_inventory));

        details.findViewById(R.id.tv_exchange).performClick();                             // 1; at most 2; at least 1
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        dialog.findViewById(R.id.tv_ic_plus).performClick();
        dialog.findViewById(R.id.tv_ic_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.text_has_reached_the_biggest_purchases), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) dialog.findViewById(R.id.tv_ic_minus).performClick();
        dialog.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.text_at_least_one_of_choose_and_buy), ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.tv_exchange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        View confirm = opened(ConfirmIntegralOrderFrag.class);
        assertEquals("13900000002", text(confirm, R.id.tv_phone_num));
        assertEquals("50 积分", text(confirm, R.id.tv_settlement));
        confirm.findViewById(R.id.tv_confirm).performClick();
        View success = opened(IntegralExchangeSuccessFrag.class);
        assertEquals(act.getString(R.string.text_f_exchange_success, "不锈钢保温杯"), text(success, R.id.tv_exchange));
        assertEquals(48, StandIn.call("user/userclub/index?sess_id=" + sess).getInt("my_integral"));
        assertEquals(19, StandIn.call("shop/IntegralShop/detail?sess_id=" + sess + "&id=1").getInt("reserve"));
        JSONObject order = StandIn.call("user/Myorder/integral?sess_id=" + sess + "&order_status=1").getJSONArray("value").getJSONObject(0);
        assertEquals(50, order.getInt("total_integral"));

        act.onBackPressed();                                                                // back to the confirm page, once more: too few points
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfirmIntegralOrderFrag.class, top().getClass());
        confirm.findViewById(R.id.tv_confirm).performClick();
        StandIn.waitFor(() -> hasText(ShadowDialog.getLatestDialog(), "积分不足，当前积分48"));
        assertEquals(48, StandIn.call("user/userclub/index?sess_id=" + sess).getInt("my_integral"));
        assertEquals(1, StandIn.call("user/Myorder/integral?sess_id=" + sess + "&order_status=1").getJSONArray("value").length());
    }

    private ListView list(View root) {
        ArrayList<View> found = new ArrayList<>();
        collect(root, ListView.class, found);
        return (ListView) found.get(0);
    }

    private Fragment top() {
        return act.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private View opened(Class<?> type) throws Exception {
        StandIn.waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return top().getView();
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static boolean hasText(Dialog d, String text) {
        ArrayList<View> views = new ArrayList<>();
        if (d != null) collect(d.getWindow().getDecorView(), TextView.class, views);
        for (View t : views) if (text.equals(((TextView) t).getText().toString())) return true;
        return false;
    }

    private static void collect(View v, Class<?> type, ArrayList<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}
