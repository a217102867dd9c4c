/*
 * Shows a pull-to-refresh list of group-buy orders from the user endpoint, using the path suffix
 * in the s_url argument and sending checked set to 3. initEvent builds the list, its adapter and
 * an empty-state view, then starts the first load, and a pull calls onRefresh to repeat it. Each
 * reply, whether it succeeds or fails, ends the refresh. The reply is then handed to the message
 * handler along with the adapter and its backing list. The adapter binds every row with the
 * completed status text and a fixed detail action.
 */
package com.calvora.ztx.personal_center;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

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

public class GroupCompletedFrag extends BaseFragment implements ReloadSwipeListView.onRefreshListener {
    private ReloadSwipeListView lv;
    private NotPaymentAdapter adapter;
    private List mDatum;
    private String url;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The s_url argument is required, since toString is called on it directly. It is the path
        // appended to the user endpoint, both here and in onRefresh.
        url = getArgument(new String[]{"s_url"}).get("s_url").toString();
        mDatum = new ArrayList();
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
        // mDatum is the adapter's backing list, and this same list and adapter go into every
        // BaseAdapterBean built in the reply callbacks.
        lv.setAdapter(adapter = new NotPaymentAdapter(getActivity(), mDatum, R.layout.lay_group_order_item));
        lv.setOnRefreshListener(this);
        // Inflated with no parent, so the layout's own root parameters are dropped. After the view
        // is added beside the list in the list's parent, they are replaced with match-parent
        // LinearLayout parameters.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.lay_empty_list, null);
        ((ViewGroup) lv.getParent()).addView(v);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lv.setEmptyView(v);
        // The first load and onRefresh send the same parameters, so a change to the endpoint or to
        // the checked value must be made in both places.
        openUrl("https://api.group-buy.example/index.php/app/user" + url, new String[]{"sess_id", "checked"}, new String[]{getSessId(), "3"}, null, null, false, true, false);
    }

    @Override
    public void initView() {

    }

    @Override
    public int inflater() {
        return R.layout.lay_simple_group_reload_swipe_lv;
    }


    @Override
    public void onConnComplete(String result, int whatApi) throws IOException {
        // The refresh state is ended here on success, and onConnError does the same on failure.
        lv.onRefreshComplete();
        // Only these keys are kept from each element of the JSON array. convert reads title,
        // actual_price and image_url from them, so a key dropped here reaches the row as a null
        // value.
        String[] mapKey = {"group_id", "status", "create_time", "title", "number_price", "actual_price", "image_url"};
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, mapKey), true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int whatApi) {
        lv.onRefreshComplete();
        // A failed load passes null in place of parsed rows, with the same adapter and list, so
        // the handler still gets a change message.
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onBackground(int whatApi) {

    }

    @Override
    public void onRefresh() {
        openUrl("https://api.group-buy.example/index.php/app/user" + url, new String[]{"sess_id", "checked"}, new String[]{getSessId(), "3"}, null, null, false, true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    private class NotPaymentAdapter extends CommonAdapter {

        public NotPaymentAdapter(Context mContext, List mDatum, int resItemID) {
            super(mContext, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            // These base sizes, 320 by 270 for the image and 50 and 47 for the texts, are the same
            // in all three order lists of this package and are re-applied on every bind.
            compatibleScale(new View[]{holder.getView(R.id.iv_shop_img)}, new int[]{320}, new int[]{270});
            compatTextSize(new float[]{50}, new View[]{holder.getView(R.id.tv_shop_name)});
            compatTextSize(47, new View[]{holder.getView(R.id.tv_num), holder.getView(R.id.tv_status_action), holder.getView(R.id.tv_price), holder.getView(R.id.tv_status)});

            final Map map = (Map) item;
            holder.setImageViewByAddress(R.id.iv_shop_img, map.get("image_url"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
            holder.setText(R.id.tv_shop_name, map.get("title"));
            // The quantity shown is fixed at 1, and the price comes from actual_price rather than
            // from the tiers in number_price.
            holder.setText(R.id.tv_num, getString(R.string.text_f_num, 1));
            holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("actual_price")));
            holder.setText(R.id.tv_status, getString(R.string.text_has_been_completed));
            holder.setText(R.id.tv_status_action, getString(R.string.text_please_see_the_details));
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_18b4ed));
            holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }
}
