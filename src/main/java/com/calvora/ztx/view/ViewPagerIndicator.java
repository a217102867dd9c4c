/*
 * Shows a full-size auto-scrolling image pager, optionally with a row of dot indicators laid over
 * its bottom edge. setAdapter wraps the given address-to-load-type map in an
 * AutoScrollViewPagerAdapter. That adapter's buildViews callback turns each address into a
 * center-cropped ImageView; setAdapter then reads the real page count, registers this view as
 * page-change listener and starts the pager. setIndicator(true) and setColorList must be called
 * before setAdapter, because the dot row is built there and only when indicators are enabled. On
 * each page selection the pager position is reduced modulo the real page count, the matching dot
 * is enabled, and that page gets a click handler that forwards to the item click listener.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.viewpagerlib.AutoScrollViewPager;
import com.calvora.ztx.viewpagerlib.AutoScrollViewPagerAdapter;
import com.ztx.mfqq.R;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ViewPagerIndicator extends RelativeLayout implements ViewPager.OnPageChangeListener{
		
	/**
	 * Number of distinct images, taken from the adapter in setAdapter; onPageSelected uses it as
	 * the modulus for pager positions.
	 */
	private int realPageCount;
	/**
	 * Last selected real page index; buildIndicator reads it so a rebuilt dot row keeps the
	 * current dot enabled.
	 */
	private int mCurrentIndex;
	
	private AutoScrollViewPager mVp;
	private LinearLayout mIndicator;
	/**
	 * Collects every address passed through buildViews, in insertion order; it feeds both the page
	 * views and getViewPagerAddress.
	 */
	private Map<String, ImageLoad.LoadType> 	mDatumAddress;
	private boolean 				mIsIndicator;
	private OnItemClickListener 	listener;
	private final Context 			mContext;
	private AutoScrollViewPagerAdapter pagerAdapter;
	
	private int mColorList = 0;
	
	public ViewPagerIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		init();
	}
	
	private void init(){
		mVp = new AutoScrollViewPager(mContext);
		mVp.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		mIndicator = new LinearLayout(mContext);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
		mIndicator.setGravity(Gravity.CENTER_HORIZONTAL);
		mIndicator.setLayoutParams(lp);
		// Keeps the dots 20 px above the bottom edge of the pager they overlay.
		mIndicator.setPadding(0, 0, 0, 20);
		mIndicator.setOrientation(LinearLayout.HORIZONTAL);
		addView(mVp);
		addView(mIndicator);
		mDatumAddress = new LinkedHashMap<String, ImageLoad.LoadType>();
	}

	public ViewPagerIndicator setIndicator(boolean isIndicator){
		mIsIndicator = isIndicator;
		return this;
	}
	
	/**
	 * With no argument the pager's default interval is used; with one or more arguments, only the
	 * first value counts.
	 */
	public ViewPagerIndicator setAutoScroll(int ...milliseconds){
		if(milliseconds.length <= 0){
			mVp.startAutoScroll();
		}else{
			mVp.startAutoScroll(milliseconds[0]);
		}
		return this;
	}
	
	public void setAdapter(final Map<String, ImageLoad.LoadType> map){
		pagerAdapter = new AutoScrollViewPagerAdapter() {
			public List<View> buildViews() {
				return ViewPagerIndicator.this.buildViews(map);
			}
		};
		mVp.setAdapter(pagerAdapter);
		realPageCount = pagerAdapter.getRealPageCount();
		mVp.setOnPageChangeListener(this);
		mVp.setAutoScrollDurationFactor(10);
		if(mIsIndicator)
			buildIndicator();
		mVp.start();
	}
	
	public ViewPagerIndicator setColorList(int colorList){
		mColorList = colorList;
		return this;
	}
	
	/**
	 * Only the child at index position is enabled, so the color state list can tell the current
	 * dot from the others.
	 */
	private void setIndicator(int position){
		if(mIsIndicator){
			for(int i = 0;i < mIndicator.getChildCount();i++){
				View child = mIndicator.getChildAt(i);
				if(child == null) return;
				if(position == i){
					child.setEnabled(true);
				}else{
					child.setEnabled(false);
				}
			}
			mCurrentIndex = position;
		}
	}
	
	/**
	 * Drops any previous dots and creates one circle-glyph text view per real page. A colorList of
	 * 0 selects the default selector resource; any other value is used as a color state list
	 * resource id.
	 */
	private void buildIndicator(){
		if(!mIsIndicator ||mContext == null) return;
		
		mIndicator.removeAllViews();
		
		for(int i = 0;i < realPageCount;i ++){
			final TypeFaceTextView tv = new TypeFaceTextView(mContext);
			tv.setText(R.string.text_ic_circle);
			tv.setTextSize(10);
			tv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.WRAP_CONTENT,LayoutParams.WRAP_CONTENT));
			
			tv.setTextColor(getResources().getColorStateList(mColorList == 0 ? R.color.bg_selector_state_18b4ed_to_white:mColorList));
			mIndicator.addView(tv);
		}
		
		for(int i = 0;i < mIndicator.getChildCount();i++){
			if(mCurrentIndex == i){
				mIndicator.getChildAt(i).setEnabled(true);
			}else{
				mIndicator.getChildAt(i).setEnabled(false);
			}
		}
	}
	
	/**
	 * New keys from map are added only if absent, so an address seen before keeps its first load
	 * type. Views are then built from the whole accumulated map, including addresses from earlier
	 * calls. URL sources request the T_500 thumbnail; other load types pass null.
	 */
	private List<View> buildViews(Map<String, ImageLoad.LoadType> map) {
		List<View> views = new ArrayList<View>();
		
		for(Map.Entry<String, ImageLoad.LoadType> entry : map.entrySet()){
			if(!mDatumAddress.containsKey(entry.getKey())){
				mDatumAddress.put(entry.getKey(), entry.getValue());
			}
		}
		for(Map.Entry<String, ImageLoad.LoadType> entry : mDatumAddress.entrySet()){
			ImageView iv = new ImageView(mContext);
			iv.setLayoutParams(new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			Cons.THUMBNAIL thumbnail = null;
			if(entry.getValue().equals(ImageLoad.LoadType.URL))
				thumbnail = Cons.THUMBNAIL.T_500;
			Utils.loadImage(entry.getKey(), iv, entry.getValue(), thumbnail);
			views.add(iv);
		}
		return views;
	}
	
	/**
	 * 返回轮播图片地址
	 * @return
	 */
	public List<String> getViewPagerAddress(){
		List<String> address = new ArrayList<String>();
		for(Map.Entry<String,ImageLoad.LoadType> entry : mDatumAddress.entrySet()){
			address.add(entry.getKey());
		}
		return address;
	}
	
	public void onPause(){
		mVp.onPause();
	}
	
	public void onResume(){
		mVp.onResume();
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(final int i) {
		// For example, with 3 real pages a pager position of 7 maps to image 1.
		final int position = i%realPageCount;
		setIndicator(position);
		List<View> views = pagerAdapter.getViews();
		// The handler is attached when a page is selected and captures the reduced index, so the
		// listener receives the real image index, not the raw pager position.
		views.get(position).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(listener != null){
					listener.onClick(position,v,ViewPagerIndicator.this);
				}
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	public void setOnItemClickListener(final OnItemClickListener listener) {
		this.listener = listener;
	}
	
	/**
	 * ViewPagerIndicator OnItemClick Listener.
	 */
	public interface OnItemClickListener{
		/**
		 * Called on position item click.
		 * @param index
		 * @param v
		 * @param parent
		 */
		public void onClick(int index,View v,ViewGroup parent);
	}
}
