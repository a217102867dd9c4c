/*
 * Lists points-mall goods in a pull-to-refresh list. initView binds lv, and initEvent needs it, so
 * initView has to run first. initEvent builds the shared mDatum list and the adapter, then
 * requests the IntegralShop index with the session id; onRefresh sends the same request again.
 * Both connection callbacks stop the refresh indicator and post WHAT_CHANGE_ADAPTER with a
 * BaseAdapterBean that pairs the adapter and mDatum with the parsed rows, or with null on error.
 * Tapping a row opens IntegralDetailsFrag with that row's "id" as "s_id".
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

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

public class IntegralMallFrag extends BaseFragment implements AdapterView.OnItemClickListener, ReloadSwipeListView.onRefreshListener {
    private ReloadSwipeListView lv;

    /**
     * Raw list of row maps. The adapter draws from the same instance that each BaseAdapterBean
     * names, so it must not be replaced after initEvent.
     */
    private List mDatum;
    private IntegralAdapter adapter;

    @Override
    public int inflater() {
        return R.layout.lay_integral_mall;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Ends the pull-to-refresh animation before the data update is posted, so the list does
        // not stay in its refreshing state.
        lv.onRefreshComplete();
        // formatArray keeps only the listed keys. convert reads title, subtitle, original_price,
        // integral, home_img and sales, and onItemClick reads id, so a key dropped here shows up
        // as a missing value there.
        sendMessage(
                null,
                null,
                new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{
                        "id", "title", "subtitle", "original_price", "integral", "home_img", "max_buy", "reserve", "sales", "delivery"}), true),
                MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {
        lv.onRefreshComplete();
        // On failure the bean carries null instead of parsed rows, with the same adapter, list and
        // flag as on success.
        sendMessage(null,
                null,
                new BaseAdapterBean(adapter, mDatum, null, true),
                MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        lv.setOnItemClickListener(this);
        setTopBarListener();

        // The list is created before the adapter so both share one instance, which later update
        // messages also reference.
        mDatum = new ArrayList();
        adapter = new IntegralAdapter(getActivity(), mDatum, R.layout.lay_integral_item);
        lv.setAdapter(adapter);
        lv.setOnRefreshListener(this);
        // The initial load and onRefresh send the same URL and parameters, so a change to one must
        // be made in the other.
        openUrl("https://api.shopdemo.example/index.php/app/shop/IntegralShop/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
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
        // Rows are the maps built from formatArray. Only "id" is passed on, and it becomes "s_id"
        // for the details screen.
        Map<String, Object> map = (Map<String, Object>) parent.getItemAtPosition(position);
        replaceFragment(
                new IntegralDetailsFrag().setArgument(new String[]{"s_id"}, new Object[]{map.get("id")}),
                true);
    }

    @Override
    public void onRefresh() {
        openUrl("https://api.shopdemo.example/index.php/app/shop/IntegralShop/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {
    }

    /**
     * Binds each row map onto lay_integral_item: image, title, subtitle, original price, points
     * price and exchange count.
     */
    private class IntegralAdapter extends CommonAdapter {

        public IntegralAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map<String, Object> map = (Map<String, Object>) item;
            // home_img is loaded as a URL at the T_100 thumbnail size.
            holder.setImageViewByAddress(R.id.iv_goods_img, map.get("home_img"), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_100);
            compatibleScale(new View[]{holder.getView(R.id.iv_goods_img)}, new int[]{280});
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_describe, map.get("subtitle"));
            // The original price gets a ¥ prefix and is then drawn with strike-through, so it
            // reads as the old price beside the points cost.
            holder.setText(R.id.tv_old_price, "¥" + map.get("original_price"));
            ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            // tv_new_price shows the "integral" points value, not a money amount.
            holder.setText(R.id.tv_new_price, map.get("integral"));
            // The "sales" count is inserted into the text_f_people_exchange format string.
            holder.setText(R.id.tv_payments, getString(R.string.text_f_people_exchange, map.get("sales")));
        }
    }
}
