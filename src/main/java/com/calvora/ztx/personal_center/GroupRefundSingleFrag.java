/*
 * Lists a user's group-buy orders fetched with checked set to 4, labels each one as refunding or
 * refund processed, and lets a row be deleted through a swipe menu. initEvent sets up the list,
 * adapter, empty view, a one-item delete menu and the tap, menu and refresh listeners, then starts
 * the first load. A tap opens the row's menu. Choosing delete posts the row's group_id to
 * deleteGroup as whatApi 1, and a successful delete triggers a fresh load of the list. List
 * replies reach the adapter through the message handler, together with the shared backing list.
 */
package com.calvora.ztx.personal_center;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.swipelistview.SwipeMenu;
import com.calvora.ztx.swipelistview.SwipeMenuCreator;
import com.calvora.ztx.swipelistview.SwipeMenuItem;
import com.calvora.ztx.swipelistview.SwipeMenuListView;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.ReloadSwipeListView;
import com.ztx.mfqq.R;

import in.srain.cube.views.ptr.indicator.PtrIndicator;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class GroupRefundSingleFrag extends BaseFragment implements AdapterView.OnItemClickListener, SwipeMenuListView.OnMenuItemClickListener, ReloadSwipeListView.onRefreshListener {

    private String url;
    private ReloadSwipeListView lv;
    private List mDatum;
    private NotPaymentAdapter adapter;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // The s_url argument is required, because its value is read with toString below. It is
        // appended to the user endpoint for every list load.
        Map<String, Object> map = getArgument(new String[]{"s_url"});
        mDatum = new ArrayList();
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
        lv.setAdapter(adapter = new NotPaymentAdapter(getActivity(), mDatum, R.layout.lay_group_order_item));
        url = map.get("s_url").toString();
        lv.setOnItemClickListener(this);
        // The creator adds a single item, so index 0 in onMenuItemClick is always this delete
        // item.
        lv.setMenuCreator(new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getActivity());
                deleteItem.setBackground(R.color.c_ef4437);
                deleteItem.setWidth(ScreenInfo.dip2Px(85));
                deleteItem.setTitle(R.string.text_delete);
                deleteItem.setTitleColor(getResources().getColor(android.R.color.white));
                deleteItem.setTitleSize(20);
                menu.addMenuItem(deleteItem);
            }
        });
        lv.setOnRefreshListener(this);
        // Inflated with no parent and then given match-parent LinearLayout parameters once it sits
        // beside the list in the list's parent.
        View v = LayoutInflater.from(getActivity()).inflate(R.layout.lay_empty_list, null);
        ((ViewGroup) lv.getParent()).addView(v);
        v.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        lv.setEmptyView(v);
        lv.setOnMenuItemClickListener(this);
        // The first load, onRefresh and the reload after a delete all send the same parameters, so
        // keep the endpoint and checked value in step across all three.
        openUrl("https://api.group-buy.example/index.php/app/user" + url, new String[]{"sess_id", "checked"}, new String[]{getSessId(), "4"}, null, null, false, true, false);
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
        // A completed delete is followed by a reload using the list parameters, and the delete
        // reply itself is not parsed.
        if (whatApi == 1) {
            openUrl("https://api.group-buy.example/index.php/app/user" + url, new String[]{"sess_id", "checked"}, new String[]{getSessId(), "4"}, null, null, false, true);
        } else {
            lv.onRefreshComplete();
            // These keys are the only ones kept per element. convert reads status, title,
            // actual_price and image_url, and the delete menu reads group_id.
            String[] mapKey = {"group_id", "status", "create_time", "title", "number_price", "actual_price", "image_url"};
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, mapKey), true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    @Override
    public void onConnError(String result, int whatApi) {
        // Only whatApi 0 ends the refresh and sends null rows. A failed delete, sent as 1, leaves
        // the list as it was.
        if (whatApi == 0) {
            lv.onRefreshComplete();
            sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, null, true), MessageHandler.WHAT_CHANGE_ADAPTER);
        }
    }

    @Override
    public void onBackground(int whatApi) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A plain tap opens the row's delete menu rather than a detail view.
        lv.smoothOpenMenu(position);
    }


    @Override
    public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
        // position indexes mDatum directly, so it must match the adapter's row order. Each entry
        // is a map built from the keys parsed in onConnComplete.
        Map<String, Object> map = (Map<String, Object>) mDatum.get(position);
        switch (index) {
            case 0:
                // The delete is sent as whatApi 1, which is what makes onConnComplete reload the
                // list instead of parsing the reply as rows.
                openUrl("https://api.group-buy.example/index.php/app/user/groupbuyorder/deleteGroup", new String[]{"sess_id", "group_id"}, new String[]{getSessId(), map.get("group_id").toString()}, null, null, 1, true, true);
                break;
        }
        return false;
    }

    @Override
    public void onRefresh() {
        openUrl("https://api.group-buy.example/index.php/app/user" + url, new String[]{"sess_id", "checked"}, new String[]{getSessId(), "4"}, null, null, false, true);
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
            holder.setText(R.id.tv_price, getString(R.string.text_f_price, map.get("actual_price")));
            // Status is compared as a string. "6" shows the refunding text, and every other value
            // shows the processed text.
            if (map.get("status").equals("6")) {
                holder.setText(R.id.tv_status, getString(R.string.text_refunding));
            } else {
                holder.setText(R.id.tv_status, getString(R.string.text_refund_processed));
            }
            holder.setTextColor(R.id.tv_status_action, getResources().getColor(R.color.c_18b4ed));
            holder.setText(R.id.tv_status_action, getString(R.string.text_please_see_the_details));
            // Thumbnail size T_300 is loaded from the row's image_url, as in the other two order
            // lists.
            holder.setImageViewByAddress(R.id.iv_shop_img, map.get("image_url"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);
            holder.getView(R.id.tv_status_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                }
            });
        }

    }
}
