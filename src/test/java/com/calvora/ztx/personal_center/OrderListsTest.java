/*
 * Tests the order lists of the personal centre under Robolectric. Orders are created on the
 * backend through StandIn.call, some are moved to given statuses through standin/order/status, and
 * then OwnActivity is opened on the matching WHAT value so each OrderFrag tab can be checked and
 * used. setUp creates a fresh user and a delivery address whose id every order call uses. The
 * helpers share the act field and the fragment tagged frag, so open must run before tab, opened,
 * top or delete. After each test the Alipay result status is set back to 6001, so a switch to 9000
 * in one test does not carry into the next.
 */
package com.calvora.ztx.personal_center;

import static com.calvora.ztx.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calvora.ztx.StandIn;
import com.calvora.ztx.shopping.BuySuccessFrag;
import com.calvora.ztx.shopping.GroupConfirmOrderFrag;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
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
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Scanner;

/** The order lists of the personal centre: J37 shop and take-out orders, J38 group-buy orders, J39 points orders. */
@RunWith(RobolectricTestRunner.class)
public class OrderListsTest {
    /**
     * Session of the fresh user and the id of the address added in setUp; both go into every order
     * request.
     */
    private String sess, address;
    /**
     * The current OwnActivity, replaced by each call to open; list views taken from an earlier
     * activity are not reloaded by it.
     */
    private OwnActivity act;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
        // Posts the address form straight to the backend; the JSON reply carries the new address
        // id in data.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/index.php/app/main/addrecenter/addAddre").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("sess_id=" + sess + "&consigneename=Zhao&phone=13900000003&address=Home").getBytes("UTF-8"));
        }
        // The \A delimiter makes the Scanner return the whole response body as one token.
        address = new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("data");
    }

    @After
    public void resetAlipay() {
        // Puts PayTask back to 6001 so the next test starts from the same payment outcome.
        PayTask.setResultStatus("6001");
    }

    @Test
    public void shopOrdersRefundAReviewAndPay() throws Exception {
        // Orders are created oldest first and lists show the newest first, so row 0 of a tab is
        // the latest order with that status.
        String unpaid = shopOrder("1", "1", "ALIPAY", "0");
        shopOrder("4", "12", "OUTLINEPAY", "");
        String turnedDown = shopOrder("4", "12", "OUTLINEPAY", "1"); // its refund the shop turned down
        // Sets the order to status 1 with a shop reply, so its row shows the refund-dismissed note
        // followed by that reply.
        StandIn.call("standin/order/status?sess_id=" + sess + "&table=orders&id=" + turnedDown + "&status=1&refund_reply=" + URLEncoder.encode("已发货", "UTF-8"));
        String spending = shopOrder("4", "12", "OUTLINEPAY", "1"), done = shopOrder("1", "2", "OUTLINEPAY", "1");
        shopOrder("2", "5", "ALIPAY", ""); // take-out: not in this list
        // Status 2 moves this order to the completed tab.
        StandIn.call("standin/order/status?sess_id=" + sess + "&table=orders&id=" + done + "&status=2");
        open(OwnActivity.WHAT_OWN_SHOPPING_ORDER);

        ListView spendingList = tab(ShoppingSpendingFrag.class, R.string.text_spending, 2);
        // On a spending row, tv_payments opens the refund form.
        spendingList.getChildAt(0).findViewById(R.id.tv_payments).performClick();
        View refund = opened(ApplyRefundFrag.class);
        refund.findViewById(R.id.tv_apply_refund).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Applying without a chosen reason is refused with a toast.
        assertEquals(act.getString(R.string.text_please_select_a_refund_reason), ShadowToast.getTextOfLatestToast());
        refund.findViewById(R.id.rl_bought_wrong).performClick();
        ((EditText) refund.findViewById(R.id.et_reason)).setText("too many");
        refund.findViewById(R.id.tv_apply_refund).performClick();
        String dismissed = act.getString(R.string.text_refund_dismissed) + ": 已发货";
        // The refunded order leaves the spending tab, so row 0 now holds the turned-down order,
        // showing the dismissed note and its reply.
        StandIn.waitFor(() -> top() instanceof OrderFrag && dismissed.equals(text(spendingList.getChildAt(0), R.id.tv_order_info)));
        assertEquals("", text(spendingList.getChildAt(1), R.id.tv_order_info)); // the row that showed the turned-down refund
        assertEquals(act.getString(R.string.text_refund_success), ShadowToast.getTextOfLatestToast());
        // Querying order_status 3 returns the refunded order, whose own order_status is now 4.
        JSONObject refunding = shopOrders("3").getJSONObject(0);
        assertEquals(spending, refunding.getString("order_id"));
        assertEquals("4", refunding.getString("order_status"));
        // The chosen reason label and the typed text are joined with a comma into refund_apply.
        assertEquals("买错了,too many", refunding.getString("refund_apply"));
        open(OwnActivity.WHAT_OWN_SHOPPING_ORDER); // the tabs load when opened
        ListView refundList = tab(ShoppingRefundSingleFrag.class, R.string.text_refund_single, 1);
        // On refund rows the status is shown on the first goods line, not on the order row.
        assertEquals(act.getString(R.string.text_refunding1), text(goods(refundList.getChildAt(0)), R.id.tv_status));

        ListView doneList = tab(ShoppingCompletedFrag.class, R.string.text_has_been_completed, 1);
        View line = goods(doneList.getChildAt(0));
        assertEquals(act.getString(R.string.text_wait_comment), text(line, R.id.tv_status));
        line.findViewById(R.id.tv_status_action).performClick();
        View review = opened(ReviewGoodsFrag.class);
        review.findViewById(R.id.tv_comment).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.text_say_something), ShadowToast.getTextOfLatestToast());
        review.findViewById(R.id.rl_temp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The review's image dialog opens the picker through its choose-photo entry, found by
        // text.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), act.getString(R.string.text_choose_photo));
        Intent pick = shadowOf(act).getNextStartedActivityForResult().intent;
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "kiwi.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ArrayList<String> picked = new ArrayList<>();
        picked.add(png.getAbsolutePath());
        // Returns one real PNG path as the picker's pickImage result, attaching one image to the
        // review.
        shadowOf(act).receiveResult(pick, Activity.RESULT_OK, new Intent().putStringArrayListExtra("pickImage", picked));
        // Opening the picker again lets the next assertion read how many more images it allows.
        review.findViewById(R.id.rl_temp).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), act.getString(R.string.text_choose_photo));
        assertEquals(4, shadowOf(act).getNextStartedActivityForResult().intent.getIntExtra("max_select", 0)); // one of five attached
        ((RatingBar) review.findViewById(R.id.rating)).setRating(4);
        ((EditText) review.findViewById(R.id.et_review)).setText("Sweet kiwis");
        review.findViewById(R.id.tv_comment).performClick();
        // After the review is sent the screen returns to OrderFrag, and the same goods line now
        // shows as reviewed.
        StandIn.waitFor(() -> top() instanceof OrderFrag && act.getString(R.string.text_have_comment).equals(text(goods(doneList.getChildAt(0)), R.id.tv_status)));
        // Reads the review back from the comment list of shop 1, goods 2, the goods of the
        // completed order.
        JSONObject comment = StandIn.call("shop/ShopComment/index?sess_id=" + sess + "&shop_id=1&goods_id=2").getJSONArray("ret").getJSONObject(0);
        assertEquals("Sweet kiwis", comment.getString("content"));
        assertEquals(4, comment.getInt("score"));
        assertEquals(1, comment.getJSONArray("images").length());
        assertEquals(1, shopOrders("2").getJSONObject(0).getJSONArray("goods_list").getJSONObject(0).getInt("is_comment"));

        ListView unpaidList = tab(ShoppingNotPaymentFrag.class, R.string.text_not_payment, 1);
        // Only one order is unpaid; the take-out order is kept out of this list.
        assertEquals(1, unpaidList.getAdapter().getCount());
        assertEquals("¥ 69.9", text(unpaidList.getChildAt(0), R.id.tv_price));
        unpaidList.getChildAt(0).findViewById(R.id.tv_payments).performClick();
        // With PayTask at 6001 the payment ends with a cancel toast, and the order stays unpaid,
        // as the next check shows.
        StandIn.waitFor(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(unpaid, shopOrders("0").getJSONObject(0).getString("order_id"));
        // At 9000 the next payment succeeds and opens BuySuccessFrag.
        PayTask.setResultStatus("9000");
        unpaidList.getChildAt(0).findViewById(R.id.tv_payments).performClick();
        StandIn.waitFor(() -> top() instanceof BuySuccessFrag && top().getView() != null);
        assertEquals("69", text(top().getView(), R.id.tv_integral_num));
    }

    @Test
    public void takeOutOrdersHaveTheirOwnList() throws Exception {
        shopOrder("3", "10", "ALIPAY", "");
        open(OwnActivity.WHAT_OWN_TAKE_OUT_ORDER);
        ListView unpaidList = tab(ShoppingNotPaymentFrag.class, R.string.text_not_payment, 1);
        assertEquals("¥ 18", text(unpaidList.getChildAt(0), R.id.tv_price)); // 16 and 2 for delivery
        assertEquals("麻婆豆腐", text(goods(unpaidList.getChildAt(0)), R.id.tv_goods_name));
        // The take-out order does not appear in the shop list queried with status 0.
        assertEquals(0, shopOrders("0").length());
    }

    @Test
    public void payAnUnpaidGroupOrderAskARefundAndDeleteItOnceRefunded() throws Exception {
        // register signs the user up for a group buy and returns the new order id in value.
        String paid = StandIn.call("shop/Groupbuy/register?sess_id=" + sess + "&group_id=2").getString("value");
        // This order is paid straight away, so the unpaid tab shows only the other three sign-ups.
        StandIn.call("user/groupbuyorder/payGrouporder?sess_id=" + sess + "&order_id=" + paid + "&id=" + address + "&pay_type=OUTLINEPAY");
        String timedOut = StandIn.call("shop/Groupbuy/register?sess_id=" + sess + "&group_id=4").getString("value");
        StandIn.call("standin/order/status?sess_id=" + sess + "&table=group_orders&id=" + timedOut + "&status=0"); // the group did not open in time
        StandIn.call("shop/Groupbuy/register?sess_id=" + sess + "&group_id=1");
        StandIn.call("shop/Groupbuy/register?sess_id=" + sess + "&group_id=3");
        open(OwnActivity.WHAT_OWN_GROUP_PURCHASE_ORDER);
        // Waits for two rows only, because the third, timed-out row is off screen until the list
        // is scrolled.
        ListView unpaid = tab(GroupNotPaymentFrag.class, R.string.text_not_payment, 2);
        View signedUp = unpaid.getChildAt(0), toPay = unpaid.getChildAt(1);
        assertEquals("价格:258~198", text(signedUp, R.id.tv_price));
        assertEquals(act.getString(R.string.text_wait_open_group), text(signedUp, R.id.tv_status));
        // A row still waiting for the group to open has no payment step, so the click leaves
        // OrderFrag on top.
        signedUp.findViewById(R.id.tv_status_action).performClick(); // signed up: nothing to pay
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(OrderFrag.class, top().getClass());
        unpaid.scrollListBy(signedUp.getHeight() + 1); // the timed-out sign-up scrolls in, on the view that showed the first row
        View expired = unpaid.getChildAt(unpaid.getChildCount() - 1);
        assertEquals(act.getString(R.string.text_out_of_date), text(expired, R.id.tv_status_action));
        assertEquals("", text(expired, R.id.tv_status));
        assertEquals(act.getString(R.string.text_payment), text(toPay, R.id.tv_status_action));
        toPay.findViewById(R.id.tv_status_action).performClick();
        View confirm = opened(GroupConfirmOrderFrag.class);
        assertEquals("澳洲西冷牛排团购", text(confirm, R.id.tv_goods_name));
        // Picks delivery on the confirm page before confirming the payment.
        confirm.findViewById(R.id.lin_delivery).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        opened(BuySuccessFrag.class);
        // After this payment, the checked=2 and the checked=1 queries each return two orders.
        assertEquals(2, groupOrders("2").length());
        assertEquals(2, groupOrders("1").length());

        open(OwnActivity.WHAT_OWN_GROUP_PURCHASE_ORDER);
        ListView spending = tab(GroupSpendingFrag.class, R.string.text_spending, 2);
        spending.getChildAt(1).findViewById(R.id.tv_status_action).performClick(); // the rice, paid first
        View refund = opened(ApplyRefundFrag.class);
        refund.findViewById(R.id.rl_plans_change).performClick();
        refund.findViewById(R.id.tv_apply_refund).performClick();
        // The refunded order leaves the spending tab, so one row remains.
        StandIn.waitFor(() -> top() instanceof OrderFrag && spending.getAdapter().getCount() == 1);
        assertEquals(act.getString(R.string.text_refund_success), ShadowToast.getTextOfLatestToast());
        JSONObject refunding = groupOrders("4").getJSONObject(0);
        // Status 6 marks the group order as refunding; the row shown is the rice, paid first.
        assertEquals("6", refunding.getString("status"));
        assertEquals("五常稻花香大米团购", refunding.getString("title"));

        open(OwnActivity.WHAT_OWN_GROUP_PURCHASE_ORDER);
        ListView refunds = tab(GroupRefundSingleFrag.class, R.string.text_refund_single, 1);
        assertEquals(act.getString(R.string.text_refunding), text(refunds.getChildAt(0), R.id.tv_status));
        delete(refunds);
        // Deleting is refused with a toast while the refund is still in progress.
        StandIn.waitFor(() -> "退款完成后才能删除".equals(ShadowToast.getTextOfLatestToast()));
        // Sets status 7 directly, after which the row shows refund processed and can be deleted.
        StandIn.call("standin/order/status?sess_id=" + sess + "&table=group_orders&id=" + refunding.getString("order_id") + "&status=7");
        // A new activity is opened because the tabs load their rows only when opened.
        open(OwnActivity.WHAT_OWN_GROUP_PURCHASE_ORDER);
        ListView refunded = tab(GroupRefundSingleFrag.class, R.string.text_refund_single, 1);
        assertEquals(act.getString(R.string.text_refund_processed), text(refunded.getChildAt(0), R.id.tv_status));
        delete(refunded);
        StandIn.waitFor(() -> refunded.getAdapter().getCount() == 0);
        assertEquals(0, groupOrders("4").length());
    }

    @Test
    public void pointsExchangesShowInProgressThenDone() throws Exception {
        for (int i = 0; i < 2; i++) shopOrder("4", "13", "OUTLINEPAY", ""); // 158 points
        // Each exchange of item 1 costs 50 points, which the row shows as its unit price.
        String sent = StandIn.call("shop/ordercenter/addintegralorder?sess_id=" + sess + "&id=1&num=1&address_id=" + address).getString("value");
        StandIn.call("shop/ordercenter/addintegralorder?sess_id=" + sess + "&id=1&num=1&address_id=" + address);
        // Status 2 moves the first exchange to the completed tab, and the second stays in
        // spending.
        StandIn.call("standin/order/status?sess_id=" + sess + "&table=integral_orders&id=" + sent + "&status=2");
        open(OwnActivity.WHAT_OWN_INTEGRAL_ORDER);
        View spending = tab(IntegralSpendingFrag.class, R.string.text_spending, 1).getChildAt(0);
        assertEquals("不锈钢保温杯", text(spending, R.id.tv_goods_name));
        assertEquals("x1", text(spending, R.id.tv_num));
        assertEquals("50" + act.getString(R.string.text_integral), text(spending, R.id.tv_unit_price));
        // The order-status label is hidden on in-progress rows and shown on completed ones.
        assertEquals(View.GONE, spending.findViewById(R.id.tv_order_status).getVisibility());
        View done = tab(IntegralCompletedFrag.class, R.string.text_has_been_completed, 1).getChildAt(0);
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_order_status).getVisibility());
        // Two exchanges at 50 points each use 100 of the 158 earned, which leaves 58.
        assertEquals(58, StandIn.call("user/userclub/index?sess_id=" + sess).getInt("my_integral"));
    }

    /** Places an order for one of the goods as the confirm page does; returns its id, the newest in the list of status. */
    private String shopOrder(String shop, String goods, String pay, String status) throws Exception {
        // order_info is a JSON string with one shop and one goods line of quantity 1, URL-encoded
        // into the query.
        StandIn.call("shop/ordercenter/addOrder?sess_id=" + sess + "&order_info=" + URLEncoder.encode("{\"address_id\":\"" + address + "\",\"shop_list\":[{\"shop_id\":\""
                + shop + "\",\"goods_list\":[{\"goods_id\":\"" + goods + "\",\"num\":1}]}],\"pay_type\":\"" + pay + "\"}", "UTF-8"));
        // An empty status skips the lookup and returns an empty string; otherwise the first entry
        // in that status list, the newest, is returned.
        return status.isEmpty() ? "" : shopOrders(status).getJSONObject(0).getString("order_id");
    }

    private JSONArray shopOrders(String status) throws Exception {
        return StandIn.call("user/Myorder/index?sess_id=" + sess + "&order_status=" + status).getJSONArray("order_info");
    }

    /**
     * checked chooses which group-order list is returned; in this file, 4 is the list that holds
     * the refunding order.
     */
    private JSONArray groupOrders(String checked) throws Exception {
        return StandIn.call("user/groupbuyorder/index?sess_id=" + sess + "&checked=" + checked).getJSONArray("value");
    }

    private void open(String what) {
        // Building a new activity reloads every tab, so tests reopen it whenever they need lists
        // refreshed after a backend change.
        act = Robolectric.buildActivity(OwnActivity.class, new Intent().putExtra(OwnActivity.WHAT_KEY, what)).setup().get();
    }

    /** Switches OrderFrag to the tab labelled label and returns its list once it shows rows. */
    private ListView tab(Class<?> type, int label, int rows) throws Exception {
        Fragment orders = top();
        // The tab is chosen by clicking the TextView whose text equals the label string.
        click(orders.getView(), act.getString(label));
        ArrayList<View> found = new ArrayList<>();
        // The list is cleared on each poll so views found on an earlier try do not linger; rows
        // counts laid-out children, not adapter items.
        StandIn.waitFor(() -> {
            found.clear();
            for (Fragment f : orders.getChildFragmentManager().getFragments())
                if (f.getClass() == type && f.getView() != null) collect(f.getView(), ListView.class, found);
            return !found.isEmpty() && ((ListView) found.get(0)).getChildCount() >= rows;
        });
        // Returns the first ListView found inside a child fragment of the given class.
        return (ListView) found.get(0);
    }

    /** Taps the row, which opens its swipe menu, and taps delete. */
    private void delete(ListView list) {
        // The row click opens its swipe menu, and delete is then found by its text inside that
        // same row.
        list.performItemClick(list.getChildAt(0), 0, 0);
        click(list.getChildAt(0), act.getString(R.string.text_delete));
    }

    private Fragment top() {
        // The fragment tagged frag in the current activity is the screen on top.
        return act.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private View opened(Class<?> type) throws Exception {
        // Waits until a fragment of the expected class is on top and has built its view.
        StandIn.waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return top().getView();
    }

    /** The first goods line of an order row. */
    private static View goods(View row) {
        return ((ListView) row.findViewById(R.id.lv)).getChildAt(0);
    }

    private static void click(View root, String text) {
        ArrayList<View> views = new ArrayList<>();
        collect(root, TextView.class, views);
        // Clicks the first TextView, in depth-first order, whose text equals the given text; the
        // test fails if none matches.
        for (View v : views) if (text.equals(((TextView) v).getText().toString())) { v.performClick(); return; }
        throw new AssertionError("no view with text " + text);
    }

    private static void collect(View v, Class<?> type, ArrayList<View> out) {
        // Depth-first walk that adds every view of the given type, the root included.
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}
