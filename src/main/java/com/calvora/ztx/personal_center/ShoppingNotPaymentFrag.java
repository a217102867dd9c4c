/*
 * Shows the shopping orders the server returns for order_status "0" in a pull-to-refresh list, and
 * lets the user pay each one from its row. initEvent reads the s_url path and the i_isTakeOut flag
 * from the fragment arguments, builds the list with an empty-state view and sends the first list
 * request; pull-to-refresh sends the same request again. Every reply arrives in onConnComplete.
 * Request id 1 is the payment reply, and any other id is the list, whose parsed orders go through
 * the message handler to refill the adapter. The row adapter nests a second adapter that lists
 * each order's goods.
 */
package com.calvora.ztx.personal_center;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alipay.sdk.app.PayTask;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.shopping.BuySuccessFrag;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ReloadSwipeListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物的待付款订单
 */
public class ShoppingNotPaymentFrag extends BaseFragment implements ReloadSwipeListView.onRefreshListener {

    ReloadSwipeListView lv;
    NotPaymentAdapter adapter;
    /**
     * The fragment never adds rows to this list directly; it passes the list to BaseAdapterBean
     * together with the adapter, and the handler updates them there.
     */
    List mDatum;                     //ListView的数据集

    private int page;                //列表的当前页
    private int total;               //列表的总数量

    String url;
    /**
     * Kept as the raw argument object, so equals(0) in openUrl matches only an Integer 0; any
     * other value, including a Long or String zero, adds the takeout filter.
     */
    private Object isTakeOut;        //是否为外卖的标志 0:不是外卖 其它：外卖

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Both arguments are required: s_url is dereferenced with toString below, so a missing one
        // throws before any request is made.
        Map<String, Object> map = getArgument(new String[]{"s_url", "i_isTakeOut"});

        mDatum = new ArrayList();
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
        lv.setAdapter(adapter = new NotPaymentAdapter(getActivity(), mDatum, R.layout.lay_shopping_order_item));
        // The inflated view has no parent, so it is added to the list's own parent first;
        // setEmptyView only toggles visibility between the list and that view and does not add it
        // to the hierarchy.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_empty_list, null);
        ((ViewGroup) lv.getParent()).addView(emptyView);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lv.setEmptyView(emptyView);

        url = map.get("s_url").toString();
        isTakeOut = map.get("i_isTakeOut");
        // This overload passes no explicit request id, and its reply is handled by the non-1
        // branch of onConnComplete.
        openUrl();

        lv.setOnRefreshListener(this);
    }

    @Override
    public void initView() {

    }

    @Override
    public int inflater() {
        return R.layout.lay_simple_group_reload_swipe_lv;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Id 1 is the pay request sent from a row's payment button; everything else is a list
        // load.
        if (which == 1) {
            // data is the order string handed to the payment SDK, pay_type picks the flow, and
            // send_integral is forwarded to the success page.
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"data", "pay_type", "send_integral"});
            // The switch calls toString on pay_type, so a missing pay_type throws; a type not
            // listed here matches no case and nothing happens.
            switch (map.get("pay_type").toString()) {
                case "ALIPAY":
                    PayTask alipay = new PayTask(getActivity());
                    String resultAlipay = alipay.pay(map.get("data").toString());
                    // The status is the text between the first '{' and the first '}': for a result
                    // starting "resultStatus={9000};", start is 13, end is 18 and the substring is
                    // "9000". A result with no braces makes substring throw.
                    int start = resultAlipay.indexOf("{");
                    int end = resultAlipay.indexOf("}");
                    // Only the status 9000 opens the success page; any other status is shown as a
                    // toast.
                    if (resultAlipay.substring(start + 1, end).equals("9000")) {
                        replaceFragment(new BuySuccessFrag().setArgument(new String[]{"i_integral"}, new Object[]{map.get("send_integral")}), false);
                    } else {
                        // The status is looked up in Cons.ALIPAY_RESULT.resultMap to get the toast
                        // text, so a status missing from that map gives a null message.
                        sendMessage(null, Cons.ALIPAY_RESULT.resultMap.get(resultAlipay.substring(start + 1, end)), null, MessageHandler.WHAT_TOAST);
                    }
                    break;
                case "WXPAY":
                    break;
                case "OUTLINEPAY":
                    // Offline payment skips the SDK and goes straight to the success page with the
                    // same integral argument.
                    replaceFragment(new BuySuccessFrag().setArgument(new String[]{"i_integral"}, new Object[]{map.get("send_integral")}), false);
                    break;
            }
        } else {
            // The refresh indicator is stopped before parsing, so it is cleared even if parsing
            // below throws.
            lv.onRefreshComplete();
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"total", "page", "order_info"});
            // An empty page becomes 1 and an empty total becomes 0; a non-numeric value throws
            // NumberFormatException.
            page = Utils.isEmpty(map.get("page")) ? 1 : Integer.valueOf(map.get("page").toString());
            total = Utils.isEmpty(map.get("total")) ? 0 : Integer.valueOf(map.get("total").toString());
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(map.get("order_info"), new String[]{"order_id", "order_sn", "order_status", "need_to_paid", "goods_list", "order_amount"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    @Override
    public void onConnError(String result, int which) {
        // Only list failures (id 0) are handled: the spinner stops and a null row set is posted. A
        // failed pay request shows nothing.
        if (which==0) {
            lv.onRefreshComplete();
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    @Override
    public void onBackground(int which) {

    }

    private void openUrl() {
        // The URL is the shared base plus s_url. When isTakeOut is 0, both the third key and its
        // value are null; otherwise order_type=takeout is added.
        openUrl("https://api.mall.example/index.php/app/user" + url,
                new String[]{"sess_id", "order_status", isTakeOut.equals(0) ? null : "order_type"},
                new String[]{getSessId(), "0", isTakeOut.equals(0) ? null : "takeout"},
                null, null, false, true, false);
    }

    @Override
    public void onRefresh() {
        openUrl();
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    class NotPaymentAdapter extends CommonAdapter {
        public NotPaymentAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            final Map<String, Object> map = (Map<String, Object>) item;
            List<Map<String, Object>> goodsList = JsonFormat.formatArray(map.get("goods_list"), new String[]{"goods_name", "goods_number", "goods_price"});
            holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, map.get("order_sn")));
            // The count is the number of goods entries, not the sum of their quantities.
            holder.setText(R.id.tv_num_of_goods, getString(R.string.text_f_total_of_goods, goodsList.size()));
            holder.setText(R.id.tv_price, "¥ " + map.get("need_to_paid"));
            // The listener is replaced on every bind, so a recycled row always pays for the order
            // it now shows.
            holder.getView(R.id.tv_payments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request id 1 routes the reply to the payment branch of onConnComplete.
                    openUrl("https://api.mall.example/index.php/app/user/Myorder/pay",
                            new String[]{"sess_id", "order_id"},
                            new String[]{getSessId(), map.get("order_id").toString()}, null, null, 1, true, true);
                }
            });

            // The nested goods list gets an adapter only the first time this row view is bound;
            // later binds swap in the new goods with resetData, so recycled rows do not keep the
            // old items.
            ListView lv = holder.getView(R.id.lv);
            if (lv.getAdapter() == null)
                lv.setAdapter(new GoodsListAdapter(getActivity(), goodsList, R.layout.lay_shopping_order_lv_item));
            else ((CommonAdapter) lv.getAdapter()).resetData(goodsList);
        }

        private class GoodsListAdapter extends CommonAdapter {
            public GoodsListAdapter(Context context, List mDatum, int resItemID) {
                super(context, mDatum, resItemID);
            }

            @Override
            public void convert(Object item, ViewHolder holder, int position) {
                Map<String, Object> map = (Map<String, Object>) item;
                holder.setText(R.id.tv_goods_name, map.get("goods_name"));
                holder.setText(R.id.tv_num, "x" + map.get("goods_number"));
                holder.setText(R.id.tv_unit_price, "¥ " + map.get("goods_price"));
                // Goods rows here show no per-item status area.
                holder.setVisible(R.id.rl_order_lv_status, View.GONE);
            }
        }
    }
}
