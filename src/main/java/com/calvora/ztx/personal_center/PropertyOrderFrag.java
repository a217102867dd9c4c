/*
 * Lists the user's property service appointments. initEvent sets up a pull-to-refresh list with an
 * empty view and requests myAppoint with the session id. Each response or error is handed to the
 * message handler along with the adapter and its backing list. Rows with status "0" get a cancel
 * button that opens CancelOrderFrag for a result, and onActivityResult passes the returned row
 * index back through the same handler. A pull gesture calls onRefresh, which repeats the request.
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

public class PropertyOrderFrag extends BaseFragment implements ReloadListView.onRefreshListener {

    /**
     * Backing list shared by the adapter and by every BaseAdapterBean sent to the handler; it is
     * created in initEvent.
     */
    private List mDatum;
    private PropertyOrderAdapter mPropertyOrderAdapter;
    private ReloadListView lv;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The list is looked up here rather than in initView, which is empty.
        this.lv = (ReloadListView) findViewById(R.id.lv);
        lv.setPadding(ScreenInfo.dip2Px(10), 0, ScreenInfo.dip2Px(10), 0);
        lv.setDividerHeight(0);

        // The empty view is added to the list's parent and set to fill it, so setEmptyView can
        // show it when there are no rows.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_empty_list, null);
        ((ViewGroup) lv.getParent()).addView(emptyView);
        emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lv.setEmptyView(emptyView);

        mDatum = new ArrayList();
        mPropertyOrderAdapter = new PropertyOrderAdapter(getActivity(), mDatum, R.layout.lay_order_item);
        lv.setAdapter(mPropertyOrderAdapter);
        lv.setOnRefreshListener(this);

        // The initial request passes an extra false argument that the request in onRefresh leaves
        // out.
        openUrl("https://api.property-app.example/index.php/app/service/property/myAppoint", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true, false);
    }

    @Override
    public void initView() {

    }

    @Override
    public int inflater() {
        return R.layout.lay_simple_group_reload_lv;
    }

    @Override
    public void onConnComplete(String result, int what) throws IOException {
        // The refresh indicator is stopped before the data is handed on.
        lv.onRefreshComplete();
        // The response is parsed into maps with these keys, which convert reads for each row; the
        // adapter, list and rows go to the handler with WHAT_CHANGE_ADAPTER.
        sendMessage(null, null, new BaseAdapterBean(mPropertyOrderAdapter, mDatum, JsonFormat.formatArray(result, new String[]{"appoint", "cateid", "contact_name", "mobile", "message", "visit_time", "create_time", "del", "status", "address", "category"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int what) {
        lv.onRefreshComplete();
        // On error the same message is sent with null data, so the handler still receives the
        // adapter and list.
        sendMessage(null, null, new BaseAdapterBean(mPropertyOrderAdapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);

    }

    @Override
    public void onBackground(int what) {

    }

    /**
     * Fills each lay_order_item row from one appointment map in mDatum.
     */
    private class PropertyOrderAdapter extends CommonAdapter {
        public PropertyOrderAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, final int position) {
            // Text sizes are scaled for each row: 46 for the content fields, 40 for the button and
            // 45 for the label icons.
            compatTextSize(46.0f, new View[]{holder.getView(R.id.tv_date), holder.getView(R.id.tv_cate_name), holder.getView(R.id.tv_address), holder.getView(R.id.tv_leave_message),
                    holder.getView(R.id.tv_order_time)});
            compatTextSize(40.0f, new View[]{holder.getView(R.id.tv_cancel_order)});
            compatTextSize(45.0f, new View[]{holder.getView(R.id.tv_ic_temp), holder.getView(R.id.tv_ic_temp1),
                    holder.getView(R.id.tv_ic_temp2), holder.getView(R.id.tv_ic_temp3)});

            final Map<String, Object> map = (Map<String, Object>) item;
            // category is a nested object, and only its cate_name is shown.
            holder.setText(R.id.tv_cate_name, JsonFormat.formatJson(map.get("category"), new String[]{"cateid", "cate_name"}).get("cate_name"));
            // visit_time and create_time are Unix timestamps: the visit shows date and time, while
            // the order time shows only the date inside text_f_order_time.
            holder.setText(R.id.tv_date, Utils.formatUnixDate(map.get("visit_time"), "yyyy-MM-dd HH:mm", true));
            holder.setText(R.id.tv_address, map.get("address"));
            holder.setText(R.id.tv_leave_message, map.get("message"));
            holder.setText(R.id.tv_order_time, getString(R.string.text_f_order_time, Utils.formatUnixDate(map.get("create_time"), "yyyy-MM-dd", true)));
            // status is compared as a String: "0" is cancellable, "1" is shown as booked, and any
            // other value is shown as cancelled.
            if (map.get("status").equals("0")) {
                holder.getView(R.id.tv_cancel_order).setEnabled(true);

                holder.setText(R.id.tv_cancel_order, getString(R.string.text_cancel_order));
                holder.getView(R.id.tv_cancel_order).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The row index travels as a string in s_position and comes back under
                        // "position"; row 3, for example, goes as "3". The appoint id and the
                        // cancel URL are passed as the order value and order URL.
                        startFragmentForResult(new CancelOrderFrag().setArgument(new String[]{"s_order_key", "s_order_value", "s_order_url", "s_position"},
                                new String[]{"appoint", map.get("appoint").toString(), "https://api.property-app.example/index.php/app/service/property/cancelAppoint", String.valueOf(position)}), CancelOrderFrag.REQUEST_CODE);
                    }
                });
            } else if (map.get("status").equals("1")) {
                // Booked and cancelled rows get a disabled button with a status label instead of a
                // cancel action.
                holder.getView(R.id.tv_cancel_order).setEnabled(false);
                holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_order));
            } else {
                holder.getView(R.id.tv_cancel_order).setEnabled(false);
                holder.setText(R.id.tv_cancel_order, getString(R.string.text_have_cancelled));
            }
        }
    }

    @Override
    public void onRefresh() {
        openUrl("https://api.property-app.example/index.php/app/service/property/myAppoint", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == CancelOrderFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {
            // The returned index is parsed back to an int ("3" becomes 3) and sent with the
            // adapter and list to the handler.
            String position = data.getStringExtra("position");
            sendMessage(null, null, new BaseAdapterBean(mPropertyOrderAdapter, mDatum, true, Integer.valueOf(position).intValue()), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }
}
