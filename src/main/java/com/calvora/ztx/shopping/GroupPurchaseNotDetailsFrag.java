/*
 * Shows one not-yet-open group-buy offer and lets the user sign up for it. initEvent reads the
 * s_id argument and requests the offer details. onConnComplete posts the images, texts and price
 * tiers to the views through sendMessage, and stores the offer id returned by the server. Tapping
 * sign-up posts that stored id with request tag 1, and the reply carrying that tag shows a success
 * toast and pops back. onResume and onPause forward the lifecycle to the image pager, which is set
 * to auto-scroll.
 */
package com.calvora.ztx.shopping;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.entity.ColorRes;
import com.calvora.ztx.entity.ImageIndicatorBean;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.HalvesView;
import com.calvora.ztx.view.ViewPagerIndicator;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class GroupPurchaseNotDetailsFrag extends BaseFragment {

    private TextView tvGoodsName, tvGoodsDescribe, tvPeopleSignUp, tvSignUp;
    private HalvesView halves;
    private ViewPagerIndicator vp;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        // This local id is used only for the details request; the field id is set later from the
        // reply.
        String id = getArgument(new String[]{"s_id"}).get("s_id").toString();
        openUrl("https://api.mall.example/index.php/app/shop/groupbuy/groupInfo", new String[]{"sess_id", "id"}, new String[]{getSessId(), id}, null, null, true, true);
        setOnClick(new int[]{R.id.tv_sign_up});
        vp.setIndicator(true).setAutoScroll().setColorList(R.color.bg_selector_state_ff5000_to_white);
        // Scales the pager to 856 and the sign-up button to 160 units, and the v_temp spacer to
        // 30, through the inherited scaling helpers.
        compatibleScaleHeight(new View[]{vp, tvSignUp}, new int[]{856, 160});
        compatibleScaleHeight(new int[]{R.id.v_temp}, new int[]{30});
        compatTextSize(new View[]{tvGoodsName, tvGoodsDescribe, tvPeopleSignUp, tvSignUp});
        compatTextSize(new int[]{R.id.tv_temp, R.id.tv_temp1, R.id.tv_ic_temp});
    }

    @Override
    public void initView() {
        tvGoodsName = (TextView) findViewById(R.id.tv_goods_name);
        tvGoodsDescribe = (TextView) findViewById(R.id.tv_goods_describe);
        tvPeopleSignUp = (TextView) findViewById(R.id.tv_people_sign_up);
        halves = (HalvesView) findViewById(R.id.halves);
        tvSignUp = (TextView) findViewById(R.id.tv_sign_up);
        vp = (ViewPagerIndicator) findViewById(R.id.vp);
    }

    @Override
    public int inflater() {
        return R.layout.lay_group_purchase_details;
    }


    /**
     * Offer id from the details reply. It stays null until that reply arrives, so a sign-up tap
     * before then posts a null group_id.
     */
    private String id;

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        // Tag 1 marks the sign-up reply sent from onClick; any other tag is treated as the details
        // reply.
        switch (which) {
            case 1:
                sendMessage(null, getString(R.string.text_sign_up_success), null, MessageHandler.WHAT_TOAST);
                popBackStack();
                break;
            default:
                Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"id", "title", "o_price", "s_info", "number_price", "register_number", "actual_number",
                        "actual_price", "end_time", "image_url", "img_list", "status", "mystatus"});
                id = map.get("id").toString();

                // The image list goes to the pager as JSON, with each image loaded by URL.
                sendMessage(vp, map.get("img_list"), new ImageIndicatorBean(
                        ImageIndicatorBean.ImageLoadType.JSON, ImageLoad.LoadType.URL), MessageHandler.WHAT_VP_INDICATOR_NOTIFY);

                sendMessage(tvGoodsName, map.get("title"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvGoodsDescribe, map.get("s_info"), null, MessageHandler.WHAT_SET_TEXT);
                sendMessage(tvPeopleSignUp, getString(R.string.text_f_people_sign_up, map.get("register_number")), null, MessageHandler.WHAT_SET_TEXT);
                // When mystatus is "1", the button is greyed, given the already-signed-up text and
                // disabled, so no second register request can be sent from it.
                if (map.get("mystatus").equals("1")) {
                    sendMessage(tvSignUp, null, new ColorRes(getResources().getColor(R.color.c_676767), R.color.c_c9c9c9), MessageHandler.WHAT_SET_COLOR);
                    sendMessage(tvSignUp, getString(R.string.text_have_sign_up), null, MessageHandler.WHAT_SET_TEXT);
                    sendMessage(tvSignUp, null, false, MessageHandler.WHAT_ENABLE);
                }

                // Price tiers are sorted ascending before being laid out. Prices "30", "20" and
                // "25" become 20.0, 25.0 and 30.0, and each child is labeled with String.valueOf,
                // so it reads "20.0", along with its index and the total of 3. An empty
                // number_price adds no children.
                List<Map<String, Object>> mapList = JsonFormat.formatArray(map.get("number_price"), new String[]{"price"});
                double[] priceArray = new double[mapList.size()];
                for (int i = 0; i < mapList.size(); i++) {
                    priceArray[i] = Double.valueOf(mapList.get(i).get("price").toString());
                }
                Arrays.sort(priceArray);
                for (int i = 0; i < priceArray.length; i++)
                    sendMessage(halves.getChildView(String.valueOf(priceArray[i]), i, priceArray.length), null, halves, MessageHandler.WHAT_ADD_VIEW);
                break;
        }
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
    public void onResume() {
        super.onResume();
        // Forwards the lifecycle to the auto-scrolling image pager.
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
            case R.id.tv_sign_up:
                // Tagged 1 so onConnComplete can tell this reply apart from the details reply.
                openUrl("https://api.mall.example/index.php/app/shop/Groupbuy/register", new String[]{"sess_id", "group_id"},
                        new String[]{getSessId(), id}, null, null, 1, true, true);

                break;
        }
    }
}
