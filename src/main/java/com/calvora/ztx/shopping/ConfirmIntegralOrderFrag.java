/*
 * Confirms an integral exchange of one goods item by parsing the s_result argument into address
 * and goods info and filling the screen. The user can pick another address, and then the order is
 * submitted. setAddress and onActivityResult both set addressId and hide tv_def_address.
 * confirmOrder refuses to submit while tv_def_address is visible or result or addressId is empty,
 * so an address must be loaded or chosen first. setGoodsInfo fills id, num and name for the
 * submission, and onConnComplete passes name to IntegralExchangeSuccessFrag.
 */
package com.calvora.ztx.shopping;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.entity.IOSAlertInfo;
import com.calvora.ztx.personal_center.MyAddressFrag;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

/**
 * 确认积分兑换
 */
public class ConfirmIntegralOrderFrag extends BaseFragment{

    private List<Map<String,Object>> bonusList; //红包列表
    private TextView tvPhone;
    
    private TextView tvAddress;
    
    private TextView tvConsignee;
    
    private TextView tvDefAddress;
    
    private View     linAddressGroup;//收货地址
    
    /**
     * Comes from the default address in s_result or from the address picked in MyAddressFrag, and
     * is sent as address_id.
     */
    public String addressId;
    
    /**
     * Taken from goods_info in setGoodsInfo and sent as the id parameter of the order.
     */
    public String id;//商品id
    
    /**
     * Quantity from goods_info; it multiplies the unit integral for the totals and is sent as num.
     */
    private int num;//商品数量
    
    /**
     * Raw s_result argument, kept so confirmOrder can refuse to submit when it was empty.
     */
    private Object result;
    
    /**
     * Goods title captured in setGoodsInfo and handed to the success screen.
     */
    private String name;
    
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        setOnClick(new int[]{R.id.tv_confirm,R.id.tv_def_address,R.id.lin_address_group,R.id.lin_alipay,R.id.lin_wechat,R.id.lin_delivery});
        result= getArgument(new String[]{"s_result"}).get("s_result"); 
        if(!Utils.isEmpty(result)){
            Map map = JsonFormat.formatJson(result, new String[]{"address","goods_info","theGroupInfo"});
            setAddress(map);//加载默认地址
            setGoodsInfo(map);
        }
    }

    @Override
    public void initView() {
        tvPhone = (TextView)findViewById(R.id.tv_phone_num);
        tvAddress = (TextView)findViewById(R.id.tv_address);
        tvConsignee = (TextView)findViewById(R.id.tv_consignee);
        tvDefAddress = (TextView)findViewById(R.id.tv_def_address);
        linAddressGroup = findViewById(R.id.lin_address_group);
    }

    @Override
    public int inflater() {
        return R.layout.lay_confirm_integral_order;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Any successful reply replaces this screen; the reply body itself is not read.
        replaceFragment(new IntegralExchangeSuccessFrag().setArgument(new String[]{"s_name"}, new Object[]{name}), true);
    }
    
    @Override
    public void onConnError(String result, int which) {
        // The server message is shown as-is in an alert under MessageHandler.WHAT_BUILD_IOS_ALERT_DIALOG.
        sendMessage(null, null, new IOSAlertInfo(true, true, null, null, result, null, null, null, getActivity()), MessageHandler.WHAT_BUILD_IOS_ALERT_DIALOG);
    }

    @Override
    public boolean isShowWindow(int requestCode) {
        return true;
    }
    
    @Override
    public void onLeftClickListener() {
        popBackStack();
    }
    
    @Override
    public void onBackground(int requestCode) {
        
    }
    
    public void confirmOrder(){
        // A visible tv_def_address means no address has been loaded or chosen yet, since both
        // address paths hide it.
        if(tvDefAddress.getVisibility() ==View.VISIBLE||Utils.isEmpty(result)||isEmpty(addressId)){
            sendMessage(null, getString(R.string.text_incomplete_information), null, MessageHandler.WHAT_TOAST);
            return;
        }
        // The quantity is sent as its decimal string, together with the current session id.
        openUrl("https://api.shop-service.example/index.php/app/shop/ordercenter/addintegralorder", new String[]{"sess_id","id","num","address_id"}, new String[]{getSessId(),id,num+"",addressId}, null, null, true, true);//提交订单
    }
    
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_confirm:
                confirmOrder();//提交订单
                break;
            case R.id.tv_def_address:
            case R.id.lin_address_group:
                // MyAddressFrag.REQUEST_CODE_ADDRESS must match the case in onActivityResult so the chosen address comes back
                // here.
                startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose"}, new Object[]{true}), MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
        }
    }
    
    public void setGoodsInfo(Map<String, Object> map){
        if(!isEmpty(map.get("goods_info"))){
            Map scoreMap = JsonFormat.formatJson(map.get("goods_info"), new String[]{"id","num","integral","title","info"});
            // When integral is missing the unit price stays 0, so every total displays as 0积分.
            int price = 0;
            if(!isEmpty(scoreMap.get("integral"))){
                price = Integer.valueOf(scoreMap.get("integral").toString());
            }
            num = Integer.valueOf(scoreMap.get("num").toString());
            id = scoreMap.get("id").toString();
            // For num 2 and integral 150 this shows "x2", "300积分", "300 积分", "2" formatted through
            // text_f_total_of_goods, and "150积分". The title is stored into name inline as it is
            // displayed.
            setTextFormat(new int[]{R.id.tv_num,R.id.tv_goods_name,R.id.tv_integral,R.id.tv_settlement,R.id.tv_num_of_goods,R.id.tv_unit_price},
                    new String[]{"x"+ num,name = scoreMap.get("title").toString(),num*price+"积分",num*price+" 积分",num+"",price+"积分"},
                    new int[]{0,0,0,0,R.string.text_f_total_of_goods,0});
        }
    }
    
    private void setAddress(Map map){
        // Without an address in s_result nothing changes, and tv_def_address stays visible, which
        // blocks confirmOrder.
        if(!isEmpty(map.get("address"))){
            Map addressMap = JsonFormat.formatJson(map.get("address"), new String[]{"id","address","phone","consigneename"});
            setText(new int[]{R.id.tv_phone_num}, new String[]{addressMap.get("phone").toString()});
            setTextFormat(new int[]{R.id.tv_address,R.id.tv_consignee},new String[]{addressMap.get("address").toString(),addressMap.get("consigneename").toString()}, new int[]{R.string.text_f_shipping_address,R.string.text_f_consignee});
            addressId = addressMap.get("id").toString();
            tvDefAddress.setVisibility(View.GONE);
            linAddressGroup.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case MyAddressFrag.REQUEST_CODE_ADDRESS:
                if(resultCode==Activity.RESULT_OK&&data!=null){
                    // The chosen address comes back as a JSON string in the "data" extra, carrying
                    // the same fields as the default address.
                    Map map = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"id","phone","consigneename","address"});
                    addressId = map.get("id").toString();
                    tvAddress.setText(getString(R.string.text_f_shipping_address, map.get("address")));
                    tvPhone.setText(map.get("phone").toString());
                    tvConsignee.setText(getString(R.string.text_f_consignee, map.get("consigneename")));
                    // Hiding tv_def_address here is what lets confirmOrder pass its address check.
                    tvDefAddress.setVisibility(View.GONE);
                    linAddressGroup.setVisibility(View.VISIBLE);
                }
                break;
        }
    }
}
