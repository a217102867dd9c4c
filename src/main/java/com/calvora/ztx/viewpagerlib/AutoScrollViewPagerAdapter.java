package com.calvora.ztx.viewpagerlib;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Pages from the views returned by buildViews, which is called once, on first need. With 3 or
 * more views the adapter is endless: it reports LOOPS times the real count and position p shows
 * view p % getRealPageCount(). With 1 or 2 views the count is the real count, because the pages on
 * both sides of the current one would need the same view.
 */
public abstract class AutoScrollViewPagerAdapter extends PagerAdapter {

	private static final int MIN_ENDLESS_COUNT = 3;
	/**
	 * The start position lies LOOPS / 2 rounds in, leaving about 500 rounds of pages in each
	 * direction.
	 */
	private static final int LOOPS = 1000;

	private List<View> mViews;
	/** The position each view was last added for, or -1 when it is not in the pager. */
	private int[] mShownAt;

	public AutoScrollViewPagerAdapter() {
	}

	public abstract List<View> buildViews();

	/**
	 * The built views, indexed by real position.
	 */
	public List<View> getViews() {
		if (mViews == null) {
			List<View> views = buildViews();
			mViews = views == null ? new ArrayList<View>() : views;
			// Sized once to the built list and indexed by real position.
			mShownAt = new int[mViews.size()];
			Arrays.fill(mShownAt, -1);
		}
		return mViews;
	}

	public int getRealPageCount() {
		return getViews().size();
	}

	boolean isEndless() {
		return getRealPageCount() >= MIN_ENDLESS_COUNT;
	}

	/**
	 * The position of the first view in the middle of the range, so pages can be swiped both ways.
	 */
	int getStartPosition() {
		// Example: 4 views give 4 * 500 = 2000, which shows view 0.
		return isEndless() ? getRealPageCount() * (LOOPS / 2) : 0;
	}

	@Override
	public int getCount() {
		int count = getRealPageCount();
		return isEndless() ? count * LOOPS : count;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With no views getCount is 0, so the pager never asks for a position here.
		int real = position % getRealPageCount();
		View view = getViews().get(real);
		// With 3 views the pager may ask for a view again before releasing its old position.
		ViewParent parent = view.getParent();
		if (parent instanceof ViewGroup) {
			((ViewGroup) parent).removeView(view);
		}
		container.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		// Records the newest position, so a later destroyItem for an older position leaves the
		// view in place.
		mShownAt[real] = position;
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		int real = position % getRealPageCount();
		// Left in place when it has already been added again for another position.
		if (mShownAt[real] == position) {
			container.removeView((View) object);
			mShownAt[real] = -1;
		}
	}
}
