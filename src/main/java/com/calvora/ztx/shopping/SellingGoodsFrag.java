/*
 * Shows the hot-selling goods list: initEvent binds an adapter to an empty list and requests the
 * goods endpoint with the session id, and onConnComplete hands the parsed JSON rows to the shared
 * message handler, which fills that same list. The private adapter draws each row's image, prices
 * and counts. A tap reads the row's show_type and opens a goods detail, take-out or supermarket
 * screen with the ids it needs. Pull-to-refresh is switched off and the refresh and error
 * callbacks do nothing, so the list loads once per initEvent.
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

/**
 * @描述 商品 fragment
 */
public class SellingGoodsFrag extends BaseFragment implements AdapterView.OnItemClickListener, ReloadSwipeListView.onRefreshListener {

    private ReloadSwipeListView lv;
    private SellingGoodsAdapter adapter;
    private List mDatum;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        lv.setOnItemClickListener(this);
        // The list is made before the adapter and passed to it, so both hold one instance;
        // replacing mDatum later would leave the adapter showing the old list.
        mDatum = new ArrayList();
        adapter = new SellingGoodsAdapter(getActivity(), mDatum, R.layout.lay_all_goods_item);
        lv.setAdapter(adapter);
        lv.setCanRefresh(false);
        lv.setOnRefreshListener(this);
        openUrl("https://api.shop.example/index.php/app/shop/Hot/goods", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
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
        // Only these keys are taken from each JSON item; convert and onItemClick read nothing
        // else. The bean and message code MessageHandler.WHAT_CHANGE_ADAPTER hand the rows to the shared handler that fills
        // mDatum.
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{"id", "shop_id", "title", "subtitle", "original_price", "now_price", "home_img", "sale_count", "comment_count", "send_integral", "show_type"}), true), MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {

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
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);

        // Values other than 1, 2 and 3 fall through without opening anything.
        switch (map.get("show_type").toString()) {
            case "1": //普通商品
                // The same GoodsDetailsFrag is also started from ShopActivity, where it gets
                // b_from_home as well; this path passes only the two ids.
                replaceFragment(new GoodsDetailsFrag().setArgument(new String[]{"s_id", "s_shop_id"}, new Object[]{map.get("id"), map.get("shop_id")}), true);
                break;
            case "2": //外卖
                // Take-out and supermarket rows pass the row's shop_id under the key s_id, whereas
                // a normal goods row passes its own id there: a row with id 12 and shop_id 5 opens
                // TakeOutFrag with s_id 5.
                replaceFragment(new TakeOutFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("shop_id")}), true);
                break;
            case "3": //超市
                replaceFragment(new LifeSupermarketFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("shop_id")}), true);
                break;
        }
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }

    private class SellingGoodsAdapter extends CommonAdapter {

        /**
         * 创建一个通用适配器
         *
         * @param context  上下文
         * @param mDatum   数据源
         * @param resItemID 数据的布局ID
         */
        public SellingGoodsAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setImageViewByAddress(R.id.iv_goods_img, map.get("home_img"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_100);
            compatibleScale(new View[]{holder.getView(R.id.iv_goods_img)}, new int[]{278});
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            // Prices are joined to the ¥ sign as they come from the JSON, so now_price 9.9 shows
            // as ¥9.9 and a missing key as ¥null.
            holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
            holder.setText(R.id.tv_new_price, "¥" + map.get("now_price"));
            // Each count fills the one argument of its format string resource.
            holder.setText(R.id.tv_payments, getString(R.string.text_f_people_payments, map.get("sale_count")));
            holder.setText(R.id.tv_comments, getString(R.string.text_f_people_comments, map.get("comment_count")));
            holder.setText(R.id.tv_integral, getString(R.string.text_f_giving_integral, map.get("send_integral")));
        }
    }
}
