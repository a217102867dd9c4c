/*
 * Shows the VIP club summary. On setup it requests the club data with the session id, then fills
 * the points and red-packet counts from the JSON reply. Taps on the three rows either show a
 * placeholder toast or open the red-packet list fragment. Views are found in initView and written
 * only through sendMessage, so every update goes through the message handler.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

/**
 * VIP俱乐部
 */
public class VipClubFrag extends BaseFragment{

    private TextView tvIntegralNum,tvRedPicketNum,tvCouponsNum;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        setOnClick(new int [] {R.id.rl_integral,R.id.rl_red_picket,R.id.rl_coupons});
        // This is the only request the screen makes, so onConnComplete ignores which and treats
        // every reply as the club data.
        openUrl("https://api.community.example/index.php/app/user/userclub/index", new String[]{"sess_id"}, new String[]{getSessId()},null,null,true,true);
    }

    @Override
    public void initView() {
        tvIntegralNum = (TextView) findViewById(R.id.tv_integral_num);
        tvRedPicketNum= (TextView) findViewById(R.id.tv_red_picket_num);
        tvCouponsNum= (TextView) findViewById(R.id.tv_coupons_num);
    }

    @Override
    public int inflater() {
        return R.layout.lay_vip_club;
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Pulls just these two keys from the reply for the count views.
        Map<String,Object> data = JsonFormat.formatJson(result,new String[]{"bonusCounts","my_integral"});
        sendMessage(tvIntegralNum,data.get("my_integral"), null, MessageHandler.WHAT_SET_TEXT);
        sendMessage(tvRedPicketNum,data.get("bonusCounts"), null, MessageHandler.WHAT_SET_TEXT);
    }

    @Override
    public void onBackground(int which) {

    }

    /**
     * 顶部点击事件
     */
    @Override
    public void onLeftClickListener() {
        // Ends the hosting activity rather than popping the back stack.
        finish();
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //积分
            case R.id.rl_integral:
                sendMessage(null,getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
                break;
            //红包
            case R.id.rl_red_picket:
                // Red packets are the only row that opens a new screen; points and coupons only
                // show a toast.
                replaceFragment(new MyRedPicketFrag(),true);
                break;
            //优惠券
            case R.id.rl_coupons:
                sendMessage(null,getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
                break;
        }
    }
}
