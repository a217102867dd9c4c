/*
 * Runs shopping-tab order flows end to end under Robolectric: a cart edited and submitted, a
 * confirm page paid by Alipay and by cash on delivery, and points taken off a total. It also
 * covers group buys joined and signed up for, and a points-mall exchange. Each test gets a fresh
 * user and session id in setUp and puts data in place through StandIn.call or the address and
 * order helpers. It then drives ShopActivity screens through their views and checks the server's
 * state through the same endpoints. The helpers share sess, sent with every request, and act,
 * which top and opened read to find the fragment tagged frag. The @After hook resets PayTask's
 * result status after every test.
 */
package com.calvora.ztx.shopping;

import static com.calvora.ztx.StandIn.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calvora.ztx.StandIn;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.personal_center.MyAddressFrag;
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

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

/** Orders placed from the shopping tab: J21 cart, J22 confirm and pay, J23 group buying, J24 points mall. */
@RunWith(RobolectricTestRunner.class)
public class ShoppingOrdersTest {
    /**
     * Session id of the user made in setUp; every request in this class passes it as sess_id.
     */
    private String sess;
    /**
     * The ShopActivity under test, set by open or directly in the group-join test; top and opened
     * only work after one of those has set it.
     */
    private ShopActivity act;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        // Read after newUser, so the session belongs to the user just made.
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }

    @After
    public void resetAlipay() {
        // Runs after every test and puts PayTask's result status back to 6001.
        PayTask.setResultStatus("6001");
    }

    @Test
    public void cartChangesCountsDeletesAndTakesAShopOnToTheOrder() throws Exception {
        // Adds goods 5, 1 and 2; openCart(2) then expects them split over two shops.
        for (String goods : new String[]{"5", "1", "2"}) StandIn.call("shop/ShopCart/add?sess_id=" + sess + "&goods_id=" + goods);
        ExpandableListView lv = openCart(2);
        // Submit starts disabled because nothing is ticked yet.
        View submit = top().getView().findViewById(R.id.tv_submit);
        assertFalse(submit.isEnabled());
        // The test expects the child views in this order: the first shop's header, its one goods,
        // the second shop's header, then that shop's two goods at 3 and 4.
        assertEquals("邻家小厨", text(lv.getChildAt(0), R.id.tv_shop_name));
        assertEquals("智利车厘子", text(lv.getChildAt(3), R.id.tv_goods_name));
        // Plus raises this row's count from 1 to 2.
        lv.getChildAt(3).findViewById(R.id.tv_ic_plus).performClick();
        assertEquals("2", text(lv.getChildAt(3), R.id.tv_count));
        lv.getChildAt(3).findViewById(R.id.tv_ic_choose).performClick(); // one goods of 鲜果坊 ticked
        lv.getChildAt(0).findViewById(R.id.tv_ic_choose).performClick(); // 邻家小厨 ticked and unticked
        lv.getChildAt(0).findViewById(R.id.tv_ic_choose).performClick();
        // One ticked goods is enough to enable submit.
        assertTrue(submit.isEnabled());
        // Select-all is pressed before the delete; the reload after the delete is expected to
        // clear it again.
        top().getView().findViewById(R.id.tv_ic_all).performClick();
        lv.getChildAt(1).findViewById(R.id.tv_ic_minus).performClick(); // 红烧肉 at 1: asks, then deletes
        // On this dialog tv_cancel is the button that goes ahead with the delete, as the wait
        // below for a single shop shows.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        // After the delete one shop is left, so its header and two goods make three child views.
        StandIn.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 1 && lv.getChildCount() == 3);
        assertFalse(submit.isEnabled()); // the reload clears every tick
        // The select-all icon is back to the hollow circle, the unticked state.
        assertEquals(act.getString(R.string.text_ic_hollow_circle), text(top().getView(), R.id.tv_ic_all));
        // The server cart agrees: one shop with two goods left.
        JSONArray cart = StandIn.call("shop/ShopCart/index?sess_id=" + sess).getJSONArray("value");
        assertEquals(1, cart.length());
        assertEquals(2, cart.getJSONObject(0).getJSONArray("goods_list").length());

        // With one shop left, child 0 is its header and child 1 its first goods.
        lv.getChildAt(1).findViewById(R.id.tv_ic_plus).performClick();
        // Ticking the shop header ticks both its goods, which gives the total checked next.
        lv.getChildAt(0).findViewById(R.id.tv_ic_choose).performClick();
        assertEquals("169.70", text(top().getView(), R.id.tv_current_price)); // 2 x 69.90 + 29.90
        submit.performClick();
        // Submit hands the ticked goods to ConfirmOrderFrag, which must show the same total.
        View confirm = opened(ConfirmOrderFrag.class);
        assertEquals("169.70", text(confirm, R.id.tv_current_price));
        // The confirm list has one row per shop, and each row holds its own goods list; row 0's
        // first goods must show x2.
        ListView goods = (ListView) ((ListView) confirm.findViewById(R.id.lv)).getAdapter().getView(0, null, null).findViewById(R.id.lv);
        assertEquals("x2", text(goods.getAdapter().getView(0, null, null), R.id.tv_num));
    }

    @Test
    public void orderPaidByAlipayStaysUnpaidAndCashOnDeliverySucceeds() throws Exception {
        // One goods in the cart; the later totals show it costs 69.90, since 69.90 minus the 10
        // bonus is 59.90.
        StandIn.call("shop/ShopCart/add?sess_id=" + sess + "&goods_id=1");
        View confirm = confirmCart();
        confirm.findViewById(R.id.tv_confirm).performClick(); // no address yet
        // Runs pending main-looper work so the toast exists before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.text_incomplete_information), ShadowToast.getTextOfLatestToast());
        // The address is added only now, after the no-address case, through the same POST the
        // address screen sends.
        address();
        confirm.findViewById(R.id.tv_def_address).performClick();
        // Tapping the address opens MyAddressFrag; choosing its single entry returns to the
        // confirm page with the phone number filled in.
        AdapterView<?> addresses = (AdapterView<?>) opened(MyAddressFrag.class).findViewById(R.id.lv);
        StandIn.waitFor(() -> addresses.getCount() == 1);
        addresses.performItemClick(null, 0, 0);
        StandIn.waitFor(() -> top().getView() == confirm && "13900000000".equals(text(confirm, R.id.tv_phone_num)));

        confirm.findViewById(R.id.lin_red_picket).performClick(); // not use, 10, 5
        // The bonus choices are in a popup window; position 1 is the 10 bonus, so 69.90 drops to
        // 59.90.
        ListView bonuses = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        bonuses.performItemClick(null, 1, 1);
        assertEquals("59.90", text(confirm, R.id.tv_current_price));
        // WeChat pay only answers with a toast, and no payment is made.
        confirm.findViewById(R.id.lin_wechat).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("暂不支持微信支付"));
        confirm.findViewById(R.id.lin_alipay).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        // Alipay reports a cancelled payment, so the order is placed but left unpaid.
        StandIn.waitFor(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()));
        // The order is listed under order_status 0 with 59.90 to pay, and placing it emptied the
        // cart.
        assertEquals(59.9, orders("0").getJSONObject(0).getDouble("need_to_paid"), 0.001);
        assertEquals(0, StandIn.call("shop/ShopCart/index?sess_id=" + sess).getJSONArray("value").length());
        // back, then "continue payment": the order placed is paid again, no second one is placed
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // Cleared so the wait below only sees a toast from the second payment attempt.
        ShadowToast.reset();
        // Back raises a dialog, and its tv_ok is the continue-payment choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_ok).performClick();
        StandIn.waitFor(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()));
        // Still one unpaid order, so paying again reused the order already placed.
        assertEquals(1, orders("0").length());

        confirm.findViewById(R.id.lin_delivery).performClick();
        // Cash on delivery adds an order under status 1, while the unpaid Alipay order stays under
        // status 0; the success page shows 69 points for 69.90.
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals("69", text(opened(BuySuccessFrag.class), R.id.tv_integral_num));
        assertEquals(1, orders("1").length());
        assertEquals(1, orders("0").length());
        // The points balance is 69, as the success page showed.
        assertEquals(69, StandIn.call("user/userclub/index?sess_id=" + sess).getInt("my_integral"));
        JSONArray packets = StandIn.call("user/userclub/bonusIndex?sess_id=" + sess).getJSONArray("value");
        // The first bonus in the user's list is marked used (status 1) and the second is not.
        assertEquals("1", packets.getJSONObject(0).getString("status"));
        assertEquals("0", packets.getJSONObject(1).getString("status"));
        // Back is sent as a full down and up pair; it leaves the success page for the confirm page
        // beneath it.
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfirmOrderFrag.class, top().getClass());
    }

    @Test
    public void pointsSwitchTakesThePointsOffTheTotal() throws Exception {
        // A cash-on-delivery order of goods 12 from shop 4 is placed first, only to give the user
        // 49 points.
        order(address(), "4", "12", 1); // 49 points
        StandIn.call("shop/ShopCart/add?sess_id=" + sess + "&goods_id=15");
        View confirm = confirmCart();
        // 7.50 before points; switching them on takes off 0.49, so the 49 points are worth 0.49
        // here.
        assertEquals("7.50", text(confirm, R.id.tv_current_price));
        confirm.findViewById(R.id.switch_view).performClick();
        assertEquals("7.01", text(confirm, R.id.tv_current_price));
        confirm.findViewById(R.id.lin_delivery).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        opened(BuySuccessFrag.class);
        // 49 points spent and 7 earned from this order leave a balance of 7.
        assertEquals(7, StandIn.call("user/userclub/index?sess_id=" + sess).getInt("my_integral"));
        assertEquals(7.01, orders("1").getJSONObject(0).getDouble("need_to_paid"), 0.001);
    }

    @Test
    public void joinAnOpenGroupFromTheShoppingTabAndPay() throws Exception {
        // The address exists before the confirm page opens, so the page shows its phone number
        // without a pick.
        address();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.lin_shopping_group).performClick();
        // Position 1 of MainActivity's fragments is the shopping tab.
        View shopping = main.getFragmentByPosition(1).getView();
        // The grid only appears once the shopping home has loaded.
        StandIn.waitFor(() -> shopping.findViewById(R.id.gv) != null);
        ((GridView) shopping.findViewById(R.id.gv)).performItemClick(null, 3, 3);
        // Grid position 3 starts ShopActivity for a result; the same intent builds the activity
        // and later carries the result back.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        act = Robolectric.buildActivity(ShopActivity.class, started).setup().get();
        Fragment groups = top();
        // tv_open_group switches to tab 1, the groups already open.
        groups.getView().findViewById(R.id.tv_open_group).performClick();
        ListView list = groupList(groups, 1);
        assertEquals("¥ 108", text(list.getChildAt(0), R.id.tv_new_price)); // 12 signed up: the 10 tier
        list.performItemClick(list.getChildAt(0), 0, 0);
        View details = opened(GroupPurchaseOpenDetailsFrag.class);
        // The details page is added over the group list, which is hidden and not removed.
        assertTrue(groups.isHidden());
        StandIn.waitFor(() -> "澳洲西冷牛排团购".equals(text(details, R.id.tv_goods_name)));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the countdown's first tick
        // The countdown's first field is hours with days folded in, so a 72-hour group still shows
        // at least 70 after a second.
        assertTrue(Integer.parseInt(text(details, R.id.tv_time).split(":")[0]) >= 70); // 72 hours, days included

        details.findViewById(R.id.tv_participate_now).performClick();
        View confirm = opened(GroupConfirmOrderFrag.class);
        assertEquals("¥ 108", text(confirm, R.id.tv_settlement));
        assertEquals("13900000000", text(confirm, R.id.tv_phone_num));
        confirm.findViewById(R.id.tv_confirm).performClick(); // Alipay answers unpaid
        StandIn.waitFor(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()));
        // While unpaid, the group order is listed under checked 1 with status 2.
        assertEquals("2", groupOrders("1").getJSONObject(0).getString("status"));
        confirm.findViewById(R.id.lin_delivery).performClick();
        // Cash on delivery moves the order to checked 2 with status 3 and price 108; the success
        // page shows 0 points for a group buy.
        confirm.findViewById(R.id.tv_confirm).performClick();
        View success = opened(BuySuccessFrag.class);
        assertEquals("0", text(success, R.id.tv_integral_num));
        JSONObject order = groupOrders("2").getJSONObject(0);
        assertEquals("3", order.getString("status"));
        assertEquals("108", order.getString("actual_price"));
        // Joining raises the group's actual_number, which must now be 9.
        assertEquals(9, StandIn.call("shop/groupbuy/groupInfo?sess_id=" + sess + "&id=1").getInt("actual_number"));
        // Look-order finishes ShopActivity; the result sent back to MainActivity must switch its
        // pager to page 3.
        success.findViewById(R.id.tv_look_order).performClick();
        assertTrue(act.isFinishing());
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, null);
        assertEquals(3, ((ViewPager) main.findViewById(R.id.vp)).getCurrentItem());
    }

    @Test
    public void signUpForAGroupNotYetOpenAndPayingNeedsAnAddress() throws Exception {
        // Tab 0 of the group list holds the groups not yet open.
        open(ShopActivity.WHAT_SHOP_GROUP_PURCHASE);
        Fragment groups = top();
        ListView list = groupList(groups, 0);
        list.performItemClick(list.getChildAt(0), 0, 0);
        View details = opened(GroupPurchaseNotDetailsFrag.class);
        StandIn.waitFor(() -> "阳澄湖大闸蟹预订".equals(text(details, R.id.tv_goods_name)));
        // 23 people signed up before; the sign-up below makes it 24.
        assertEquals(act.getString(R.string.text_f_people_sign_up, 23), text(details, R.id.tv_people_sign_up));
        details.findViewById(R.id.tv_sign_up).performClick();
        // Signing up returns to the group list with a success toast.
        StandIn.waitFor(() -> top() == groups && act.getString(R.string.text_sign_up_success).equals(ShadowToast.getTextOfLatestToast()));
        // A sign-up is recorded as a group order with status 1.
        assertEquals("1", groupOrders("1").getJSONObject(0).getString("status"));
        assertEquals(24, StandIn.call("shop/groupbuy/groupInfo?sess_id=" + sess + "&id=3").getInt("register_number"));
        list.performItemClick(list.getChildAt(0), 0, 0);
        View again = opened(GroupPurchaseNotDetailsFrag.class);
        // Opened again, the button shows it is already signed up and is disabled.
        StandIn.waitFor(() -> act.getString(R.string.text_have_sign_up).equals(text(again, R.id.tv_sign_up)));
        assertFalse(again.findViewById(R.id.tv_sign_up).isEnabled());
        // The top bar's view tagged left goes back to the group list.
        again.findViewById(R.id.topbar).findViewWithTag("left").performClick();
        shadowOf(Looper.getMainLooper()).idle();

        groups.getView().findViewById(R.id.tv_open_group).performClick();
        ListView open = groupList(groups, 1);
        // Opens the second open group.
        open.performItemClick(open.getChildAt(1), 1, 1);
        View details2 = opened(GroupPurchaseOpenDetailsFrag.class);
        StandIn.waitFor(() -> "五常稻花香大米团购".equals(text(details2, R.id.tv_goods_name)));
        details2.findViewById(R.id.tv_participate_now).performClick();
        View confirm = opened(GroupConfirmOrderFrag.class);
        // No address was added in this test, so the prompt to choose one shows.
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.tv_def_address).getVisibility());
        confirm.findViewById(R.id.tv_confirm).performClick();
        // Confirming without an address only raises a dialog, and the group order placed stays
        // under status 2.
        StandIn.waitFor(() -> dialogShows("请选择收货地址"));
        assertEquals("2", groupOrders("1").getJSONObject(0).getString("status"));
    }

    @Test
    public void exchangeTakesThePointsAndRefusesWhenTooFewAreLeft() throws Exception {
        // Two of goods 12 give 98 points, enough for one 50-point exchange but not for two.
        order(address(), "4", "12", 2); // 98 points
        open(ShopActivity.WHAT_SHOP_INTEGRAL_MALL);
        ListView list = list(top().getView());
        // The points mall lists three goods.
        StandIn.waitFor(() -> list.getChildCount() == 3);
        assertEquals("不锈钢保温杯", text(list.getChildAt(0), R.id.tv_goods_name));
        assertEquals("50", text(list.getChildAt(0), R.id.tv_new_price));
        assertEquals(act.getString(R.string.text_f_people_exchange, "10"), text(list.getChildAt(0), R.id.tv_payments));
        list.performItemClick(list.getChildAt(0), 0, 0);
        View details = opened(IntegralDetailsFrag.class);
        StandIn.waitFor(() -> "50积分".equals(text(details, R.id.tv_integral)));
        assertEquals(act.getString(R.string.text_f_pieces_of_inventory, "20"), text(details, R.id.tv_inventory));
        WebView web = (WebView) details.findViewById(R.id.web_view); // the description as it is: its % is no URL escape
        StandIn.waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The web view gets the info field exactly as the detail endpoint returns it.
        assertEquals(StandIn.call("shop/IntegralShop/detail?sess_id=" + sess + "&id=1").getString("info"), shadowOf(web).getLastLoadDataWithBaseURL().data);

        details.findViewById(R.id.tv_exchange).performClick(); // 1; at most 2; at least 1
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // From 1, the first plus reaches the limit of 2 and the second is refused with the
        // biggest-purchases toast.
        dialog.findViewById(R.id.tv_ic_plus).performClick();
        dialog.findViewById(R.id.tv_ic_plus).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.text_has_reached_the_biggest_purchases), ShadowToast.getTextOfLatestToast());
        for (int i = 0; i < 2; i++) dialog.findViewById(R.id.tv_ic_minus).performClick();
        // tv_cancel is this dialog's go-ahead button: after two minuses it is refused with the
        // at-least-one toast, and on a fresh dialog it opens the confirm page.
        dialog.findViewById(R.id.tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.text_at_least_one_of_choose_and_buy), ShadowToast.getTextOfLatestToast());
        details.findViewById(R.id.tv_exchange).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();

        View confirm = opened(ConfirmIntegralOrderFrag.class);
        assertEquals("13900000000", text(confirm, R.id.tv_phone_num));
        assertEquals("50 积分", text(confirm, R.id.tv_settlement));
        confirm.findViewById(R.id.tv_confirm).performClick();
        assertEquals(act.getString(R.string.text_f_exchange_success, "不锈钢保温杯"), text(opened(IntegralExchangeSuccessFrag.class), R.id.tv_exchange));
        // 98 minus 50 leaves 48 points; stock drops from 20 to 19, and the order records 50
        // points.
        assertEquals(48, StandIn.call("user/userclub/index?sess_id=" + sess).getInt("my_integral"));
        assertEquals(19, StandIn.call("shop/IntegralShop/detail?sess_id=" + sess + "&id=1").getInt("reserve"));
        assertEquals(50, StandIn.call("user/Myorder/integral?sess_id=" + sess + "&order_status=1").getJSONArray("value").getJSONObject(0).getInt("total_integral"));
        act.onBackPressed(); // back to the confirm page; once more is too many
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfirmIntegralOrderFrag.class, top().getClass());
        // A second exchange needs 50 points but only 48 are left, so the server refuses it and no
        // second order is made.
        confirm.findViewById(R.id.tv_confirm).performClick();
        StandIn.waitFor(() -> dialogShows("积分不足，当前积分48"));
        assertEquals(1, StandIn.call("user/Myorder/integral?sess_id=" + sess + "&order_status=1").getJSONArray("value").length());
    }

    private void open(String what) {
        // Builds a fresh ShopActivity for the given screen and stores it in act for top and
        // opened.
        act = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra(ShopActivity.WHAT_KEY, what)).setup().get();
    }

    private ExpandableListView openCart(int shops) throws Exception {
        open(ShopActivity.WHAT_CUS_SHOP_CART);
        ExpandableListView lv = (ExpandableListView) top().getView().findViewById(R.id.lv);
        // Waits until the cart shows the given number of shops and more child views than shops, so
        // goods rows are bound too.
        StandIn.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == shops && lv.getChildCount() > shops);
        return lv;
    }

    /** The whole cart on to the confirm page. */
    private View confirmCart() throws Exception {
        // The cart must hold exactly one shop here; everything is ticked and then submitted.
        openCart(1);
        top().getView().findViewById(R.id.tv_ic_all).performClick();
        top().getView().findViewById(R.id.tv_submit).performClick();
        return opened(ConfirmOrderFrag.class);
    }

    /** The list of the group-buy tab (0 not open, 1 open) once it shows both its groups. */
    private ListView groupList(Fragment groups, int tab) throws Exception {
        // A one-element array lets the lambda hand back the list it found.
        ListView[] lv = new ListView[1];
        StandIn.waitFor(() -> {
            List<Fragment> pages = groups.getChildFragmentManager().getFragments();
            // Child fragments and their views may not exist yet, so each is checked before its
            // list is read; the wait ends only when the tab's list shows two rows.
            return pages != null && pages.size() > tab && pages.get(tab).getView() != null && (lv[0] = list(pages.get(tab).getView())).getChildCount() == 2;
        });
        return lv[0];
    }

    private Fragment top() {
        // ShopActivity's screens are looked up under the tag frag; this returns whichever one is
        // showing now.
        return act.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private View opened(Class<?> type) throws Exception {
        // Waits for both the type and the view, since fragment transactions complete later.
        StandIn.waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return top().getView();
    }

    private JSONArray orders(String status) throws Exception {
        // order_status picks the list: 0 holds the unpaid Alipay order and 1 the cash-on-delivery
        // orders in the tests above.
        return StandIn.call("user/Myorder/index?sess_id=" + sess + "&order_status=" + status).getJSONArray("order_info");
    }

    private JSONArray groupOrders(String checked) throws Exception {
        return StandIn.call("user/groupbuyorder/index?sess_id=" + sess + "&checked=" + checked).getJSONArray("value");
    }

    /** An address added as the address screen adds it (a POST); returns its id. */
    private String address() throws Exception {
        // The form fields go in the request body of a POST; the new address id comes back in the
        // reply's data field.
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/index.php/app/main/addrecenter/addAddre").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            // Only the address text is URL-encoded; the other values are plain ASCII.
            out.write(("sess_id=" + sess + "&consigneename=Zhang&phone=13900000000&address=" + URLEncoder.encode("阳光花园小区-1栋101", "UTF-8")).getBytes("UTF-8"));
        }
        // The \A delimiter makes next() return the whole reply at once.
        return new JSONObject(new Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getString("data");
    }

    /** A cash-on-delivery order placed as the confirm page places it, for the points its goods give. */
    private void order(String address, String shop, String goods, int num) throws Exception {
        // order_info is the confirm page's JSON, URL-encoded as a single query value; OUTLINEPAY
        // is the cash-on-delivery pay type.
        StandIn.call("shop/ordercenter/addOrder?sess_id=" + sess + "&order_info=" + URLEncoder.encode("{\"address_id\":\"" + address + "\",\"shop_list\":[{\"shop_id\":\""
                + shop + "\",\"goods_list\":[{\"goods_id\":\"" + goods + "\",\"num\":" + num + "}]}],\"pay_type\":\"OUTLINEPAY\"}", "UTF-8"));
    }

    private static ListView list(View root) {
        // Returns the first ListView found depth-first under root, and throws if there is none.
        ArrayList<View> found = new ArrayList<>();
        collect(root, ListView.class, found);
        return (ListView) found.get(0);
    }

    private static boolean dialogShows(String text) {
        ArrayList<View> views = new ArrayList<>();
        // Looks only at the latest dialog; returns false when no dialog has been shown.
        if (ShadowDialog.getLatestDialog() != null) collect(ShadowDialog.getLatestDialog().getWindow().getDecorView(), TextView.class, views);
        for (View t : views) if (text.equals(((TextView) t).getText().toString())) return true;
        return false;
    }

    private static void collect(View v, Class<?> type, ArrayList<View> out) {
        // Parents are added before children, so matches come back in layout order.
        if (type.isInstance(v)) out.add(v);
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), type, out);
    }
}
