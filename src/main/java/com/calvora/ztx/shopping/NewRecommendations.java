/*
 * Lists recommended new shops and has the same load cycle as the points mall. initView binds lv;
 * initEvent builds mDatum and the adapter, then requests the NewShop index with the session id,
 * and onRefresh repeats that request. Both callbacks stop the refresh indicator and post
 * WHAT_CHANGE_ADAPTER with the parsed rows, or null on error. A row tap routes by show_type: "1"
 * opens ShopCenterFrag with only the id, "2" opens TakeOutShopFrag and "3" opens
 * LifeMarketShopFrag, both with id, name, logo and send price. Any other show_type is ignored.
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.RatingBar;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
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

/**
 * 新品推荐
 */
public class NewRecommendations extends BaseFragment implements  AdapterView.OnItemClickListener, ReloadSwipeListView.onRefreshListener {

    private ReloadSwipeListView lv;

    private List mDatum;
    private NewRecommenAdapter adapter;

    @Override
    public int inflater() {
        return R.layout.lay_new_recommendations;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        lv.onRefreshComplete();
        // The listed keys cover everything used later: the adapter reads shop_logo, shop_name,
        // comment_count, address and score, and onItemClick reads show_type, id, shop_name,
        // shop_logo and send_price.
        sendMessage(
                null,
                null,
                new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{
                        "id", "shop_name", "shop_logo", "address", "score", "comment_count", "comment_sum", "is_delivery", "delivery_price", "send_price", "delivery_info", "show_type"}), true),
                MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {
        // A failed load still ends the refresh and posts an update with null rows.
        lv.onRefreshComplete();
        sendMessage(null,
                null,
                new BaseAdapterBean(adapter, mDatum, null, true),
                MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        lv.setOnItemClickListener(this);
        mDatum = new ArrayList();
        // Rows reuse the lay_surrounding_item layout, so its view ids must match those set in
        // convert.
        adapter = new NewRecommenAdapter(getActivity(), mDatum, R.layout.lay_surrounding_item);
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(this);
        openUrl("https://api.shopdemo.example/index.php/app/shop/NewShop/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
    }

    @Override
    public void initView() {
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
    }

    @Override
    public void onLeftClickListener() {
        finish();
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        // show_type is compared as a string, so a value of "2" matches but a missing show_type
        // makes toString throw. Values other than "1", "2" and "3" fall through without
        // navigating.
        switch (map.get("show_type").toString()){
            case "1":
                replaceFragment(
                        new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}),
                        true);
                break;
            case "2":
                // Case "2" passes the map values as they are, so a null field becomes a null
                // argument.
                replaceFragment(
                        new TakeOutShopFrag().setArgument(new String[]{"s_id", "s_name", "s_shop_logo", "s_send_price"}, new Object[]{map.get("id"), map.get("shop_name"), map.get("shop_logo"), map.get("send_price")}),
                        true);
                break;
            case "3":
                // Case "3" calls toString on each value first, so every one of the four fields
                // must be present here.
                replaceFragment(
                        new LifeMarketShopFrag().setArgument(new String[]{"s_id", "s_name", "s_shop_logo", "s_send_price"},
                                                                new Object[]{
                                                                            map.get("id").toString(),
                                                                            map.get("shop_name").toString(),
                                                                            map.get("shop_logo").toString(),
                                                                            map.get("send_price").toString()}),
                        true);
                break;
        }
    }

    @Override
    public void onRefresh() {
        openUrl("https://api.shopdemo.example/index.php/app/shop/NewShop/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {
    }

    /**
     * Fills each lay_surrounding_item row from a shop map: logo, name, comment count, address,
     * distance and star rating.
     */
    private class NewRecommenAdapter extends CommonAdapter {

        public NewRecommenAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            // A null thumbnail type is passed here, where the points mall passes T_100.
            holder.setImageViewByAddress(R.id.iv_shop_img, map.get("shop_logo"), ImageLoad.LoadType.URL, null);
            compatibleScale(new View[]{holder.getView(R.id.iv_shop_img)}, new int[]{300}, new int[]{240});
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            // comment_count is inserted into the text_f_comments format string.
            holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map.get("comment_count")));
            holder.setText(R.id.tv_address, map.get("address"));
            holder.setText(R.id.tv_distance, 7);//todo 位置
            RatingBar rb = (RatingBar) holder.getView(R.id.rating);
            // score is parsed from its string form, so "4.5" shows four and a half stars. A
            // missing or non-numeric score throws while the row is drawn.
            rb.setRating(Float.valueOf(map.get("score").toString()));
        }
    }
}
