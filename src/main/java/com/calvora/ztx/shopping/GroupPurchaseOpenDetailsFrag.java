/*
 * Shows one group-buy offer and lets the user join it. initEvent requests the offer using the s_id
 * argument. onConnComplete then fills the views through sendMessage, keeps the server's id in a
 * field and starts a one-second countdown driven by run. Tapping the participate button sends a
 * register request tagged 1. When that succeeds, a payment-info request tagged 2 follows, and its
 * result is handed raw to GroupConfirmOrderFrag. The countdown keeps rescheduling itself until
 * endTime reaches zero, and onDestroy removes it.
 */
package com.calvora.ztx.shopping;

import android.graphics.Paint;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.entity.ColorRes;
import com.calvora.ztx.entity.ImageIndicatorBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ViewPagerIndicator;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class GroupPurchaseOpenDetailsFrag extends BaseFragment implements Runnable {
    private TextView tvGoodsName;
    private TextView tvOldPrice;
    private TextView tvNewPrice;
    private TextView tvGoodsDescribe;
    private TextView tvSignUp;
    private TextView tvTime;
    private ViewPagerIndicator vp;
    private TextView tvParticipate;
    private TextView tvEndTime;
    /**
     * Milliseconds left until the offer ends, measured from when the detail response was handled;
     * run lowers it by 1000 per tick and treats zero or less as ended.
     */
    private long endTime;
    /**
     * Offer id as returned in the detail response; the register and payment requests send it as
     * group_id, so it stays null until that response has been handled.
     */
    private String id;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        // This local only feeds the first request; the field with the same name is set later from
        // the response.
        String id = getArgument(new String[]{"s_id"}).get("s_id").toString();
        // This call passes no request tag; the fields it asks for are parsed in the last branch of
        // onConnComplete, the branch for tags other than 1 and 2.
        openUrl("https://api.shop.example/index.php/app/shop/groupbuy/groupInfo", new String[]{"sess_id","id"}, new String[]{getSessId(),id},null,null,true,true);
        setOnClick(new int[]{R.id.tv_participate_now});

        vp.setIndicator(true).setAutoScroll().setColorList(R.color.bg_selector_state_ff5000_to_white);
        tvOldPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        compatibleScaleHeight(new View[]{vp},new int[]{856});
        compatibleScaleHeight(new int[]{R.id.v_temp,R.id.lin_temp,R.id.lin_temp1},new int[]{30,160,92});
        compatTextSize(new View[]{tvGoodsName,tvGoodsDescribe,tvOldPrice,tvSignUp,tvNewPrice,tvTime, tvEndTime,tvParticipate});
        compatTextSize(new int[]{R.id.tv_temp,R.id.tv_temp1,R.id.tv_temp2,R.id.tv_ic_temp});
    }

    @Override
    public void initView() {
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvOldPrice = (TextView) findViewById(R.id.tv_old_price);
        tvNewPrice = (TextView) findViewById(R.id.tv_new_price);
        tvGoodsDescribe = (TextView) findViewById(R.id.tv_goods_describe);
        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        tvTime = (TextView) findViewById(R.id.tv_time);
        vp = (ViewPagerIndicator) findViewById(R.id.vp);
        tvEndTime = (TextView) findViewById(R.id.tv_end_time);
        tvParticipate = (TextView) findViewById(R.id.tv_participate_now);
    }

    @Override
    public int inflater() {
        return R.layout.lay_group_purchase_details1;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Tag 1 is the register request sent from onClick; once it succeeds, the payment
        // information for the same group id is fetched under tag 2.
        if (which ==  1) {
            openUrl("https://api.shop.example/index.php/app/user/groupbuyorder/makePayInfo", new String[]{"sess_id", "group_id"}, new String[]{getSessId(), id}, null, null, 2,true,true);
            System.out.println("https://api.shop.example/index.php/app/user/groupbuyorder/makePayInfo"+",,,"+id);
        } else if (which == 2) {
          // The payment-info JSON is passed on unparsed under the key s_result.
          replaceFragment(new GroupConfirmOrderFrag().setArgument(new String[]{"s_result"},new Object[]{result}),true);
        } else {
            Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"id", "title", "o_price", "s_info", "number_price", "register_number", "actual_number", "actual_price", "end_time", "image_url", "img_list", "status","mystatus"});
            // Stored for the later register and payment requests; a missing id throws here before
            // any view is updated.
            id = map.get("id").toString();
            sendMessage(tvGoodsName, map.get("title"), null, MessageHandler.WHAT_SET_TEXT);
            sendMessage(vp, map.get("img_list"), new ImageIndicatorBean(ImageIndicatorBean.ImageLoadType.JSON, ImageLoad.LoadType.URL), MessageHandler.WHAT_VP_INDICATOR_NOTIFY);
            sendMessage(tvOldPrice, map.get("o_price") + getString(R.string.text_money), null, MessageHandler.WHAT_SET_TEXT);
            sendMessage(tvNewPrice, "\u00A5 " + map.get("actual_price"), null, MessageHandler.WHAT_SET_TEXT);
            sendMessage(tvGoodsDescribe, map.get("s_info"), null, MessageHandler.WHAT_SET_TEXT);
            sendMessage(tvSignUp, getString(R.string.text_f_participate_in, map.get("actual_number")), null, MessageHandler.WHAT_SET_TEXT);
            // Only the string "1" counts as already joined: the button is greyed, relabelled and
            // disabled, while any other value leaves it active.
            if (map.get("mystatus").equals("1")) {
                sendMessage(tvParticipate, null, new ColorRes(getResources().getColor(R.color.c_676767), R.color.c_c9c9c9), MessageHandler.WHAT_SET_COLOR);
                sendMessage(tvParticipate, getString(R.string.text_have_participate_in), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvParticipate, null, false, MessageHandler.WHAT_ENABLE);
            }
            // end_time is read as seconds since the epoch; an empty value becomes 0, which after
            // the next step gives a negative remainder, so the first tick shows the offer as
            // ended.
            endTime = isEmpty(map.get("end_time")) ? 0 : Long.valueOf(map.get("end_time").toString());
            // Example: if end_time times 1000 is 3600000 ms ahead of the current time, endTime
            // becomes 3600000 and the first tick shows 1:00:00.
            endTime = endTime * 1000 - System.currentTimeMillis();
            // The first tick runs one second later, so tvTime keeps its layout text until then.
            postDelay(this,1000);

        }
    }

    @Override
    public boolean isShowWindow(int which) {
        // Request 1 always answers true; other tags fall back to the base class's answer.
        return which == 1 || super.isShowWindow(which);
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
    public void onDestroy() {
        super.onDestroy();
        // Drops any pending tick so run stops rescheduling itself once the fragment is destroyed.
        removeCallback(this);
    }

    @Override
    public void run() {

        // Ended case: hides the end-time label and the participate button and does not reschedule,
        // which stops the countdown.
        if (endTime <= 0) {
            sendMessage(tvEndTime,null,View.GONE,MessageHandler.WHAT_VISIBLE);
            tvTime.setText(R.string.text_group_buy_end);
            tvParticipate.setVisibility(View.GONE);
        } else {
            // Formats as hours:minutes:seconds with no cap on hours; e.g. 3725000 ms gives 1:02:05
            // (3725000/3600000 = 1, 62 % 60 = 2, 3725 % 60 = 5).
            tvTime.setText(String.format("%d:%02d:%02d", endTime / 3600000, endTime / 60000 % 60, endTime / 1000 % 60));
            // Reschedules before decrementing; the decremented value is what the next tick shows.
            postDelay(this, 1000);
            endTime -= 1000;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The pager's auto scroll follows the fragment's resume and pause.
        vp.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
        vp.onPause();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_participate_now:
                // Tagged 1 so that success continues into the payment-info request in
                // onConnComplete; id is the field filled from the detail response.
                openUrl("https://api.shop.example/index.php/app/shop/Groupbuy/register", new String[]{"sess_id","group_id"}, new String[]{getSessId(),id},null,null,1,true,true);
                System.out.println("https://api.shop.example/index.php/app/shop/Groupbuy/register"+",,,"+id);
                break;
        }
    }
}
