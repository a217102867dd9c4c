/*
 * Lists open group-buy offers in a pull-to-refresh list and opens the detail screen for a tapped
 * row. initEvent wires the adapter, the click listener and the refresh listener before requesting
 * the list, and onRefresh repeats the same request. Each response, and each error, is routed
 * through sendMessage as a WHAT_CHANGE_ADAPTER message carrying the adapter and mDatum. The inner
 * adapter then draws rows from the parsed maps.
 */
package com.calvora.ztx.shopping;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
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

public class GroupPurchaseOpenFrag extends BaseFragment implements AdapterView.OnItemClickListener,ReloadSwipeListView.onRefreshListener{
    private ReloadSwipeListView lv;
    /**
     * Backing list shared by the adapter and every adapter-change message; its rows are maps
     * parsed from the list response.
     */
    private List mDatum;
    private GroupPurchaseOpenAdapter adapter;
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        mDatum = new ArrayList();
        adapter = new GroupPurchaseOpenAdapter(getActivity(),mDatum, R.layout.lay_group_purchase_item);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        lv.setOnRefreshListener(this);
        // Sends sess_id plus a fixed checked value of "2"; onRefresh sends the same parameters.
        openUrl("https://api.shop.example/index.php/app/shop/groupbuy/index", new String[]{"sess_id","checked"}, new String[]{getSessId(),"2"},null,null,false,true,false);
    }

    @Override
    public void initView() {
        lv = (ReloadSwipeListView) findViewById(R.id.lv);
    }

    @Override
    public int inflater() {
        return R.layout.lay_simple_reload_swipe_listview_divider_transparent_13;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // The refresh indicator is closed first, whether or not the response holds any rows.
        lv.onRefreshComplete();

        // Only the listed keys are kept from each array element; the row adapter and onItemClick
        // read a subset of them.
        sendMessage(null,null,new BaseAdapterBean(adapter,mDatum,JsonFormat.formatArray(result,new String[]{"id","title","o_price","s_info","number_price","register_number","actual_number","actual_price","image_url","status"}),true),MessageHandler.WHAT_CHANGE_ADAPTER);
    }

    @Override
    public void onConnError(String result, int which) {
        lv.onRefreshComplete();
        // On failure, a null list is still posted through the same message type, with the same
        // flag as a success.
        sendMessage(null,null,new BaseAdapterBean(adapter,mDatum,null,true),MessageHandler.WHAT_CHANGE_ADAPTER);

    }

    @Override
    public void onBackground(int which) {

    }

    /**
     * The detail fragment is placed by the parent fragment, which must be a BaseFragment or the
     * cast throws; the row's id becomes the s_id argument that GroupPurchaseOpenDetailsFrag reads.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        ((BaseFragment) getParentFragment()).replaceFragment(new GroupPurchaseOpenDetailsFrag().setArgument(new String[]{"s_id"}, new Object[]{((Map) parent.getItemAtPosition(position)).get("id")}),true);

    }
    /**
     * Row adapter whose convert restyles and refills the row view on each call: text sizes,
     * heights, strike-through, price bar background and data.
     */
    private class GroupPurchaseOpenAdapter extends CommonAdapter {

        public GroupPurchaseOpenAdapter(Context context, List mDatum, int resItemID) {
            super(context, mDatum, resItemID);
        }

        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            compatTextSize(new float[]{50,40,40,47},new View[]{holder.getView(R.id.tv_new_price),holder.getView(R.id.tv_old_price),holder.getView(R.id.tv_sign_up),holder.getView(R.id.tv_describe)});
            View linPrice = holder.getView(R.id.lin_temp);
            compatibleScaleHeight(new View[]{holder.getView(R.id.rl_temp),linPrice},new int[]{665,100});
            ((TextView) holder.getView(R.id.tv_old_price)).getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
            ColorDrawable colorDrawable = new ColorDrawable(getResources().getColor(R.color.c_5d6477));
            // Alpha runs from 0 to 255, so 229 leaves the price bar about 90% opaque.
            colorDrawable.setAlpha(229);
            linPrice.setBackgroundDrawable(colorDrawable);
            Map<String, Object> map = (Map<String, Object>) item;
            holder.setBackgroundResource(R.id.rl_new_price, R.color.c_f72862);
            holder.setImageResource(R.id.iv_new_price, R.drawable.icon_group_purchase_price1);
            holder.setText(R.id.tv_new_price, "\u00A5 " + map.get("actual_price"));
            holder.setText(R.id.tv_old_price, "\u00A5 "+ map.get("o_price"));
            holder.setText(R.id.tv_sign_up, getString(R.string.text_f_sold, map.get("actual_number")));
            holder.setText(R.id.tv_describe,map.get("s_info"));
            // image_url must be present, since calling toString on a missing value throws.
            holder.setImageViewByAddress(R.id.iv_shop_img,map.get("image_url").toString(), ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_100);
        }
    }

    @Override
    public void onRefresh() {
        // Same endpoint and parameters as the first load, so a pull reloads the whole list.
        openUrl("https://api.shop.example/index.php/app/shop/groupbuy/index", new String[]{"sess_id","checked"}, new String[]{getSessId(),"2"},null,null,false,true);
    }

    @Override
    public void onRefreshStateChange(boolean isInTouching, byte status, PtrIndicator ptrIndicator) {

    }
}
