/*
 * Shows a pull-to-refresh list of take-out shops for the shop id passed in as the "s_id" argument.
 * initEvent wires the list, the adapter and the listeners, then sends the first request; onRefresh
 * re-sends the same request. onConnComplete parses the response into row maps, and onConnError
 * sends an empty result; both go through sendMessage to the adapter. Tapping a row opens
 * TakeOutShopFrag with that shop's id, name, logo and minimum order price.
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.ReloadSwipeListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 外卖 列表
 */
public class TakeOutFrag extends BaseFragment implements AdapterView.OnItemClickListener,
        ReloadSwipeListView.onRefreshListener {
    private ReloadSwipeListView lv;
    private TakeoutAdapter adapter;
    /**
     * Row list shared by the adapter and every BaseAdapterBean, so updates land in the list the
     * adapter already holds.
     */
    private List mDatum;
    /**
     * Fragment arguments; openUrl calls toString on "s_id", so a missing id throws.
     */
    private Map<String, Object> map;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Uses lv, so initView must have run before this method.
        lv.setOnItemClickListener(this);
        // Must exist before the adapter is built below, because the adapter and later updates
        // share this one list.
        mDatum = new ArrayList();
        setTopBarListener();
        // Read before openUrl runs at the end of this method, which needs "s_id".
        map = getArgument(new String[]{"s_id"});
        setTopTitle();
        adapter = new TakeoutAdapter(getActivity(), mDatum, R.layout.lay_take_out_item);
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(this);
        openUrl();
    }

    public void openUrl() {
        // Parameter names and values pair up by index, so the session id goes with "sess_id" and
        // the shop id with "shop_id".
        openUrl(getUrl(), new String[]{"sess_id", "shop_id"}, new String[]{getSessId(), map.get("s_id").toString()},
                null, null, true, true);
    }

    /**
     * 列表请求地址
     */
    public String getUrl() {
        return "https://api.takeout.example/index.php/app/shop/TakeOut/index";
    }


    @Override
    public void initView() {
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
    }

    @Override
    public int inflater() {
        return R.layout.lay_take_out;
    }

    @Override
    @SuppressWarnings("all")
    public void onConnComplete(String result, int which) throws IOException {
        // Stops the refresh indicator before the rows are updated; onConnError does the same so it
        // never stays spinning.
        lv.onRefreshComplete();
        // Each row becomes a map holding these keys, and convert and onItemClick read from those
        // maps.
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum,
                JsonFormat.formatArray(result, new String[]{"id", "shop_name", "shop_logo", "address", "comment_count",
                        "comment_sum", "is_delivery", "send_price", "delivery_price", "delivery_info", "score",
                        "order_count"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {
        lv.onRefreshComplete();
        // Sends null data so the adapter is updated with no new rows.
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        finish();
    }

    public void setTopTitle() {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is one of the maps parsed in onConnComplete; this local map hides the argument
        // field.
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        replaceFragment(new TakeOutShopFrag().setArgument(new String[]{"s_id", "s_name", "s_shop_logo", "s_send_price"},
                new Object[]{map.get("id"), map.get("shop_name"), map.get("shop_logo"), map.get("send_price")}), true);
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh repeats the same request.
        openUrl();
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    private class TakeoutAdapter extends CommonAdapter {
        public TakeoutAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        @SuppressWarnings("all")
        public void convert(Object item, ViewHolder holder, int position) {
            TakeOutFrag.this.compatibleScale(new View[]{holder.getView(R.id.iv_shop_img)}, new int[]{280});
            // The five sizes pair with the five views by position, so 50 goes to the title and 40
            // to the sales count.
            TakeOutFrag.this.compatTextSize(new float[]{50, 40, 37, 37, 37}, new View[]{holder.getView(R.id.tv_title),
                    holder.getView(R.id.tv_sales_volume), holder.getView(R.id.tv_operation_time),
                    holder.getView(R.id.tv_up_to_send), holder.getView(R.id.tv_distribution_money)});

            Map map = (Map) item;
            holder.setImageViewByAddress(R.id.iv_shop_img, map.get("shop_logo"), ImageLoad.LoadType.URL,
                    Cons.THUMBNAIL.T_100);
            holder.setText(R.id.tv_title, map.get("shop_name"));
            holder.setText(R.id.tv_sales_volume,
                    TakeOutFrag.this.getString(R.string.text_f_sales_volume, map.get("order_count")));

            // delivery_info holds nested JSON, so it is parsed again to get "time".
            Map deliveryInfo = JsonFormat.formatJson(map.get("delivery_info"), new String[]{"time", "promotion", "info"});
            holder.setText(R.id.tv_operation_time,
                    TakeOutFrag.this.getString(R.string.text_f_operation_time, deliveryInfo.get("time")));
            holder.setText(R.id.tv_up_to_send,
                    TakeOutFrag.this.getString(R.string.text_f_money_send, map.get("send_price")));
            holder.setText(R.id.tv_distribution_money,
                    TakeOutFrag.this.getString(R.string.text_f_shipping_fee, map.get("delivery_price")));
            RatingBar rb = (RatingBar) holder.getView(R.id.rating);
            // A missing score throws on toString, and a non-numeric score throws
            // NumberFormatException.
            rb.setRating(Float.valueOf(map.get("score").toString()));
        }
    }
}
