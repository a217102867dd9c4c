/*
 * Lists the goods matching one filter and opens the detail page for the tapped item. The filter
 * comes from the id, promote, new and category arguments and is sent unchanged to goodsList both
 * on start and on every pull-to-refresh. Each response or error first ends the refresh animation,
 * then hands the parsed rows, or null on error, to the handler with the shared mDatum. Tapping a
 * row opens GoodsDetailsFrag with that row's id and shop_id.
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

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

public class GoodsFrag extends BaseFragment implements AdapterView.OnItemClickListener, ReloadSwipeListView.onRefreshListener {
    private ReloadSwipeListView lv;
    /**
     * These filter values are read once and reused by every load.
     */
    private String id, promote, iNew, cateId;
    private List mDatum;
    private GoodsAdapter adapter;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        Map<String, Object> argument = getArgument(new String[]{"s_id", "i_promote", "i_new", "i_cate_id", "s_name"});
        // Every argument is read with toString(); a missing one reads as "" or 0.
        // GoodsDetailsFrag, by contrast, is opened here with only "s_id" and "s_shop_id".
        id = argument.get("s_id").toString();
        promote = argument.get("i_promote").toString();
        iNew = argument.get("i_new").toString();
        cateId = argument.get("i_cate_id").toString();
        lv.setOnItemClickListener(this);
        mDatum = new ArrayList<Map<String, Object>>();
        setTopBarListener();
        setTopBarTitle(argument.get("s_name").toString());
        adapter = new GoodsAdapter(getActivity(), mDatum, R.layout.lay_all_goods_item);
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(this);
        // Initial load; onRefresh repeats this same request.
        openUrl("https://api.shop.example/index.php/app/shop/Nearby/goodsList", new String[]{"sess_id", "id", "is_promote", "is_new", "cat_id"}, new String[]{getSessId(), id, promote, iNew, cateId}, null, null, true,
                true);
    }

    @Override
    public void initView() {
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
    }

    @Override
    public int inflater() {
        return R.layout.lay_all_goods;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // The refresh animation is stopped before the data update, on success and on error alike.
        lv.onRefreshComplete();
        // Each goods entry becomes a map with these keys; convert later reads home_img, title,
        // subtitle and both prices from it.
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum,
                JsonFormat.formatArray(result, new String[]{"id", "shop_id", "title", "subtitle", "shop_cat_id", "original_price", "now_price", "home_img", "pro_cat_id"}), true),
                MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {
        lv.onRefreshComplete();
        // On error, null data is passed with the same adapter and list.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> item = (Map<String, Object>) parent.getItemAtPosition(position);
        // Only id and shop_id are passed on, so the detail page gets no b_from_home argument from
        // here.
        replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_id", "s_shop_id"}, new Object[]{item.get("id"), item.get("shop_id")}), true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    @Override
    public void onRefresh() {
        // Refresh reissues the initial request with the same stored filter values.
        openUrl("https://api.shop.example/index.php/app/shop/Nearby/goodsList", new String[]{"sess_id", "id", "is_promote", "is_new", "cat_id"}, new String[]{getSessId(), id, promote, iNew, cateId}, null, null,
                true, true);
    }

    private class GoodsAdapter extends CommonAdapter {

        public GoodsAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            compatibleScale(new View[]{holder.getView(R.id.iv_goods_img)}, new int[]{278});
            // The row image loads by URL at the T_100 thumbnail size.
            holder.setImageViewByAddress(R.id.iv_goods_img, map.get("home_img"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_100);
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
            holder.setText(R.id.tv_new_price, "¥" + map.get("now_price"));
            // The payments, comments and integral figures are constants passed into the format
            // strings, so every row shows 10, 10 and 7.
            holder.setText(R.id.tv_payments, getString(R.string.text_f_people_payments, 10));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, 10));
            holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, 7));
        }
    }
}
