/*
 * Shows a swipeable row of full-screen guide images, one page per entry of imgRes, ending on a
 * button that opens the login screen. initEvent relies on vp having been set by initView. Every
 * page view is built up front and kept in a list. The adapter adds these views to the pager and
 * removes them again as pages come and go. Only the last page carries the button.
 */
package com.calvora.ztx.main;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.loginRegister.LoginActivity;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GuidanceFrag extends BaseFragment implements
		OnPageChangeListener {
	/**
	 * 滑动视图
	 */
	private ViewPager vp;
	/**
	 * 视图列表
	 */
	private ArrayList<View> list;
	/**
	 * 引导页图片资源
	 */
	private int[] imgRes = { R.drawable.icon_page_service,
			R.drawable.icon_page_shopping, R.drawable.icon_page_social,
			R.drawable.icon_page_personal_center };

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// Pages are built once here. The last one wraps its image in a RelativeLayout so the
		// button can sit on top of it.
		list = new ArrayList<View>(imgRes.length);
		for (int i = 0; i < imgRes.length; i++) {
			ImageView iv = new ImageView(getActivity());
			iv.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT));
			iv.setScaleType(ScaleType.CENTER_CROP);
			iv.setImageResource(imgRes[i]);
			if (i == imgRes.length - 1) {
				RelativeLayout rl = new RelativeLayout(getActivity());
				rl.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
						LayoutParams.MATCH_PARENT));
				rl.addView(iv);
				TextView tv = new TextView(getActivity());
				tv.setText(R.string.text_experience_immediately);
				tv.setTextColor(getResources().getColor(R.color.c_343434));
				tv.setBackgroundResource(R.drawable.bg_corner_6_solid_white);
				tv.setPadding(30, 7, 30, 7);
				tv.setTextSize(17);
				// The fragment itself is the listener, so onClick below handles this button. No
				// other view in this class registers it.
				tv.setOnClickListener(this);
				tv.setClickable(true);
				RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
				lp.addRule(RelativeLayout.CENTER_HORIZONTAL,
						RelativeLayout.TRUE);
				// The button's top sits at 70% of the inherited height value, cut toward zero: a
				// height of 1920 gives a margin of 1344.
				lp.topMargin = (int) (height * .7);
				tv.setLayoutParams(lp);
				rl.addView(tv);
				list.add(rl);
			} else {
				list.add(iv);
			}
		}
		vp.setPadding(0, 0, 0, 0);
		vp.setAdapter(new GuidancePagerAdapter(list));
		vp.setOnPageChangeListener(this);
	}

	@Override
	public void initView() {
		vp = (ViewPager) findViewById(R.id.vp);
	}

	@Override
	public int inflater() {
		return R.layout.lay_guidance;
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

	/**
	 * 滑动视图的适配器
	 */
	class GuidancePagerAdapter extends PagerAdapter {
		private final List<View> mDatum;

		public GuidancePagerAdapter(List<View> list) {
			mDatum = list;
		}

		@Override
		public int getCount() {
			return mDatum.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Adds the page view and returns that same view as the key, which lets
			// isViewFromObject match by identity. Index 0 places it first among the container's
			// children.
			container.addView(mDatum.get(position), 0);
			return mDatum.get(position);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Removes the view still held in the list, so the same object is added again when the
			// page returns.
			container.removeView(mDatum.get(position));
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

	}

	@Override
	public void onPageSelected(int position) {
		if (position == list.size() - 1) {
		}
	}

	@Override
	public void onClick(View v) {
		// Any click routed here opens the login screen; in this class that is only the last page's
		// button.
		startActivity(LoginActivity.class, null, null, true);
	}
}
