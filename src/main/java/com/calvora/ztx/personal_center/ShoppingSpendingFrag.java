/*
 * Lists the orders the server returns for order_status "1" and lets the user request a refund for
 * each one, or shows why an earlier refund was dismissed. initEvent reads s_url and i_isTakeOut,
 * sets up the list and its empty view, registers pull-to-refresh and sends the first list request.
 * Request id 1 is the reply to the swipe-menu delete and triggers a reload; any other id is list
 * data, which goes through the message handler into the adapter. A row's refund button opens
 * ApplyRefundFrag for a result, and onActivityResult posts an adapter update for the returned
 * position.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.swipelistview.SwipeMenu;
import com.calvora.ztx.swipelistview.SwipeMenuListView;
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
 * 购物的待消费订单
 */
public class ShoppingSpendingFrag extends BaseFragment implements SwipeMenuListView.OnMenuItemClickListener, ReloadSwipeListView.onRefreshListener {

    private ReloadSwipeListView lv;
    private NotPaymentAdapter adapter;
    /**
     * Shared by the adapter and the adapter-change messages; onMenuItemClick reads rows from it by
     * position.
     */
    private List mDatum;                     //ListView的数据集

    private int page;                //列表的当前页
    private int total;               //列表的总数量

    private String url;
    private Object isTakeOut;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> map = getArgument(new String[]{"s_url", "i_isTakeOut"});
        // Both values are read before openUrl, which depends on them; a missing s_url throws here.
        url = map.get("s_url").toString();
        isTakeOut = map.get("i_isTakeOut");
        mDatum = new ArrayList();
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
        lv.setAdapter(adapter = new NotPaymentAdapter(getActivity(), mDatum, R.layout.lay_shopping_order_item));
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_empty_list, null);
        ((ViewGroup) lv.getParent()).addView(emptyView);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lv.setEmptyView(emptyView);

        // The refresh listener is registered before the first load, so a pull during that load
        // re-sends the same query.
        lv.setOnRefreshListener(this);
        openUrl();
    }

    @Override
    public void initView() {
    }

    private void openUrl() {
        // order_status "1" selects this list; the order_type=takeout pair is sent only when
        // isTakeOut is not Integer 0.
        openUrl("https://api.mall.example/index.php/app/user" + url,
                new String[]{"sess_id", "order_status", isTakeOut.equals(0) ? null : "order_type"},
                new String[]{getSessId(), "1", isTakeOut.equals(0) ? null : "takeout"},
                null, null, false, true, false);
    }

    @Override
    public int inflater() {
        return R.layout.lay_simple_group_reload_swipe_lv;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Reply to the delete request (id 1): the list is fetched again with checked=4, and that
        // reply comes back through the else branch.
        if (which == 1) {
            openUrl("https://api.mall.example/index.php/app/user" + url, new String[]{"sess_id", "checked"},
                    new String[]{getSessId(), "4"}, null, null, false, true);
        } else {
            // The spinner stops before parsing, so a parse failure cannot leave it running.
            lv.onRefreshComplete();

            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"total", "page", "order_info"});
            page = Utils.isEmpty(map.get("page")) ? 1 : Integer.valueOf(map.get("page").toString());
            total = Utils.isEmpty(map.get("total")) ? 0 : Integer.valueOf(map.get("total").toString());
            // refund_reply is included in the parsed keys so the row adapter can show a dismissed
            // refund.
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(map.get("order_info"),
                    new String[]{"refund_reply", "order_id", "order_sn", "order_status",
                            "need_to_paid", "goods_list", "order_amount"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    @Override
    public void onConnError(String result, int which) {
        // Only list-load failures (id 0) reset the view; a failed delete shows nothing.
        if (which == 0) {
            lv.onRefreshComplete();
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // position indexes mDatum directly and must match the adapter's current row order.
        Map<String, Object> map = (Map<String, Object>) mDatum.get(position);
        switch (index) {
            case 0:
                openUrl("https://api.mall.example/index.php/app/user/groupbuyorder/deleteGroup",
                        new String[]{"sess_id", "group_id"},
                        new String[]{getSessId(), map.get("group_id").toString()}, null, null, 1, true, true);
                break;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        // Sends the same parameters as openUrl(); the two must be kept in step if the query
        // changes.
        openUrl("https://api.mall.example/index.php/app/user" + url,
                new String[]{"sess_id", "order_status", isTakeOut.equals(0) ? null : "order_type"},
                new String[]{getSessId(), "1", isTakeOut.equals(0) ? null : "takeout"},
                null, null, false, true, false);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Both the request code and RESULT_OK must match. The row index comes from the "position"
        // extra and defaults to 0 when absent.
        if (requestCode == ApplyRefundFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            int position = data.getIntExtra("position", 0);
            // Posts an adapter change for that single position rather than reloading the whole
            // list.
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, true, position), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    private class NotPaymentAdapter extends CommonAdapter {
        public NotPaymentAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, final int position) {
            // Declared final so the click listener below can read the order id.
            final Map<String, Object> map = (Map<String, Object>) item;
            List<Map<String, Object>> goodsList = JsonFormat.formatArray(map.get("goods_list"), new String[]{"goods_name", "goods_number", "goods_price"});

            holder.setText(R.id.tv_order_no, getString(R.string.text_f_order_no, map.get("order_sn")));
            // The paid-amount label is not used in this list.
            holder.setVisible(R.id.tv_real_pay, View.GONE);
            // An empty refund_reply means a refund can still be requested; otherwise the reply
            // text is shown and the button becomes INVISIBLE, which keeps its space in the layout,
            // unlike GONE.
            if (Utils.isEmpty(map.get("refund_reply"))) {
                //可以申请退款
                holder.setVisible(R.id.tv_payments, View.VISIBLE);
                // The info text is cleared explicitly because a recycled row may still hold an
                // earlier dismissal message.
                holder.setText(R.id.tv_order_info, "");
                holder.setText(R.id.tv_payments, getString(R.string.text_apply_for_refund));
            } else {
                //拒绝退款
                holder.setText(R.id.tv_order_info, getString(R.string.text_refund_dismissed) + ": " + map.get("refund_reply"));
                holder.setVisible(R.id.tv_payments, View.INVISIBLE);
            }

            // The listener is attached to every row, but an INVISIBLE button receives no clicks,
            // so only rows without a refund_reply can open the form.
            holder.getView(R.id.tv_payments).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the order id and this row's position; the refund screen is opened for
                    // a result under ApplyRefundFrag.REQUEST_CODE, which onActivityResult checks.
                    startFragmentForResult(new ApplyRefundFrag().setArgument(new String[]{"s_id", "i_position"},
                            new Object[]{map.get("order_id"), position}), ApplyRefundFrag.REQUEST_CODE);
                }
            });

            ListView lv = holder.getView(R.id.lv);
            // An adapter is created once per row view; later binds swap its data with resetData so
            // recycled rows do not keep the old goods.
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
