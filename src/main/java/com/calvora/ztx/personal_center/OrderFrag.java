/*
 * Builds a tabbed order screen whose pages depend on the "s_name" argument. The title is compared
 * against the group-purchase and integral order strings, and any other title gets the four
 * shopping order pages. "s_url" is forwarded to every page, but "i_isTakeOut" goes only to the
 * shopping pages. initView must run before initEvent, because initEvent uses the ViewPagerSwitcher
 * that initView looks up. Tab clicks come back through onNavigationClick, which selects the page
 * at the same index.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.view.ViewPagerSwitcher;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class OrderFrag extends BaseFragment implements ViewPagerSwitcher.OnNavigationClickListener {

    /**
     * Tab strip and pager looked up in initView; it stays null until then.
     */
    private ViewPagerSwitcher vpSwitcher;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        List<Fragment> fragList = new ArrayList<Fragment>();

        // "s_name" is read with toString, so a missing name throws here; every OrderFrag start in
        // OwnActivity supplies it.
        Map<String, Object> map = getArgument(new String[]{"s_name", "s_url", "i_isTakeOut"});
        String name = map.get("s_name").toString();
        setTopBarTitle(name);

        {//初始化Switcher
            vpSwitcher.setIndicator(R.color.c_18b4ed).setNavigationColors(R.color.c_18b4ed, R.color.c_343434);
            vpSwitcher.setNavigationTextSize(ScreenInfo.px2sp(ScreenInfo.getScaleTextSize(50f)));
        }

        // Only the group-purchase and integral titles get their own branches. The take-out and
        // shopping titles both fall to the last branch, where take-out is told apart by
        // i_isTakeOut being 1.
        if(name.equals(getString(R.string.text_group_purchase_order))){
            fragList.add(new GroupNotPaymentFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            fragList.add(new GroupSpendingFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            fragList.add(new GroupCompletedFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            fragList.add(new GroupRefundSingleFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));

            // Labels must stay in the same order as fragList, because a tab's index is used
            // directly as the page index. Group purchase yields four pages and integral yields
            // two.
            vpSwitcher.setNavigationViews(new String[]{getString(R.string.text_not_payment), getString(R.string.text_spending), getString(R.string.text_has_been_completed), getString(R.string.text_refund_single)});
        }else if(name.equals(getString(R.string.text_integral_order))){
            fragList.add(new IntegralSpendingFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));
            fragList.add(new IntegralCompletedFrag().setArgument(new String[]{"s_url"}, new Object[]{map.get("s_url")}));

            vpSwitcher.setNavigationViews(new String[]{getString(R.string.text_spending), getString(R.string.text_has_been_completed)});
        }else{
            fragList.add(new ShoppingNotPaymentFrag().setArgument(new String[]{"s_url", "i_isTakeOut"}, new Object[]{map.get("s_url"), map.get("i_isTakeOut")}));
            fragList.add(new ShoppingSpendingFrag().setArgument(new String[]{"s_url", "i_isTakeOut"}, new Object[]{map.get("s_url"), map.get("i_isTakeOut")}));
            fragList.add(new ShoppingCompletedFrag().setArgument(new String[]{"s_url", "i_isTakeOut"}, new Object[]{map.get("s_url"), map.get("i_isTakeOut")}));
            fragList.add(new ShoppingRefundSingleFrag().setArgument(new String[]{"s_url", "i_isTakeOut"}, new Object[]{map.get("s_url"), map.get("i_isTakeOut")}));

            vpSwitcher.setNavigationViews(new String[]{getString(R.string.text_not_payment), getString(R.string.text_spending), getString(R.string.text_has_been_completed), getString(R.string.text_refund_single)});
        }

        // The adapter is set only after both the page list and the labels are complete, and this
        // fragment receives the tab clicks.
        vpSwitcher.setAdapter(fragList, getChildFragmentManager()).setOnNavigationClickListener(this);
    }

    @Override
    public void initView() {
        this.vpSwitcher = (ViewPagerSwitcher) findViewById(R.id.vp_switcher);
    }

    @Override
    public int inflater() {
        return R.layout.lay_shopping_order;
    }

    @Override
    public void onConnComplete(String result, int what) throws IOException {

    }

    @Override
    public void onConnError(String result, int what) {

    }

    /**
     * The top bar's left button closes this screen.
     */
    @Override
    public void onLeftClickListener() {
        finish();
    }

    /**
     * The value of what is passed straight to setCurrentItem as the page index; for example, 2
     * selects GroupCompletedFrag on a group-purchase screen.
     */
    @Override
    public void onNavigationClick(TextView tv, int what) {
        vpSwitcher.setCurrentItem(what);
    }

    @Override
    public void onBackground(int what) {

    }
}
