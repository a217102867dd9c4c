package com.calvora.ztx.personal_center;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calvora.ztx.StandIn;
import com.calvora.ztx.shopping.BuySuccessFrag;
import com.calvora.ztx.shopping.GroupConfirmOrderFrag;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/** J38 group-buy orders: the tabs, pay an unpaid one, ask a refund, delete once refunded. */
@RunWith(RobolectricTestRunner.class)
public class GroupOrdersTest {
    private String sess;
    private OwnActivity act;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/index.php/app/main/addrecenter/addAddre").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("sess_id=" + sess + "&consigneename=Qian&phone=13900000004&address=Home").getBytes("UTF-8"));
        }
        String address = new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("data");
        String paid = StandIn.call("shop/Groupbuy/register?sess_id=" + sess + "&group_id=2").getString("value");
        StandIn.call("user/groupbuyorder/payGrouporder?sess_id=" + sess + "&order_id=" + paid + "&id=" + address + "&pay_type=OUTLINEPAY");
        StandIn.call("shop/Groupbuy/register?sess_id=" + sess + "&group_id=1");
        StandIn.call("shop/Groupbuy/register?sess_id=" + sess + "&group_id=3");
    }

    @Test
    public void payAnUnpaidGroupOrderAskARefundAndDeleteItOnceRefunded() throws Exception {
        open();
        ListView unpaid = tab(GroupNotPaymentFrag.class, R.string.text_not_payment, 2);
        View signedUp = unpaid.getChildAt(0), toPay = unpaid.getChildAt(1);
        assertEquals("价格:258~198", text(signedUp, R.id.tv_price));
        assertEquals(act.getString(R.string.text_wait_open_group), text(signedUp, R.id.tv_status));
        signedUp.findViewById(R.id.tv_status_action).performClick();                       // signed up: nothing to pay
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OrderFrag.class, top().getClass());
        assertEquals(act.getString(R.string.text_payment), text(toPay, R.id.tv_status_action));
        toPay.findViewById(R.id.tv_status_action).performClick();
        View confirm = opened(GroupConfirmOrderFrag.class);
        assertEquals("澳洲西冷牛排团购", text(confirm, R.id.tv_goods_name));
        confirm.findViewById(R.id.lin_delivery).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        opened(BuySuccessFrag.class);
        assertEquals(2, orders("2").length());
        assertEquals(1, orders("1").length());

        open();
        ListView spending = tab(GroupSpendingFrag.class, R.string.text_spending, 2);
        spending.getChildAt(1).findViewById(R.id.tv_status_action).performClick();        // the rice, paid first
        View refund = opened(ApplyRefundFrag.class);
        refund.findViewById(R.id.rl_plans_change).performClick();
        refund.findViewById(R.id.tv_apply_refund).performClick();
        StandIn.waitFor(() -> top() instanceof OrderFrag && spending.getAdapter().getCount() == 1);
        assertEquals(act.getString(R.string.text_refund_success), ShadowToast.getTextOfLatestToast());
        JSONObject refunding = orders("4").getJSONObject(0);
        assertEquals("6", refunding.getString("status"));
        assertEquals("五常稻花香大米团购", refunding.getString("title"));

        open();
        ListView refunds = tab(GroupRefundSingleFrag.class, R.string.text_refund_single, 1);
        assertEquals(act.getString(R.string.text_refunding), text(refunds.getChildAt(0), R.id.tv_status));
        delete(refunds);
        StandIn.waitFor(() -> "退款完成后才能删除".equals(ShadowToast.getTextOfLatestToast()));
        StandIn.call("standin/order/status?sess_id=" + sess + "&table=group_orders&id=" + refunding.getString("order_id") + "&status=7");
        open();
        ListView refunded = tab(GroupRefundSingleFrag.class, R.string.text_refund_single, 1);
        assertEquals(act.getString(R.string.text_refund_processed), text(refunded.getChildAt(0), R.id.tv_status));
        delete(refunded);
        StandIn.waitFor(() -> refunded.getAdapter().getCount() == 0);
        assertEquals(0, orders("4").length());
    }

    /** Taps the row, which opens its swipe menu, and taps delete. */
    private void delete(ListView list) {
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(list.getChildAt(0), act.getString(R.string.text_delete));
    }

    private void open() {
        act = Robolectric.buildActivity(OwnActivity.class, new Intent().putExtra(OwnActivity.WHAT_KEY, OwnActivity.WHAT_OWN_GROUP_PURCHASE_ORDER)).setup().get();
    }

    /** Switches OrderFrag to the tab labelled label and returns its list once it shows rows. */
    private ListView tab(Class<?> type, int label, int rows) throws Exception {
        Fragment orders = top();
        click(orders.getView(), act.getString(label));
        ArrayList<View> found = new ArrayList<>();
        StandIn.waitFor(() -> {
            found.clear();
            for (Fragment f : orders.getChildFragmentManager().getFragments())
                if (type.isInstance(f) && f.getView() != null) collect(f.getView(), ListView.class, found);
            return !found.isEmpty() && ((ListView) found.get(0)).getChildCount() >= rows;
        });
        return (ListView) found.get(0);
    }

    private JSONArray orders(String checked) throws Exception {
        return StandIn.call("user/groupbuyorder/index?sess_id=" + sess + "&checked=" + checked).getJSONArray("value");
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

    private static void click(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        collect(root, TextView.class, views);
        for (View v : views) if (text.equals(((TextView) v).getText().toString())) { v.performClick(); return; }
        throw new AssertionError("no view with text " + text);
    }

    private static void collect(View v, Class<?> type, ArrayList<View> out) {
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}
