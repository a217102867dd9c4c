/*
 * Shows the hot-selling shop list in the same way the goods tab does: initEvent binds an adapter
 * to an empty list and requests the shop endpoint with the session id, and onConnComplete passes
 * the parsed rows to the message handler that fills that list. Each row shows the logo, name,
 * comment count, address and a rating from score. A tap picks a mall, take-out or supermarket shop
 * screen from show_type and passes it the shop's fields. Refresh and error callbacks are empty and
 * pull-to-refresh is turned off.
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
 * @描述 店铺 fragment
 */
public class SellingShopFrag extends BaseFragment implements AdapterView.OnItemClickListener, ReloadSwipeListView.onRefreshListener {

    private ReloadSwipeListView lv;
    private SellingShopAdapter adapter;
    /**
     * Same contract as in SellingGoodsFrag: this list and the adapter share one instance that
     * message MessageHandler.WHAT_CHANGE_ADAPTER fills.
     */
    private List mDatum;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        lv.setOnItemClickListener(this);
        mDatum = new ArrayList();
        adapter = new SellingShopAdapter(getActivity(), mDatum, R.layout.lay_surrounding_item);
        lv.setAdapter(adapter);
        lv.setCanRefresh(false);
        lv.setOnRefreshListener(this);
        openUrl("https://api.shop.example/index.php/app/shop/Hot/shop", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
    }

    @Override
    public void initView() {
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
    }

    @Override
    public int inflater() {
        return R.layout.lay_simple_reload_swipe_listview;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Ten keys are kept per item; convert and onItemClick read only these, so a new field to
        // show or pass on must be added here too.
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{"id", "shop_name", "shop_logo", "address", "score", "comment_count", "comment_sum", "order_count", "show_type", "send_price"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        // Values other than 1, 2 and 3 open nothing.
        switch (map.get("show_type").toString()) {
            case "1": //商城
                replaceFragment(new ShopCenterFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}), true);
                break;
            case "2": //外卖
                // These four keys match what ShopActivity passes for its customer take-out shop
                // entry, which adds b_isCus as well.
                replaceFragment(new TakeOutShopFrag().setArgument(new String[]{"s_id", "s_name", "s_shop_logo", "s_send_price"}, new Object[]{map.get("id"), map.get("shop_name"), map.get("shop_logo"), map.get("send_price")}), true);
                break;
            case "3": //超市
                replaceFragment(new LifeMarketShopFrag().setArgument(
                        new String[]{"s_id", "s_name", "s_shop_logo", "s_send_price"},
                        new Object[]{map.get("id").toString(), map.get("shop_name").toString(), map.get("shop_logo").toString(), map.get("send_price").toString()}), true);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    private class SellingShopAdapter extends CommonAdapter {

        /**
         * 创建一个通用适配器
         *
         * @param context  上下文
         * @param mDatum   数据源
         * @param resItemID 数据的布局ID
         */
        public SellingShopAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            // The logo loads with no thumbnail size, unlike the goods rows, and the view is then
            // scaled with a pair of values instead of one.
            holder.setImageViewByAddress(R.id.iv_shop_img, map.get("shop_logo"), ImageLoad.LoadType.URL, null);
            compatibleScale(new View[]{holder.getView(R.id.iv_shop_img)}, new int[]{300}, new int[]{240});
            holder.setText(R.id.tv_shop_name, map.get("shop_name"));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_comments, map.get("comment_count")));
            holder.setText(R.id.tv_address, map.get("address"));
            holder.setText(R.id.tv_distance, 7);
            RatingBar rb; //评分
            rb = (RatingBar) holder.getView(R.id.rating);
            // score is read through its string form, so a stored 4.5 or "4.5" both give a rating
            // of 4.5.
            rb.setRating(Float.valueOf(map.get("score").toString()));
        }
    }
}
