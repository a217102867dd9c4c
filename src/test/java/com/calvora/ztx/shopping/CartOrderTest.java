package com.calvora.ztx.shopping;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.calvora.ztx.StandIn;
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

/** J21 cart and J22 order confirmation and payment, from the cart that ShoppingFrag opens in ShopActivity. */
@RunWith(RobolectricTestRunner.class)
public class CartOrderTest {
    private String sess;
    private ShopActivity act;

    @Before
    public void setUp() throws Exception {
        StandIn.ensureRunning();
        StandIn.newUser();
        sess = PreferenceHelper.get("user_info", new String[]{"s_sess_id"}).get("s_sess_id").toString();
    }

    @After
    public void resetAlipay() {
        PayTask.setResultStatus("6001");
    }

    @Test
    public void cartChangesCountsDeletesAndTakesAShopOnToTheOrder() throws Exception {
        for (String goods : new String[]{"5", "1", "2"}) StandIn.call("shop/ShopCart/add?sess_id=" + sess + "&goods_id=" + goods);
        ExpandableListView lv = openCart(2);
        View submit = top().getView().findViewById(R.id.tv_submit);
        assertFalse(submit.isEnabled());
        assertEquals("邻家小厨", text(lv.getChildAt(0), R.id.tv_shop_name));
        assertEquals("鲜果坊", text(lv.getChildAt(2), R.id.tv_shop_name));
        assertEquals("智利车厘子", text(lv.getChildAt(3), R.id.tv_goods_name));

        lv.getChildAt(3).findViewById(R.id.tv_ic_plus).performClick();
        assertEquals("2", text(lv.getChildAt(3), R.id.tv_count));
        lv.getChildAt(3).findViewById(R.id.tv_ic_choose).performClick();             // one goods of 鲜果坊 ticked
        lv.getChildAt(0).findViewById(R.id.tv_ic_choose).performClick();             // 邻家小厨 ticked and unticked
        lv.getChildAt(0).findViewById(R.id.tv_ic_choose).performClick();
        assertTrue(submit.isEnabled());
        top().getView().findViewById(R.id.tv_ic_all).performClick();
        lv.getChildAt(1).findViewById(R.id.tv_ic_minus).performClick();          // 红烧肉 at 1: asks, then deletes
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_cancel).performClick();
        StandIn.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == 1 && lv.getChildCount() == 3);
        assertFalse(submit.isEnabled());                                               // the reload clears every tick
        assertEquals(act.getString(R.string.text_ic_hollow_circle), text(top().getView(), R.id.tv_ic_all));
        assertEquals(2, StandIn.call("shop/ShopCart/index?sess_id=" + sess).getJSONArray("value").getJSONObject(0).getJSONArray("goods_list").length());
        assertEquals(1, StandIn.call("shop/ShopCart/index?sess_id=" + sess).getJSONArray("value").length());

        lv.getChildAt(1).findViewById(R.id.tv_ic_plus).performClick();
        lv.getChildAt(0).findViewById(R.id.tv_ic_choose).performClick();
        assertTrue(submit.isEnabled());
        assertEquals("169.70", text(top().getView(), R.id.tv_current_price));     // 2 x 69.90 + 29.90
        submit.performClick();
        View confirm = opened(ConfirmOrderFrag.class);
        assertEquals("169.70", text(confirm, R.id.tv_current_price));
        ListView goods = (ListView) ((ListView) confirm.findViewById(R.id.lv)).getAdapter().getView(0, null, null).findViewById(R.id.lv);
        assertEquals("x2", text(goods.getAdapter().getView(0, null, null), R.id.tv_num));
    }

    @Test
    public void orderPaidByAlipayStaysUnpaidAndCashOnDeliverySucceeds() throws Exception {
        StandIn.call("shop/ShopCart/add?sess_id=" + sess + "&goods_id=1");
        openCart(1);
        top().getView().findViewById(R.id.tv_ic_all).performClick();
        top().getView().findViewById(R.id.tv_submit).performClick();
        View confirm = opened(ConfirmOrderFrag.class);
        confirm.findViewById(R.id.tv_confirm).performClick();                         // no address yet
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(act.getString(R.string.text_incomplete_information), ShadowToast.getTextOfLatestToast());

        post("main/addrecenter/addAddre", "consigneename", "张三", "phone", "13900000000", "address", "阳光花园小区-1栋101");
        confirm.findViewById(R.id.tv_def_address).performClick();
        View addresses = opened(MyAddressFrag.class);
        AdapterView<?> list = (AdapterView<?>) addresses.findViewById(R.id.lv);
        StandIn.waitFor(() -> list.getCount() == 1);
        list.performItemClick(null, 0, 0);
        StandIn.waitFor(() -> top().getView() == confirm && "13900000000".equals(text(confirm, R.id.tv_phone_num)));

        confirm.findViewById(R.id.lin_red_picket).performClick();                  // not use, 10, 5
        ListView bonuses = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv);
        bonuses.performItemClick(null, 1, 1);
        assertEquals("59.90", text(confirm, R.id.tv_current_price));

        confirm.findViewById(R.id.lin_wechat).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        StandIn.waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("暂不支持微信支付"));
        confirm.findViewById(R.id.lin_alipay).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        StandIn.waitFor(() -> "用户中途取消支付操作".equals(ShadowToast.getTextOfLatestToast()));
        JSONArray unpaid = orders("0");
        assertEquals(1, unpaid.length());
        assertEquals(59.9, unpaid.getJSONObject(0).getDouble("need_to_paid"), 0.001);
        assertEquals(0, StandIn.call("shop/ShopCart/index?sess_id=" + sess).getJSONArray("value").length());

        confirm.findViewById(R.id.lin_delivery).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        View success = opened(BuySuccessFrag.class);
        assertEquals("69", text(success, R.id.tv_integral_num));
        assertEquals(1, orders("1").length());
        assertEquals(1, orders("0").length());
        assertEquals(69, StandIn.call("user/userclub/index?sess_id=" + sess).getInt("my_integral"));
        JSONArray packets = StandIn.call("user/userclub/bonusIndex?sess_id=" + sess).getJSONArray("value");
        assertEquals("1", packets.getJSONObject(0).getString("status"));
        assertEquals("0", packets.getJSONObject(1).getString("status"));

        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        act.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ConfirmOrderFrag.class, top().getClass());
    }

    @Test
    public void pointsSwitchTakesThePointsOffTheTotal() throws Exception {
        post("main/addrecenter/addAddre", "consigneename", "李四", "phone", "13900000001", "address", "阳光花园小区-2栋202");
        String address = StandIn.call("main/addrecenter/getDefaultAddress?sess_id=" + sess).getString("id");
        StandIn.call("shop/ordercenter/addOrder?sess_id=" + sess + "&order_info=" + URLEncoder.encode("{\"address_id\":\"" + address
                + "\",\"shop_list\":[{\"shop_id\":\"4\",\"goods_list\":[{\"goods_id\":\"12\",\"num\":1}]}],\"pay_type\":\"OUTLINEPAY\"}", "UTF-8"));
        StandIn.call("shop/ShopCart/add?sess_id=" + sess + "&goods_id=15");
        openCart(1);
        top().getView().findViewById(R.id.tv_ic_all).performClick();
        top().getView().findViewById(R.id.tv_submit).performClick();
        View confirm = opened(ConfirmOrderFrag.class);
        assertEquals(View.VISIBLE, confirm.findViewById(R.id.lin_integral).getVisibility());
        assertEquals("7.50", text(confirm, R.id.tv_current_price));
        confirm.findViewById(R.id.switch_view).performClick();
        assertEquals("7.01", text(confirm, R.id.tv_current_price));                  // the 49 points are 0.49
        confirm.findViewById(R.id.lin_delivery).performClick();
        confirm.findViewById(R.id.tv_confirm).performClick();
        opened(BuySuccessFrag.class);
        assertEquals(7, StandIn.call("user/userclub/index?sess_id=" + sess).getInt("my_integral"));
        assertEquals(7.01, orders("1").getJSONObject(0).getDouble("need_to_paid"), 0.001);
    }

    private ExpandableListView openCart(int shops) throws Exception {
        act = Robolectric.buildActivity(ShopActivity.class, new Intent().putExtra(ShopActivity.WHAT_KEY, ShopActivity.WHAT_CUS_SHOP_CART)).setup().get();
        ExpandableListView lv = (ExpandableListView) top().getView().findViewById(R.id.lv);
        StandIn.waitFor(() -> lv.getExpandableListAdapter().getGroupCount() == shops && lv.getChildCount() > shops);
        return lv;
    }

    private Fragment top() {
        return act.getSupportFragmentManager().findFragmentByTag("frag");
    }

    private View opened(Class<?> type) throws Exception {
        StandIn.waitFor(() -> type.isInstance(top()) && top().getView() != null);
        return top().getView();
    }

    private JSONArray orders(String status) throws Exception {
        return StandIn.call("user/Myorder/index?sess_id=" + sess + "&order_status=" + status).getJSONArray("order_info");
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    /** POSTs a form to the stand-in server as the app's screens do (for the steps other areas' screens take). */
    private void post(String path, String... kv) throws Exception {
        StringBuilder body = new StringBuilder("sess_id=" + sess);
        for (int i = 0; i < kv.length; i += 2) body.append('&').append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
        HttpURLConnection c = (HttpURLConnection) new URL("http://api.community.example/index.php/app/" + path).openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.toString().getBytes("UTF-8"));
        }
        assertTrue(new JSONObject(new java.util.Scanner(c.getInputStream(), "UTF-8").useDelimiter("\\A").next()).getInt("code") == 200);
    }
}
