/*
 * Lists convenience phone numbers. The session id is posted to the phone index endpoint at start
 * and on every pull-to-refresh, and the reply is parsed into maps of phone id, name, number,
 * order, zone id and icon. The adapter shows each entry's name and an icon glyph whose font name
 * and colour come from the entry's nested icon JSON; tapping the icon dials that entry's number.
 * On error an update with null data is still sent to the message handler, unlike the notice list.
 */
package com.calvora.ztx.service;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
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

//便捷电话
public class ConveniencePhoneFrag extends BaseFragment implements ReloadSwipeListView.onRefreshListener {
    private ConveniencePhoneAdapter adapter;
    private ReloadSwipeListView lv;
    /**
     * Raw list shared by the adapter and each BaseAdapterBean; created once in initEvent.
     */
    private List mDatum;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();

        mDatum = new ArrayList();
        adapter = new ConveniencePhoneAdapter(getActivity(), mDatum, R.layout.lay_conveniencephone_item);
        lv.setAdapter(adapter);
        // Divider height scales with the base fragment's scale factor, e.g. scale 0.5 gives 20
        // pixels between rows.
        lv.setDividerHeight((int) (scale * 40));
        lv.setOnRefreshListener(this);
        openUrl("https://api.property.example/index.php/app/service/Coniphone/index", new String[]{"sess_id"},
                new String[]{getSessId()},
                null, null, true, true);

    }

    @Override
    public void initView() {
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
    }

    @Override
    public int inflater() {
        return R.layout.lay_conveniencephone;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        lv.onRefreshComplete();
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{"phoneid", "name", "number", "order", "zone_id", "icon"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {
        lv.onRefreshComplete();
        // Sends the adapter update with null data rather than leaving it alone, so the handler is
        // still reached after a failed load.
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        popBackStack();
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte state, PtrIndicator indicator) {

    }

    private class ConveniencePhoneAdapter extends CommonAdapter {
        /**
         * Kept for the dial click listener, which needs a Context when an icon is tapped.
         */
        private final Context mContext;

        public ConveniencePhoneAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
            mContext = context;
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            compatTextSize(new float[]{50, 63}, new View[]{holder.getView(R.id.tv_company_name), holder.getView(R.id.tv_ic_company_call)});
            final Map<String, Object> map = (Map<String, Object>) item;
            // The icon field holds a nested JSON object; its name sets the glyph through
            // setTypeFace and its color sets the glyph's text colour.
            Map<String, Object> iconMap = JsonFormat.formatJson(map.get("icon"), new String[]{"name", "color"});
            holder.setTypeFace(R.id.tv_ic_company_call, iconMap.get("name").toString());
            holder.setText(R.id.tv_company_name, map.get("name").toString());
            holder.setTextColor(R.id.tv_ic_company_call, iconMap.get("color").toString());
            // The listener is set on every bind, so the captured map is always the one for the row
            // being shown; map is final so the anonymous class can capture it.
            holder.getView(R.id.tv_ic_company_call).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.callDial(mContext, map.get("number").toString());
                }
            });
        }
    }

    @Override
    public void onRefresh() {
        openUrl("https://api.property.example/index.php/app/service/Coniphone/index", new String[]{"sess_id"},
                new String[]{getSessId()},
                null, null, true, true);
    }
}
