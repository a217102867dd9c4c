/*
 * Lists a user's group-buy orders fetched with checked set to 1, and lets an unpaid order go on to
 * payment. initEvent builds the pull-to-refresh list, adapter and empty view and starts the first
 * load, and onRefresh repeats it. Two kinds of request share the callbacks and are told apart by
 * whatApi. Value 1 is the payment-info request started from a row's action, and its reply opens
 * GroupConfirmOrderFrag with the raw result. Any other value is a list load, whose rows go through
 * the message handler to the adapter. The adapter picks texts, colours and the click handler from
 * each row's status.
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
import com.calvora.ztx.shopping.GroupConfirmOrderFrag;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.ReloadSwipeListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupNotPaymentFrag extends BaseFragment implements ReloadSwipeListView.onRefreshListener {
    private ReloadSwipeListView lv;
    private NotPaymentAdapter adapter;
    private List mDatum;
    private String url;
    /**
     * Filled from the row whose pay action was tapped most recently, and overwritten on each tap.
     */
    private Object num, price, groupId, orderId, title;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        url = getArgument(new String[]{"s_url"}).get("s_url").toString();
        mDatum = new ArrayList();
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
        lv.setAdapter(adapter = new NotPaymentAdapter(getActivity(), mDatum, R.layout.lay_group_order_item));
        lv.setOnRefreshListener(this);
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.lay_empty_list, null);
        ((ViewGroup) lv.getParent()).addView(v);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lv.setEmptyView(v);
        // The first load and onRefresh send the same parameters, so the endpoint and the checked
        // value must be kept the same in both places.
        openUrl("https://api.group-buy.example/index.php/app/user" + url, new String[]{"sess_id", "checked"}, new String[]{getSessId(), "1"}, null, null, false, true, false);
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
        if (whatApi == 1) {//拼团订单中的继续支付
            // The raw reply goes to GroupConfirmOrderFrag as s_result, and the list and its
            // refresh state are left as they are.
            replaceFragment(new GroupConfirmOrderFrag().setArgument(new String[]{"s_result"}, new Object[]{result}), true);
        } else {
            lv.onRefreshComplete();
            // order_id is kept here, unlike in the completed and refund lists, because the pay
            // handler reads it. group_id is what the payment request sends.
            String[] mapKey = {"group_id", "order_id", "status", "create_time", "title", "number_price", "actual_price", "image_url"};
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, mapKey), true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    @Override
    public void onConnError(String result, int whatApi) {
        // A failed payment lookup leaves the list untouched, while a failed list load ends the
        // refresh and sends null rows.
        if (whatApi != 1) {//除了继续支付
            lv.onRefreshComplete();
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    @Override
    public void onBackground(int whatApi) {

    }

    @Override
    public boolean isShowWindow(int whatApi) {
        // Returns true for the payment-info request and leaves list loads to the base class's
        // answer.
        switch (whatApi) {
            case 1:
                return true;
        }
        return super.isShowWindow(whatApi);
    }

    @Override
    public void onRefresh() {
        openUrl("https://api.group-buy.example/index.php/app/user" + url, new String[]{"sess_id", "checked"}, new String[]{getSessId(), "1"}, null, null, false, true);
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
            compatibleScale(new View[]{holder.getView(R.id.iv_shop_img)}, new int[]{320}, new int[]{270});
            compatTextSize(new float[]{50}, new View[]{holder.getView(R.id.tv_shop_name)});
            compatTextSize(47, new View[]{holder.getView(R.id.tv_num), holder.getView(R.id.tv_status_action), holder.getView(R.id.tv_price), holder.getView(R.id.tv_status)});

            final Map map = (Map) item;
            holder.setText(R.id.tv_shop_name, map.get("title"));
            holder.setText(R.id.tv_num, getString(R.string.text_f_num, 1));
            // Cleared first so that a holder previously bound as unpaid does not keep its payment
            // handler when it shows a row with another status.
            holder.getView(R.id.tv_status_action).setOnClickListener(null);
            // Status is compared as a string. Values other than these three set only the title,
            // the count and the image.
            if (map.get("status").equals("0")) {//已超时
                holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("actual_price")));
                holder.setText(R.id.tv_status_action, getString(R.string.text_out_of_date));
                holder.setText(R.id.tv_status, "");
                holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_676767_1_corner_4_solid_white);
                holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_676767));
            } else if (map.get("status").equals("1")) {//已报名
                // number_price is itself a JSON array of number/price tiers, and the prices of the
                // first and last tiers become the range. The array must hold at least one tier, in
                // the order the range should read: prices 20, 25 and 30 in that order show
                // 价格:20~30.
                List<Map<String, Object>> mapList = JsonFormat.formatArray(map.get("number_price"), new String[]{"number", "price"});
                Object minPrice = mapList.get(0).get("price");
                Object maxPrice = mapList.get(mapList.size() - 1).get("price");
                holder.setText(R.id.tv_price, "价格:" + minPrice + "~" + maxPrice);
                holder.setText(R.id.tv_status_action, getString(R.string.text_have_sign_up));
                holder.setText(R.id.tv_status, getString(R.string.text_wait_open_group));
                holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_18b4ed_1_corner_4_solid_white);
                holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_18b4ed));
            } else if (map.get("status").equals("2")) {//未付款
                holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("actual_price")));
                holder.setText(R.id.tv_status_action, getString(R.string.text_payment));
                holder.setText(R.id.tv_status, getString(R.string.text_not_payment));
                holder.setBackgroundResource(R.id.tv_status_action, R.drawable.bg_stroke_ff9106_1_corner_4_solid_white);
                holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_ff9106));
                // Only the unpaid branch sets a listener; the others keep the one cleared above.
                holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {
                    // Posts group_id to makePayInfo as whatApi 1, so the reply is routed to the
                    // confirm-order branch of onConnComplete rather than to the list.
                    @Override
                    public void onClick(View v) {
                        //继续支付
                        openUrl("https://api.group-buy.example/index.php/app/user/groupbuyorder/makePayInfo", new String[]{"sess_id", "group_id"}, new String[]{getSessId(), map.get("group_id").toString()}, null, null, 1, true, true);
                        // Recorded after the request starts. The count is fixed at 1, matching the
                        // quantity text.
                        groupId = map.get("group_id");
                        orderId = map.get("order_id");
                        price = map.get("actual_price");
                        title = map.get("title");
                        num = 1;
                    }
                });
            }
            // Set after the status branches, so every row gets its image whatever its status.
            holder.setImageViewByAddress(R.id.iv_shop_img, map.get("image_url"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
        }

    }
}
