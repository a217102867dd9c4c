/*
 * Shows the user's personal-center tab. It fetches the nickname, portrait, collection count and
 * conversion-code count from the user index endpoint. Each row tap is routed to OwnActivity with a
 * screen key, except settings, which replaces this fragment, and plot details, which only shows a
 * toast. initView looks up the views that onConnComplete later fills. Collections and personal
 * data are started for a result; onActivityResult then fetches the user info again and, through
 * MainActivity, may refresh the service tab or switch to tab 1.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.service.ServiceFrag;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class OwnFrag extends BaseFragment {

    private TextView tvNickname;
    private TextView tvCollectNum;
    private TextView tvConversionNum;
    private ImageView ivPortrait;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Every clickable row is routed to onClick below.
        setOnClick(new int[]{R.id.lin_setting, R.id.lin_conversion_code, R.id.lin_collect, R.id.lin_shopping_order,
                R.id.lin_take_out_order, R.id.lin_group_purchase_order, R.id.lin_service_order,
                R.id.lin_my_data, R.id.lin_vip_club, R.id.lin_plot_details, R.id.lin_about_us, R.id.lin_integral_order});

        // The order and info rows get a scaled height of 150. The setting row and lin_temp get 254
        // and 202, matched by position in the arrays.
        compatibleScaleHeight(new int[]{R.id.lin_shopping_order, R.id.lin_take_out_order, R.id.lin_group_purchase_order,
                R.id.lin_service_order, R.id.lin_my_data, R.id.lin_vip_club, R.id.lin_plot_details, R.id.lin_about_us, R.id.lin_integral_order}, 150);
        compatibleScaleHeight(new int[]{R.id.lin_setting, R.id.lin_temp}, new int[]{254, 202});

        // Both icons are scaled to 150 by 150.
        compatibleScale(new int[]{R.id.iv_collect, R.id.iv_conversion_code}, new int[]{150, 150});

        // Initial load of the user data with the session id; the response arrives in
        // onConnComplete.
        openUrl("https://api.property-app.example/index.php/app/user/index/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
    }

    @Override
    public void initView() {
        this.tvNickname = (TextView) findViewById(R.id.tv_nickname);
        this.tvConversionNum = (TextView) findViewById(R.id.tv_conversion_num);
        this.tvCollectNum = (TextView) findViewById(R.id.tv_collect_num);
        this.ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
    }

    @Override
    public int inflater() {
        return R.layout.lay_own;
    }

    @Override
    public void onConnComplete(String result, int what) throws IOException {
        // The response carries a nested userInfo object, which is parsed a second time for
        // nickname and photo.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"userInfo", "collect_number", "cdkey_number"});
        Map<String, Object> userInfo = JsonFormat.formatJson(map.get("userInfo"), new String[]{"nickname", "photo"});
        // Text is set through sendMessage with WHAT_SET_TEXT rather than directly on the views
        // here.
        sendMessage(tvNickname, userInfo.get("nickname"), null, MessageHandler.WHAT_SET_TEXT);

        // The portrait is loaded from the photo URL at the T_100 thumbnail size.
        Utils.loadImage(userInfo.get("photo"), ivPortrait, ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_100);
        sendMessage(tvCollectNum, map.get("collect_number"), null, MessageHandler.WHAT_SET_TEXT);
        // Unlike collect_number, cdkey_number is converted to a String before it is sent.
        sendMessage(tvConversionNum, map.get("cdkey_number").toString(), null, MessageHandler.WHAT_SET_TEXT);
    }

    @Override
    public void onConnError(String result, int what) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_setting:
                // Settings replace this fragment in place rather than opening OwnActivity, and
                // receive the nickname currently shown on screen.
                replaceFragment(new SettingFrag().setArgument(new String[]{"s_nickname"}, new Object[]{tvNickname.getText().toString()}), true);
                break;

            case R.id.lin_conversion_code:
                // The screen key always goes under WHAT_KEY; OwnActivity chooses the fragment and
                // its arguments from that key.
                startActivity(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY}, new String[]{OwnActivity.WHAT_OWN_CONVERSION_CODE}, false);
                break;

            case R.id.lin_collect:
                // CollectFrag.REQUEST_CODE is matched in onActivityResult, so the counts refresh and the
                // tab may switch when this screen returns.
                startActivityForResult(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY}, new String[]{OwnActivity.WHAT_OWN_COLLECT}, CollectFrag.REQUEST_CODE);
                break;

            case R.id.lin_shopping_order:
                startActivity(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY, "s_name", "s_url"}, new String[]{OwnActivity.WHAT_OWN_SHOPPING_ORDER, getString(R.string.text_shopping_order), "/Myorder/index"}, false);
                break;

            case R.id.lin_take_out_order:
                // The extras are all strings here, so the take-out flag is sent as "1".
                startActivity(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY, "s_name", "s_url", "i_isTakeOut"}, new String[]{OwnActivity.WHAT_OWN_TAKE_OUT_ORDER, getString(R.string.text_take_out_order), "/Myorder/index", "1"}, false);
                break;

            case R.id.lin_group_purchase_order:
                startActivity(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY, "s_name", "s_url"}, new String[]{OwnActivity.WHAT_OWN_GROUP_PURCHASE_ORDER, getString(R.string.text_group_purchase_order), "/groupbuyorder/index"}, false);
                break;

            case R.id.lin_integral_order:
                startActivity(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY}, new String[]{OwnActivity.WHAT_OWN_INTEGRAL_ORDER}, false);
                break;

            case R.id.lin_service_order:
                startActivity(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY}, new String[]{OwnActivity.WHAT_OWN_SERVICE_ORDER}, false);
                break;

            case R.id.lin_my_data:
                // MyDataFrag.REQUEST_CODE is matched in onActivityResult, where the user info is refreshed
                // on both this tab and the service tab.
                startActivityForResult(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY}, new String[]{OwnActivity.WHAT_OWN_MY_DATA}, MyDataFrag.REQUEST_CODE);
                break;

            case R.id.lin_vip_club:
                startActivity(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY}, new String[]{OwnActivity.WHAT_OWN_VIP_CLUB}, false);
                break;

            case R.id.lin_plot_details:
                // This row opens nothing; it only shows a look-forward-to toast through the
                // message handler.
                sendMessage(null, getString(R.string.text_do_please_look_forward_to), null, MessageHandler.WHAT_TOAST);
                break;

            case R.id.lin_about_us:
                startActivity(OwnActivity.class, new String[]{OwnActivity.WHAT_KEY}, new String[]{OwnActivity.WHAT_OWN_ABOUT_US}, false);
                break;
        }
    }

    @Override
    public void onBackground(int what) {
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK are ignored, so a cancelled screen leaves the shown values
        // as they were.
        if (resultCode == Activity.RESULT_OK){
            switch (requestCode){
                case MyDataFrag.REQUEST_CODE:
                    // Casts assume the host is MainActivity and that position 0 holds a
                    // ServiceFrag; otherwise they throw ClassCastException.
                    ServiceFrag frag = (ServiceFrag) ((MainActivity) getActivity()).getFragmentByPosition(0);
                    frag.updateUserInfo();
                    // The user info is fetched again so that changed profile data also shows on
                    // this tab.
                    openUrl("https://api.property-app.example/index.php/app/user/index/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
                    break;

                case CollectFrag.REQUEST_CODE:
                    // A buy_success extra of 1 switches MainActivity to tab index 1; a null intent
                    // or any other value stays on this tab.
                    if(data != null && data.getIntExtra("buy_success", 0) == 1){
                        ((MainActivity) getActivity()).setCurrentItem(1);//切换到下标为1的Tab
                    }
                    // The counts are fetched again whether or not the tab switched. This is the
                    // last case, so the missing break lets nothing fall through.
                    openUrl("https://api.property-app.example/index.php/app/user/index/index", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, true, true);
            }
        }
    }
}
