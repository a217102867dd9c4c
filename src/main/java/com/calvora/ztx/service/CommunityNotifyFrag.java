/*
 * Shows the community notice list. At start and on each pull-to-refresh it posts the session id to
 * the notice-list endpoint, and the reply is parsed into one map per notice holding id, title,
 * emergency flag, notice time and effective time. Those maps go to the message handler together
 * with the adapter and the shared backing list, and the adapter draws each map as a row with
 * title, date and a status badge. Tapping a row opens the detail fragment for that notice.
 * initView must run before initEvent, because initEvent uses the list view that initView finds.
 */
package com.calvora.ztx.service;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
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

//小区通知列表
public class CommunityNotifyFrag extends BaseFragment implements AdapterView.OnItemClickListener, ReloadSwipeListView.onRefreshListener {
    private CommunityNotifyAdapter communityNotifyAdapter;
    private ReloadSwipeListView lv;
    /**
     * Backing list created once in initEvent and given both to the adapter and to every
     * BaseAdapterBean built when data arrives.
     */
    private List<Map<String, Object>> list = null;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        list = new ArrayList<>();
        communityNotifyAdapter = new CommunityNotifyAdapter(getActivity(), list, R.layout.lay_communitynotify_item);
        lv.setAdapter(communityNotifyAdapter);
        lv.setOnRefreshListener(this);
        openUrl("https://api.property.example/index.php/app/service/notify/listnotify", new String[]{"sess_id"},
                new String[]{getSessId()},
                null, null, true, true);

    }

    @Override
    public void initView() {
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
        lv.setOnItemClickListener(this);
    }

    @Override
    public int inflater() {
        return R.layout.lay_communitynotify;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Ends the refresh state first, whether the request came from initEvent or from a pull.
        lv.onRefreshComplete();
        // Parses the JSON array into one map per notice, keyed by the five listed fields. It posts
        // the result with the adapter and list under WHAT_CHANGE_ADAPTER, so the list is updated
        // through the message handler.
        sendMessage(null, null, new BaseAdapterBean(communityNotifyAdapter, list, JsonFormat.formatArray(result, new String[]{"noticeid", "title", "is_emergency", "notice_time", "effective_time"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);

    }

    @Override
    public void onConnError(String result, int which) {
        // On failure only the refresh state is ended; this method leaves the rows already shown
        // untouched.
        lv.onRefreshComplete();
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        popBackStack();
    }

    private class CommunityNotifyAdapter extends CommonAdapter {

        public CommunityNotifyAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            compatTextSize(new float[]{50, 40, 43}, new View[]{holder.getView(R.id.tv_title),
                    holder.getView(R.id.tv_progress), holder.getView(R.id.tv_date)});
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_title, map.get("title").toString());
            // effective_time is cast straight to int, so the parsed value must be an Integer or
            // the cast throws. A value of 0 shows the out-of-date text on the 999999 drawable; any
            // other value, e.g. 1, shows the in-progress text on the f14e65 drawable.
            int effectiveTime = (int) map.get("effective_time");
            if (effectiveTime == 0) {
                holder.setText(R.id.tv_progress, getString(R.string.text_out_of_date));
                holder.setBackgroundResource(R.id.tv_progress, R.drawable.bg_corner_6_solid_999999);
            } else {
                holder.setText(R.id.tv_progress, getString(R.string.text_ing));
                holder.setBackgroundResource(R.id.tv_progress, R.drawable.bg_corner_6_solid_f14e65);
            }
            holder.setText(R.id.tv_date, map.get("notice_time").toString());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row's map is read back through the list view, and its noticeid is passed to the
        // detail fragment under the key i_noticeid.
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        replaceFragment(new CommunityNotifyDetailFrag().setArgument(new String[]{"i_noticeid"}, new Object[]{map.get("noticeid")}), true);
    }

    @Override
    public void onRefresh() {
        // Repeats the initial request unchanged; the reply returns through onConnComplete or
        // onConnError like the first load.
        openUrl("https://api.property.example/index.php/app/service/notify/listnotify", new String[]{"sess_id"},
                new String[]{getSessId()},
                null, null, true, true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte state, PtrIndicator indicator) {

    }
}
