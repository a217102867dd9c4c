/*
 * Hosts the two group-buy lists in a two-page ViewPager, with tab labels and a sliding underline
 * above them. initEvent builds the pages, sizes the underline to half the width, and highlights
 * the tab saved in onSaveInstanceState. Tab taps and page selections both go through
 * setIndicatorByPosition, which keeps mCurrentIndex in step with the pager. onPageScrolled reads
 * that index to move the underline while the user drags.
 */
package com.calvora.ztx.shopping;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragPagerAdapter;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.view.TopBar;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GroupPurchaseFrag extends BaseFragment implements ViewPager.OnPageChangeListener, TopBar.onTopBarClickListener {

    //BaseFragment接口
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        mFrags = new ArrayList<>();
        // Page order matters. Index 0 is the not-open list and index 1 is the open list, matching
        // the tab ids in onClick and the colors in setIndicatorByPosition.
        mFrags.add(new GroupPurchaseNotOpenFrag());
        mFrags.add(new GroupPurchaseOpenFrag());
        adapter = new BaseFragPagerAdapter(getChildFragmentManager(), mFrags);
        mVp.setAdapter(adapter);
        mVp.setOnPageChangeListener(this);

        // The underline and mIndicatorWidth both take half of the inherited width, one slot per
        // tab; with a width of 1080, each is 540.
        mIndicatorWidth = vIndicator.getLayoutParams().width = width / 2;


        setOnClick(new int[]{R.id.tv_open_group, R.id.tv_not_open_group});
        // After a restore, the saved page index decides which tab label is highlighted; a fresh
        // start highlights page 0.
        setIndicatorByPosition(savedInstanceState == null ? 0 : savedInstanceState.getInt("v_position", 0));
        compatTextSize(new View[]{tvOpenGroup, tvNotOpenGroup});
    }

    @Override
    public void initView() {
        mVp = (ViewPager) findViewById(R.id.vp);
        vIndicator = findViewById(R.id.v_indicator);
        tvOpenGroup = (TextView) findViewById(R.id.tv_open_group);
        tvNotOpenGroup = (TextView) findViewById(R.id.tv_not_open_group);
    }

    @Override
    public int inflater() {
        return R.layout.lay_group_purchase;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current page so initEvent can restore the highlighted tab.
        outState.putInt("v_position", mVp.getCurrentItem());
    }

    private BaseFragPagerAdapter adapter;
    private List<Fragment> mFrags;
    private ViewPager mVp;

    private View vIndicator;
    private TextView tvOpenGroup, tvNotOpenGroup;
    /**
     * Last page chosen by a tap or a selection; onPageScrolled uses it to pick its offset formula.
     */
    private int mCurrentIndex;
    private int mIndicatorWidth;

    /**
     * Sets both labels to the normal color, then colors only the active one red. Position 0
     * highlights tvNotOpenGroup because page 0 is the not-open list. Any other position leaves
     * both labels plain but still updates mCurrentIndex.
     */
    private void setIndicatorByPosition(int position) {
        tvOpenGroup.setTextColor(getResources().getColor(R.color.c_343434));
        tvNotOpenGroup.setTextColor(getResources().getColor(R.color.c_343434));
        switch (position) {
            case 0:
                tvNotOpenGroup.setTextColor(getResources().getColor(R.color.c_f72828));
                break;
            case 1:
                tvOpenGroup.setTextColor(getResources().getColor(R.color.c_f72828));
                break;
        }
        mCurrentIndex = position;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) vIndicator.getLayoutParams();
        // Only scrolls between pages 0 and 1 report position 0. Both branches reduce to
        // mIndicatorWidth * positionOffset: with a width of 540, halfway through a drag gives a
        // margin of 270 from either starting page (540*1 + 540*(0.5-1) = 270).
        if (mCurrentIndex == 0 && position == 0)
            lp.leftMargin = (int) (mIndicatorWidth * mCurrentIndex + mIndicatorWidth * positionOffset);
        else if (mCurrentIndex == 1 && position == 0)
            lp.leftMargin = (int) (mIndicatorWidth * mCurrentIndex + mIndicatorWidth * (positionOffset - 1));
        vIndicator.setLayoutParams(lp);
    }

    @Override
    public void onPageSelected(int position) {
        setIndicatorByPosition(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_not_open_group:
                setIndicatorByPosition(0);
                mVp.setCurrentItem(0);
                break;
            case R.id.tv_open_group:
                setIndicatorByPosition(1);
                mVp.setCurrentItem(1);
                break;
        }
    }

    @Override
    public void onLeftClickListener() {
        // The top bar's left button calls finish() rather than popping the back stack.
        finish();
    }
}
