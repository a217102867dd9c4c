/*
 * Shows a purchase-success screen with the integral value passed in as an argument and a per-shop
 * list built from a server reply. onConnComplete parses the reply into rows keyed shop_id,
 * shop_name and goods_list. It hands them to the message handler with the adapter and the shared
 * mDatum list. BuySuccessAdapter renders each shop row and nests a ConfirmOrderGoodsAdapter for
 * that shop's goods. initEvent relies on lv having been found by initView, and both buttons close
 * the screen.
 */
package com.calvora.ztx.shopping;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.CommonAdapter;
import com.calvora.ztx.common.ViewHolder;
import com.calvora.ztx.entity.BaseAdapterBean;
import com.calvora.ztx.personal_center.OwnActivity;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 购物成功界面
 */
public class BuySuccessFrag extends BaseFragment{

    /**
     * The same list object is given to the adapter and to the BaseAdapterBean, so rows added
     * through the bean appear in this adapter.
     */
    private List        mDatum;
    private ListView    lv;
    private BuySuccessAdapter adapter;
    
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // A missing "i_integral" reads as 0; the value is shown as is, with no
        // number parsing.
        String jifen = getArgument(new String[]{"i_integral"}).get("i_integral").toString();
        setText(new int[]{R.id.tv_integral_num},new String[]{jifen});
        setOnClick(new int[]{R.id.tv_continue_shopping,R.id.tv_look_order});
        mDatum = new ArrayList();
        // mDatum starts empty, so the list shows nothing until onConnComplete delivers rows.
        adapter = new BuySuccessAdapter(getActivity(), mDatum, R.layout.lay_buy_success_item);
        lv.setAdapter(adapter);
    }
    
    @Override
    public void initView() {
        lv = (ListView)findViewById(R.id.lv);
    }
    
    @Override
    public int inflater() {
        return R.layout.lay_buy_success;
    }

    @Override
    public void onConnComplete(String result, int requestCode) throws IOException {
        // The formatted rows, the adapter and the shared list travel as one bean under MessageHandler.WHAT_CHANGE_ADAPTER,
        // so the list is filled and refreshed off this callback.
        sendMessage(null, null, new BaseAdapterBean(adapter, mDatum, JsonFormat.formatArray(result, new String[]{"shop_id","shop_name","goods_list"}),true), MessageHandler.WHAT_CHANGE_ADAPTER);//加载数据
    }
    
    @Override
    public void onConnError(String result, int requestCode) {
        
    }

    @Override
    public void onBackground(int requestCode) {
        
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_continue_shopping:
                // Only when the host is OwnActivity does continue-shopping set a result carrying
                // buy_success=1; otherwise it finishes without setting one here.
                if(getActivity() instanceof OwnActivity){
                    Intent intent = new Intent();
                    intent.putExtra("buy_success", 1);
                    getActivity().setResult(Activity.RESULT_OK, intent);
                }
                finish();
                break;
            case R.id.tv_look_order:
                // Look-order sets RESULT_OK with no extras, so a caller can tell the two buttons
                // apart by whether buy_success is present.
                getActivity().setResult(Activity.RESULT_OK, null);
                finish();
                break;
        }
    }

    /**
     * 订单适配器
     */
    private class BuySuccessAdapter extends CommonAdapter{

        public BuySuccessAdapter(Context context, List mDatum,int resItemID) {
            super(context, mDatum, resItemID);
        }
        
        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            // Each item is one row map produced by formatArray in onConnComplete.
            Map map = (Map)item;
            holder.setText(R.id.tv_shop_name,map.get("shop_name")+":");
            // This lv is the row's own nested list and shadows the fragment's field.
            ListView lv = (ListView) holder.getView(R.id.lv);
            // goods_list is parsed again and a new adapter is created every time a row is bound.
            lv.setAdapter(new ConfirmOrderGoodsAdapter(getActivity(),JsonFormat.formatArray(map.get("goods_list"), new String[]{"goods_id","num","title","subtitle","original_price","now_price","home_img"}),R.layout.lay_confirm_order_list_item));//加载商品列表数据
            if(map.get("").equals("")){
                holder.setText(R.id.tv_type,getString(R.string.text_conversion_code) + ":");
            }else{
                holder.setText(R.id.tv_type,getString(R.string.text_shopping_volume) + ":");
            }
            holder.setText(R.id.tv_code, map.get(""));
        }
        
    }
    /**
     * 商品列表适配器
     */
    private class ConfirmOrderGoodsAdapter extends CommonAdapter{

        public ConfirmOrderGoodsAdapter(Context context, List mDatum,int ResItemID) {
            super(context, mDatum, ResItemID);
        }
        
        @Override
        public void convert(Object item, ViewHolder holder, int position) {
            Map map = (Map)item;
            // Only title and quantity are shown, for example num 3 displays as "x3"; the other
            // parsed goods keys are not used here.
            holder.setText(R.id.tv_goods_name, map.get("title"));
            holder.setText(R.id.tv_num_of_goods, "x"+map.get("num"));
        }
    }
}
