/*
 * Shows the user's express orders in a pull-to-refresh list, with an empty-state view when the
 * list is empty. initEvent builds the list and adapter and fires the first expressorder request,
 * and onRefresh repeats it. onConnComplete and onConnError both stop the refresh indicator and
 * pass the adapter, mDatum and the new rows to the message handler. Each row's cancel button opens
 * CancelOrderFrag for that order. Its RESULT_OK reply, carrying the row position, comes back
 * through onActivityResult and is passed to the same handler with that position.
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

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ReloadListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 快递接单界面
 */
public class ExpressUnderTakesOrderFrag extends BaseFragment implements ReloadListView.onRefreshListener{


    private ReloadListView lv;
    private ExpressOrderAdapter mExpressOrderAdapter;
    /**
     * Backing list shared by the adapter and every BaseAdapterBean update. Each row is a map with
     * the keys requested in onConnComplete.
     */
    private List mDatum;

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        lv = (ReloadListView) findViewById(R.id.lv);
        // Adds 10 dp of padding on the left and right and removes the dividers between rows.
        lv.setPadding(ScreenInfo.dip2Px(10), 0, ScreenInfo.dip2Px(10), 0);
        lv.setDividerHeight(0);
        // The empty view is added to the list's parent so setEmptyView can show it in place of the
        // list. It gets match-parent LinearLayout params after it is added.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_empty_list, null);
        ((ViewGroup) lv.getParent()).addView(emptyView);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        lv.setEmptyView(emptyView);

        mDatum = new ArrayList();
        mExpressOrderAdapter = new ExpressOrderAdapter(getActivity(), mDatum, R.layout.lay_order_item1);
        lv.setAdapter(mExpressOrderAdapter);
        lv.setOnRefreshListener(this);
        // First load. It differs from the refresh request in onRefresh only by the trailing false
        // flag.
        openUrl("https://api.community.example/index.php/app/service/express/expressorder", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true, false);
    }

    @Override
    public void initView() {

    }

    @Override
    public int inflater() {
        return R.layout.lay_simple_group_reload_lv;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Stops the pull indicator, then hands the parsed orderInfo rows to the message handler
        // together with the adapter and mDatum.
        lv.onRefreshComplete();
        sendMessage(null, null, new BaseAdapterBean(mExpressOrderAdapter, mDatum,
                JsonFormat.formatArray(
                        JsonFormat.formatJson(result, new String[]{"orderInfo"}).get("orderInfo"),
                        new String[]{"hairid",
                                "orderNum",
                                "consigneename",
                                "address",
                                "phone",
                                "expressid",
                                "create_time",
                                "status",
                                "express_name",
                                "contact",
                                "del", "status"}
                ), true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {
        lv.onRefreshComplete();
        // On error the same update is sent with null in place of the rows, after the indicator is
        // stopped.
        sendMessage(null, null, new BaseAdapterBean(mExpressOrderAdapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onRefresh() {
        openUrl("https://api.community.example/index.php/app/service/express/expressorder", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CancelOrderFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK){
            // The result carries the row position as a string. Integer.valueOf throws if the
            // string is missing or is not a number.
            String position = data.getStringExtra("position");
            sendMessage(null, null, new BaseAdapterBean(mExpressOrderAdapter, mDatum, true, Integer.valueOf(position).intValue()), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    /**
     * Binds one order map to lay_order_item1 and wires that row's cancel button.
     */
    private class ExpressOrderAdapter extends CommonAdapter{

        public ExpressOrderAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, final int position) {
            compatTextSize(46, holder.getView(R.id.tv_express_order_num),
                    holder.getView(R.id.tv_order_time), holder.getView(R.id.tv_express_company));
            compatTextSize(40, holder.getView(R.id.tv_cancel_order));

            final Map<String, Object> map = (Map<String, Object>) item;

            holder.setText(R.id.tv_express_company, getString(R.string.text_f_express_company, map.get("express_name")));

            // Status "0" is the only state that enables cancelling. Any other status disables the
            // button and labels it with the order-success text.
            if (map.get("status").equals("0")){
                holder.getView(R.id.tv_cancel_order).setEnabled(true);
                holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
            }else {
                holder.getView(R.id.tv_cancel_order).setEnabled(false);
                holder.setText(R.id.tv_cancel_order, getString(R.string.text_order_success));
            }

            Object s = map.get("orderNum");
            // An empty orderNum shows the no-orders text instead of a tracking number.
            holder.setText(R.id.tv_express_order_num, getString(R.string.text_f_logistics_num,
                    Utils.isEmpty(s) ? getString(R.string.text_no_orders) : s));
            holder.setText(R.id.tv_order_time, getString(R.string.text_f_order_time, map.get("create_time")));

            // map and position are final so the listener keeps this row's values. A new listener
            // is set on each bind, replacing the one left from the row's earlier data.
            holder.getView(R.id.tv_cancel_order).setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // CancelOrderFrag receives the key name hairid with this order's
                            // value, the expressCancel endpoint, and the row position as a string.
                            // It replies under its own REQUEST_CODE.
                            startFragmentForResult(new CancelOrderFrag().setArgument(
                                            new String[]{"s_order_key",
                                                    "s_order_value",
                                                    "s_order_url",
                                                    "s_position"},
                                            new String[]{"hairid", map.get("hairid").toString(),
                                                    "https://api.community.example/index.php/app/service/express/expressCancel",
                                                    position + ""}),
                                    CancelOrderFrag.REQUEST_CODE);
                        }
                    });
        }
    }

}
