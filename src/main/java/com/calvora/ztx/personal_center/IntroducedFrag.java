/*
 * Shows a full-screen pager of four fixed introduction images, and the top bar's left button pops
 * the fragment. initEvent builds one ImageView per drawable in imgRes and hands the list to a
 * PagerAdapter that reuses those same views.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.calvora.ztx.common.BaseFragment;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class IntroducedFrag extends BaseFragment{

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		list = new ArrayList(imgRes.length);
		// Each image fills the page and is center-cropped, so its aspect ratio is kept and the
		// overflow is cut off.
		for (int i = 0; i < imgRes.length; i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setImageResource(imgRes[i]);
			list.add(iv);
		}
		// vp is assigned in initView, so initView has to run before initEvent.
		vp.setPadding(0, 0, 0, 0);
		vp.setAdapter(new IntroducedAdapter(list));
	}

	@Override
	public void initView() {
		vp = (ViewPager) findViewById(R.id.vp);
	}

	@Override
	public int inflater() {
		return R.layout.lay_introduce;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		
	}

	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	@Override
	public void onConnError(String result, int which) {
		
	}

	@Override
	public void onBackground(int which) {
		
	}

	private ViewPager vp;
	private ArrayList<View> list;
	private int[] imgRes = new int[]{
		R.drawable.icon_page_service,R.drawable.icon_page_shopping,R.drawable.icon_page_social,R.drawable.icon_page_personal_center
	};
	
	private class IntroducedAdapter extends PagerAdapter {
		
		public IntroducedAdapter(List<View> list) {
			mDatum = list;
		}

		private final List<View> mDatum;
		@Override
		public int getCount() {
			return mDatum.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view==object;
		}
		
		/**
		 * The page view itself is returned as the key, which lets isViewFromObject compare by
		 * identity.
		 */
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			container.addView(mDatum.get(position), 0);
			return mDatum.get(position);
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the same prebuilt view, which stays in mDatum and is added again when the
			// page returns.
			container.removeView(mDatum.get(position));
		}
		
	}
}
