/*
 * Hosts the personal-center screens. A caller puts one of the WHAT_OWN_* keys under WHAT_KEY, and
 * initEvent starts the matching fragment with the arguments it needs. The four order keys all
 * start OrderFrag and differ only in title, request path and, for take-out, an i_isTakeOut of 1.
 * The settings and service-order cases take a value from the intent's extras, and the remaining
 * keys start their fragment with no arguments.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;

import com.calvora.ztx.common.BaseActivity;
import com.ztx.mfqq.R;

import java.io.IOException;

public class OwnActivity extends BaseActivity {

    /**
     * Intent extra name under which callers such as OwnFrag pass the screen key.
     */
    public final static String WHAT_KEY = "what_own";

    public final static String WHAT_OWN_SETTING = "setting";
    public final static String WHAT_OWN_SHOPPING_ORDER = "shopping_order";
    public final static String WHAT_OWN_GROUP_PURCHASE_ORDER = "group_purchase";
    public final static String WHAT_OWN_SERVICE_ORDER = "service_order";
    public final static String WHAT_OWN_MY_DATA = "my_data";
    public final static String WHAT_OWN_VIP_CLUB = "vip_club";
    public final static String WHAT_OWN_PLOT_DETAILS = "plot_details";
    public final static String WHAT_OWN_ABOUT_US = "about_us";
    public final static String WHAT_OWN_CONVERSION_CODE = "conversion_code";
    public final static String WHAT_OWN_COLLECT = "collect";
    public final static String WHAT_OWN_TAKE_OUT_ORDER = "take_out";
    public final static String WHAT_OWN_INTEGRAL_ORDER = "integral_order";

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // If this is null, the String switch below throws NullPointerException. A value that
        // matches no case starts no fragment.
        String what = getStringExtra(WHAT_KEY);

        switch (what) {
            case WHAT_OWN_SETTING:
                // The nickname extra sent by the caller is forwarded to SettingFrag as s_nickname.
                startFragment(new SettingFrag().setArgument(new String[]{"s_nickname"}, new Object[]{getExtras(new String[]{"s_nickname"}).get("s_nickname")}));
                break;

            case WHAT_OWN_TAKE_OUT_ORDER:
                // Take-out and shopping orders share the /Myorder/index path; inside OrderFrag,
                // only the title and i_isTakeOut = 1 set them apart.
                startFragment(new OrderFrag().setArgument(new String[]{"s_name", "s_url", "i_isTakeOut"}, new Object[]{getString(R.string.text_take_out_order), "/Myorder/index", 1}));
                break;

            case WHAT_OWN_SHOPPING_ORDER:
                startFragment(new OrderFrag().setArgument(new String[]{"s_name", "s_url"}, new Object[]{getString(R.string.text_shopping_order), "/Myorder/index"}));
                break;

            case WHAT_OWN_GROUP_PURCHASE_ORDER:
                // The group-purchase title is what OrderFrag matches to build its four group
                // pages, fetched from /groupbuyorder/index.
                startFragment(new OrderFrag().setArgument(new String[]{"s_name", "s_url"}, new Object[]{getString(R.string.text_group_purchase_order), "/groupbuyorder/index"}));
                break;

            case WHAT_OWN_INTEGRAL_ORDER:
                // The integral title is what OrderFrag matches to build its two-page layout.
                startFragment(new OrderFrag().setArgument(new String[]{"s_name", "s_url"}, new Object[]{getString(R.string.text_integral_order), "/Myorder/integral"}));
                break;

            case WHAT_OWN_SERVICE_ORDER:
                // The intent's "position" extra reaches the service-order screen as s_position.
                startFragment(new ServiceOrderFrag().setArgument(new String[]{"s_position"}, new Object[]{getStringExtra("position")}));
                break;

            case WHAT_OWN_MY_DATA:
                startFragment(new MyDataFrag());
                break;

            case WHAT_OWN_VIP_CLUB:
                startFragment(new VipClubFrag());
                break;

            case WHAT_OWN_PLOT_DETAILS:
                startFragment(new PlotDetailsFrag());
                break;

            case WHAT_OWN_ABOUT_US:
                startFragment(new AboutUsFrag());
                break;

            case WHAT_OWN_CONVERSION_CODE:
                startFragment(new MyConversionCodeFrag());
                break;

            case WHAT_OWN_COLLECT:
                startFragment(new CollectFrag());
                break;
        }
    }

    @Override
    protected void initView() {

    }

    @Override
    public void onConnComplete(String result, int what) throws IOException {

    }

    @Override
    public void onConnError(String result, int what) {

    }

    @Override
    public int setContentView() {
        return 0;
    }
}
