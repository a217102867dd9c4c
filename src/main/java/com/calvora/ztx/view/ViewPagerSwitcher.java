/*
 * Stacks a row of equal-width text tabs, a thin divider with a sliding indicator bar over it, and
 * a fragment ViewPager that takes the remaining height. setAdapter installs the fragments, keeps
 * all of them alive offscreen and sizes the indicator to the screen width divided by the fragment
 * count. While pages scroll, onPageScrolled moves the indicator's left margin. onPageSelected
 * recolors the tabs and records the current index, which the next scroll uses to pick a direction.
 * Indicator colors, tab colors and text size are read when the indicator or tabs are built, so the
 * matching setters must be called first. Tab clicks only notify the listener and do not switch
 * pages themselves.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.os.Build;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragPagerAdapter;
import com.calvora.ztx.entity.ScreenInfo;
import com.ztx.mfqq.R;

import java.util.ArrayList;
import java.util.List;

/**
 * ViewPagerSwitcher，拥有切换栏的VP,可切换指示器指示。在使用前，需先实例化切换栏数据。setIndicatorWidth()方法不能传递零或负数
 */
public class ViewPagerSwitcher extends LinearLayout implements ViewPager.OnPageChangeListener,View.OnClickListener{

	/**
	 * 用于VP切换的切换视图
	 */
	private LinearLayout 	mNavigationViews;
	/**
	 * 用于显示切换视图的实例列表
	 */
	private List<TextView> 	mNavigationViewList;
	/**
	 * 用于VP切换的指示器
	 */
	private View 			mIndicator;
	/**
	 * 导航分割线
	 */
	private View 			mDivide;
	/**
	 * VP实例
	 */
	private ViewPager 		mVp;
	/**
	 * 是否有指示器
	 */
	private boolean 		mIsIndicator;
	/**
	 * 指示器的宽，默认将平分屏幕
	 */
	private int 			mIndicatorWidth;
	/**
	 * 指示器的颜色列表
	 */
	private int[] 				mColor;
	
	/**
	 * 导航栏点击事件Listener
	 */
	private OnNavigationClickListener mListener;
	
	/**
	 * The colors of selected navigation.
	 */
	private int mSelectedColor;
	/**
	 * The colors of normal navigation
	 */
	private int mNormalColor;
	
	/**
	 * The textSize of navigation.
	 */
	private float mTextSize = 15;
	
	private final Context mContext;
	/**
	 * Index last recorded by onPageSelected; onPageScrolled compares it with the scrolled position
	 * to choose the forward or backward margin formula.
	 */
	private int mCurrentIndex;
	/**
	 * Full display width in pixels, read in the constructor after init and divided among the pages
	 * in setAdapter.
	 */
	private int screenWidth;
	@SuppressWarnings("deprecation")
	public ViewPagerSwitcher(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
		
		WindowManager winMgr = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		winMgr.getDefaultDisplay().getMetrics(outMetrics);
		screenWidth = outMetrics.widthPixels;
	}

	private void init(){
		setOrientation(LinearLayout.VERTICAL);
		
		mVp = new ViewPager(mContext);
		// Zero height with weight 1 lets the pager fill whatever vertical space the tab row and
		// divider leave.
		mVp.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, 0, 1));
		mVp.setId(R.id.vp);
		mVp.setFadingEdgeLength(0);
		// The over-scroll effect is turned off only on versions above GINGERBREAD.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD) {
			mVp.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		mIndicator = new View(mContext);
		// The 10 px width is replaced by setIndicatorWidth once the page count is known; the 1 dp
		// height matches the divider.
		mIndicator.setLayoutParams(new ViewGroup.LayoutParams(10,ScreenInfo.dip2Px(1)));
		mIndicator.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
		
		mNavigationViews = new LinearLayout(mContext);
		mNavigationViews.setOrientation(HORIZONTAL);
		mNavigationViews.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		mNavigationViews.setBackgroundColor(getResources().getColor(android.R.color.white));
		
		mDivide = new View(mContext);
		mDivide.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ScreenInfo.dip2Px(1)));
		mDivide.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
		
		// 分割线与指示器叠放在同一个RelativeLayout中
		RelativeLayout rl = new RelativeLayout(mContext);
		rl.addView(mDivide);
		// Added after the divider so the indicator is drawn on top of it. Adding a view with plain
		// ViewGroup.LayoutParams makes the RelativeLayout convert them, which is why later code
		// can cast them to RelativeLayout.LayoutParams.
		rl.addView(mIndicator);
		
		addView(mNavigationViews);
		addView(rl);
		addView(mVp);
	}
	
	/**
	 * 启用指示器并设置其颜色
	 * @param color
	 */
	public ViewPagerSwitcher setIndicator(int ...color){
		// Only the first color is used, and only when the indicator width or height is set;
		// without this call mColor stays null and a default color resource is used.
		mIsIndicator = true;
		mColor = color;
		return this;
	}
	
	public ViewPagerSwitcher setAdapter(List<Fragment> fragmentList,FragmentManager fragMgr){
		mVp.setAdapter(new BaseFragPagerAdapter(fragMgr, fragmentList));
		// The offscreen limit equals the page count so no fragment is destroyed while switching.
		mVp.setOffscreenPageLimit(fragmentList.size());
		mVp.setOnPageChangeListener(this);
		// For example, a 1080 px screen with 4 fragments gives a 270 px indicator, the same step
		// onPageScrolled multiplies by.
		setIndicatorWidth(screenWidth/fragmentList.size());
		return this;
	}
	
	/**
	 * 设置指示器的宽
	 * @param width
	 */
	private void setIndicatorWidth(int width){
		// The color is applied here as well, so colors passed to setIndicator only take effect if
		// setIndicator runs before setAdapter.
		mIndicator.setBackgroundColor(mColor == null ? getResources().getColor(R.color.c_676767):getResources().getColor(mColor[0]));
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)mIndicator.getLayoutParams();
		mIndicatorWidth = width;
		layoutParams.width = width;
	}
	
	/**
	 * 设置指示器的高
	 * @param height
	 */
	private void setIndicatorHeight(int height){
		mIndicator.setBackgroundColor(mColor == null ? getResources().getColor(R.color.c_676767):getResources().getColor(mColor[0]));
		RelativeLayout.LayoutParams layoutParams = (android.widget.RelativeLayout.LayoutParams)mIndicator.getLayoutParams();
		layoutParams.height = height;
	}
	
	public ViewPagerSwitcher setDivideViewVisible(boolean visibility){
		mDivide.setVisibility(visibility ? View.VISIBLE : View.GONE);
		return this;
	}
	
	/**
	 * 设置默认选项卡，若要设置，请在调用setAdapter()方法后使用
	 * @param position
	 */
	public void setCurrentItem(int position){
		mVp.setCurrentItem(position);
	}
	
	/**
	 * Sets the textSize of navigation.
	 * @param textSize
	 */
	public ViewPagerSwitcher setNavigationTextSize(float textSize){
		mTextSize = textSize;
		return this;
	}
	
	/**
	 * 设置VP的切换视图
	 * @param text
	 */
	public ViewPagerSwitcher setNavigationViews(String[] text){
		// A null or empty array leaves the tab row and mNavigationViewList unchanged.
		if(text == null || text.length <= 0) return this;
		mNavigationViewList = new ArrayList<TextView>();
		for(int i = 0;i < text.length;i ++){
			TextView tv = new TextView(mContext);
			// Width 0 with weight 1 splits the row equally among the tabs, after the 1 dp
			// separators take their share.
			tv.setLayoutParams(new LinearLayout.LayoutParams(0,LayoutParams.WRAP_CONTENT,1));
			tv.setGravity(Gravity.CENTER);
			tv.setText(text[i]);
			tv.setPadding(0, ScreenInfo.dip2Px(10), 0, ScreenInfo.dip2Px(10));
			tv.setTextSize(mTextSize);
			// The tag carries the tab index that onClick passes to the listener.
			tv.setTag(i);
			tv.setOnClickListener(this);
			mNavigationViews.addView(tv);
			
			// A 1 dp separator follows every tab, including the last one, inset 8 dp at top and
			// bottom.
			View v = new View(mContext);
			LinearLayout.LayoutParams vLp = new LinearLayout.LayoutParams(ScreenInfo.dip2Px(1),ViewGroup.LayoutParams.MATCH_PARENT);
			vLp.setMargins(0, ScreenInfo.dip2Px(8), 0, ScreenInfo.dip2Px(8));
			v.setLayoutParams(vLp);
			v.setBackgroundColor(getResources().getColor(R.color.c_e5e5e5));
			mNavigationViews.addView(v);
			
			mNavigationViewList.add(tv);
			
			// Colors are resolved here from mSelectedColor and mNormalColor, so
			// setNavigationColors has to run before this method; the same holds for the text size.
			if(i == 0){//默认选中第一个
				tv.setTextColor(getResources().getColor(mSelectedColor));
			}else{
				tv.setTextColor(getResources().getColor(mNormalColor));
			}
		}
		return this;
	}
	
	/**
	 * Sets the colors of selected and normal.
	 * @param selectedColor
	 * @param normalColor
	 * @return
	 */
	public ViewPagerSwitcher setNavigationColors(int selectedColor,int normalColor){
		mSelectedColor = selectedColor;
		mNormalColor  = normalColor;
		return this;
	}
	
	/**
	 * 设置指示器的位置tab标题显示
	 * @param position
	 */
	private void setIndicatorPosition(int position){
		// mNavigationViewList is created only in setNavigationViews, so that method must have run
		// before pages are selected.
		for(int i = 0;i < mNavigationViewList.size();i ++){
			TextView tv = mNavigationViewList.get(i);
			if(position == i){
				tv.setTextColor(getResources().getColor(mSelectedColor));
			}else{
				tv.setTextColor(getResources().getColor(mNormalColor));
			}
		}
		mCurrentIndex = position;
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,int positionOffsetPixels) {
        RelativeLayout.LayoutParams lp = (android.widget.RelativeLayout.LayoutParams)mIndicator.getLayoutParams();
		// The margin follows the scroll position, also on a jump over several pages. Moving
		// forward: the left edge is position*width plus the scroll fraction. For example, with
		// width 270, position 1 and offset 0.5, the margin is 405.
		if(mCurrentIndex <= position){
			lp.leftMargin = (int)(mIndicatorWidth*position+mIndicatorWidth*positionOffset);
		}else if(mCurrentIndex > position){
			// Moving backward, offset-1 counts back from the page after position. For example,
			// with width 270, position 1 and offset 0.25, the margin is 540 + 270*(-0.75) = 337.
			lp.leftMargin = (int)(mIndicatorWidth*(position+1)+mIndicatorWidth*(positionOffset-1));
		}
		// Setting the params again makes the view request a new layout, so the changed margin is
		// shown.
		mIndicator.setLayoutParams(lp);
	}

	@Override
	public void onPageSelected(int position) {
		setIndicatorPosition(position);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * ViewPagerSwitcher 导航栏点击
	 * @param v
	 */
	@Override
	public void onClick(View v) {
		if(mListener != null){
			// The click only notifies the listener; switching pages is left to the listener, for
			// example through setCurrentItem.
			mListener.onNavigationClick((TextView)v, (Integer)v.getTag());
		}
	}
	
	public void setOnNavigationClickListener(OnNavigationClickListener listener){
		mListener = listener;
	}
	
	/**
	 * ViewPagerSwitcher navigation click listener.
	 */
	public interface OnNavigationClickListener{
		/**
		 * Called on navigation view click.
		 * @param tv
		 * @param position
		 */
		public void onNavigationClick(TextView tv,int position);
	}
}
