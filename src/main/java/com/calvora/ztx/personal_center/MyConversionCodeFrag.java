/*
 * Shows the user's consumption conversion codes in a pull-to-refresh list with an empty-state
 * view. initEvent wires the adapter, refresh and click listeners, builds the empty view and fires
 * the first request. Both the first load and each pull-to-refresh end in onConnComplete or
 * onConnError, which stop the list's refresh state and send an adapter-change message. Tapping a
 * row opens the detail screen with that row's title and code.
 */
package com.calvora.ztx.personal_center;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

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

/**
 * 我的消费兑换码界面
 */
public class MyConversionCodeFrag extends BaseFragment implements ReloadSwipeListView.onRefreshListener, AdapterView.OnItemClickListener {
    private ReloadSwipeListView lv;

    private ConversionCodeAdapter adapter;
    /**
     * Row maps holding "title" and "cdkey", shared with the adapter.
     */
    private List mDatum;

    @Override
    public int inflater() {
        return R.layout.lay_conversion_code;
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void initView() {
        lv = (ReloadSwipeListView) this.findViewById(R.id.lv);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        this.setTopBarListener();

        mDatum = new ArrayList<>();

        adapter = new ConversionCodeAdapter(getActivity(), mDatum, R.layout.lay_conversion_code_item);
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(this);
        lv.setOnItemClickListener(this);
        lv.setDividerHeight(0);

        // Inflated here and added to the list's parent with match-parent size, then filled with
        // the no-code text and icon text and registered as the list's empty view.
        View emptyView = LayoutInflater.from(getActivity()).inflate(R.layout.lay_empty_list, null);
        ((ViewGroup) lv.getParent()).addView(emptyView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        TextView tvIc = (TextView) emptyView.findViewById(R.id.tv_ic);
        ((TextView) emptyView.findViewById(R.id.text1)).setText(R.string.text_not_have_yet_consumption_conversion_code);
        tvIc.setText(R.string.text_ic_preferential);
        lv.setEmptyView(emptyView);


        // The first load passes one more trailing false than the reload in onRefresh.
        this.openUrl("https://api.estate.example/index.php/app/user/index/cdKey", new String[]{"sess_id"}, new String[]{this.getSessId()}, null, null, true, true, false);
    }

    @Override
    public void onLeftClickListener() {
        finish();
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Called first on both the success and error paths so the refresh state is cleared either
        // way.
        lv.onRefreshComplete();
        sendMessage(null, null,
                new BaseAdapterBean(
                        adapter,
                        mDatum,
                        JsonFormat.formatArray(result, new String[]{"title", "cdkey"}),
                        true
                ),
                MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {
        lv.onRefreshComplete();
        // On failure the same adapter-change message is sent with a null row list.
        sendMessage(null, null,
                new BaseAdapterBean(
                        adapter,
                        mDatum,
                        null,
                        true
                ),
                MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);

        // The tapped row's title and cdkey become "s_shop_name" and "s_cdkey" for the detail
        // screen.
        this.replaceFragment(new ConversionCodeDetailsFrag().setArgument(new String[]{"s_shop_name", "s_cdkey"},
                new Object[]{map.get("title"), map.get("cdkey")}), true);
    }


    @Override
    public void onRefresh() {
        this.openUrl("https://api.estate.example/index.php/app/user/index/cdKey", new String[]{"sess_id"}, new String[]{this.getSessId()}, null, null, true, true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    private class ConversionCodeAdapter extends CommonAdapter {

        public ConversionCodeAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            // Scales the row image with 100 on each bind; only the title is shown, and cdkey is
            // read only on click.
            MyConversionCodeFrag.this.compatibleScale(new View[]{holder.getView(R.id.iv_img)}, new int[]{100});
            holder.setText(R.id.tv_shop_name, ((Map<String, Object>) item).get("title"));
        }
    }
}
