package com.calvora.ztx.personal_center;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

/** J39 points orders: exchanges show in progress, and done once the shop has sent them. */
@RunWith(RobolectricTestRunner.class)
public class PointsOrdersTest {
    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
    }

    @Test
    public void exchangesShowInProgressThenDone() throws Exception {
        StandIn.newUser();
        String sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/index.php/app/main/addrecenter/addAddre").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("sess_id=" + sess + "&consigneename=Sun&phone=13900000005&address=Home").getBytes("UTF-8"));
        }
        String address = new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("data");
        StandIn.call("shop/ordercenter/addOrder?sess_id=" + sess + "&order_info=" + URLEncoder.encode("{\"address_id\":\"" + address      // 158 points
                + "\",\"shop_list\":[{\"shop_id\":\"4\",\"goods_list\":[{\"goods_id\":\"13\",\"num\":2}]}],\"pay_type\":\"OUTLINEPAY\"}", "UTF-8"));
        String sent = StandIn.call("shop/ordercenter/addintegralorder?sess_id=" + sess + "&id=1&num=1&address_id=" + address).getString("value");
        StandIn.call("shop/ordercenter/addintegralorder?sess_id=" + sess + "&id=2&num=1&address_id=" + address);
        StandIn.call("standin/order/status?sess_id=" + sess + "&table=integral_orders&id=" + sent + "&status=2");

        OwnActivity act = Robolectric.buildActivity(OwnActivity.class, new Intent().putExtra(OwnActivity.WHAT_KEY, OwnActivity.WHAT_OWN_INTEGRAL_ORDER)).setup().get();
        Fragment orders = act.getSupportFragmentManager().findFragmentByTag("frag");
        View spending = list(orders, IntegralSpendingFrag.class), done = list(orders, IntegralCompletedFrag.class);
        assertEquals("抽纸一提", text(spending, R.id.tv_goods_name));
        assertEquals("x1", text(spending, R.id.tv_num));
        assertEquals("100" + act.getString(R.string.text_integral), text(spending, R.id.tv_unit_price));
        assertEquals(View.GONE, spending.findViewById(R.id.tv_order_status).getVisibility());
        assertEquals("不锈钢保温杯", text(done, R.id.tv_goods_name));
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_order_status).getVisibility());
        assertEquals(8, StandIn.call("user/userclub/index?sess_id=" + sess).getInt("my_integral"));
    }

    /** The one row of the tab of type, once loaded. */
    private static View list(Fragment orders, Class<?> type) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        StandIn.waitFor(() -> {
            found.clear();
            for (Fragment f : orders.getChildFragmentManager().getFragments())
                if (f.getClass() == type && f.getView() != null) collect(f.getView(), ListView.class, found);
            return !found.isEmpty() && ((ListView) found.get(0)).getChildCount() == 1;
        });
        return ((ListView) found.get(0)).getChildAt(0);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static void collect(View v, Class<?> type, ArrayList<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}
