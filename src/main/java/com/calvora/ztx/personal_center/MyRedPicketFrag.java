/*
 * Lists the user's red packets in a pull-to-refresh list. initEvent wires the adapter and refresh
 * listener and sends the first request; onRefresh sends the identical one. Either response ends in
 * onConnComplete or onConnError, which clear the refresh state and send an adapter-change message.
 * The adapter chooses each row's text and styling from the packet's type, classify, status and end
 * time.
 */
package com.calvora.ztx.personal_center;

import android.content.Context;
import android.os.Bundle;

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

/**
 * 我的红包
 */
public class MyRedPicketFrag extends BaseFragment implements ReloadSwipeListView.onRefreshListener {

    private ReloadSwipeListView lv;

    private RedPicketAdapter adapter;
    /**
     * Row maps keyed by the thirteen field names parsed in onConnComplete, shared with the
     * adapter.
     */
    private List mDatum;


    @Override
    public int inflater() {
        return R.layout.lay_my_red_picket;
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

        adapter = new RedPicketAdapter(getActivity(), mDatum, R.layout.lay_my_red_picket_item);
        lv.setAdapter(adapter);


        lv.setOnRefreshListener(this);

        // Same request as onRefresh, so first load and pull-to-refresh share one response path.
        this.openUrl("https://api.estate.example/index.php/app/user/userclub/bonusIndex", new String[]{"sess_id"}, new String[]{this.getSessId()}, null, null, true, true);
    }

    @Override
    public void onLeftClickListener() {
        popBackStack();
    }

    @Override
    public void onRefresh() {
        this.openUrl("https://api.estate.example/index.php/app/user/userclub/bonusIndex", new String[]{"sess_id"}, new String[]{this.getSessId()}, null, null, true, true);
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Cleared before the rows are sent so the refresh state ends whatever the parse yields.
        lv.onRefreshComplete();

        // Only the thirteen listed keys are kept per packet; convert reads bonus_money, end_time,
        // bonus_name, bonus_type, bonus_classify, money_limit and status from them.
        sendMessage(null, null,
                new BaseAdapterBean(
                        adapter,
                        mDatum,
                        JsonFormat.formatArray(result,
                                new String[]{
                                        "id",
                                        "userid",
                                        "bonus_id",
                                        "bonus_money",
                                        "status",
                                        "bonus_name",
                                        "bonus_classify",
                                        "bonus_type",
                                        "shop_id",
                                        "money_limit",
                                        "send_type",
                                        "end_time",
                                        "shop_name"
                                }),
                        true
                ),
                MessageHandler.WHAT_CHANGE_ADAPTER
        );
    }

    @Override
    public void onConnError(String result, int which) {
        lv.onRefreshComplete();

        // On failure the refresh state is still cleared and the adapter-change message goes out
        // with a null row list.
        sendMessage(null, null,
                new BaseAdapterBean(
                        adapter,
                        mDatum,
                        null,
                        true
                ),
                MessageHandler.WHAT_CHANGE_ADAPTER
        );
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    private class RedPicketAdapter extends CommonAdapter {

        public RedPicketAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {

            Map<String, Object> map = (Map<String, Object>) item;
            holder.setText(R.id.tv_money, map.get("bonus_money"));
            // end_time goes through Utils.formatUnixDate with the yyyy-MM-dd pattern and is
            // inserted into the validity-period string.
            holder.setText(R.id.tv_date, getString(R.string.text_f_period_of_validity, Utils.formatUnixDate(map.get("end_time"), "yyyy-MM-dd", true)));
            holder.setText(R.id.tv_cate, map.get("bonus_name"));
            // bonus_type "all" with bonus_classify "all" shows the general-use text; "all" with
            // any other classify shows nothing; any other bonus_type shows the threshold text.
            if (map.get("bonus_type").equals("all")) {
                if (map.get("bonus_classify").equals("all")) {
                    holder.setText(R.id.tv_describe, getString(R.string.text_all_general));
                } else {
                    holder.setText(R.id.tv_describe, "");
                }
            } else {
                // The threshold string is filled with money_limit first and bonus_money second.
                holder.setText(R.id.tv_describe, getString(R.string.text_f_with_how_many_is_worth_much, map.get("money_limit"), map.get("bonus_money")));
            }

            // status "0" and not yet past end_time gets the highlighted style
            if (map.get("status").toString().equals("0") && Long.valueOf(map.get("end_time").toString()) * 1000 > System.currentTimeMillis()) {
                // end_time is in seconds and is multiplied by 1000 before comparing with
                // System.currentTimeMillis; for example end_time 100 becomes 100000 ms.
                holder.setBackgroundResource(R.id.lin_temp, R.drawable.bg_stroke_c9c9c9_1_corner_6_solid_ff0000);
                holder.setTextColor(R.id.tv_ic_red_picket, MyRedPicketFrag.this.getResources().getColor(R.color.c_ffd200));
            } else {
                // Any other status, or an end_time not later than now, gets the grey background
                // and white icon text.
                holder.setBackgroundResource(R.id.lin_temp, R.drawable.bg_corner_6_solid_c9c9c9);
                holder.setTextColor(R.id.tv_ic_red_picket, MyRedPicketFrag.this.getResources().getColor(android.R.color.white));
            }
        }
    }
}
