package com.calvora.ztx.viewpagerlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.Interpolator;
import android.widget.Scroller;

import java.lang.reflect.Field;

/**
 * A ViewPager that moves to the next page every few seconds once startAutoScroll has been called,
 * except while it is touched or paused. Used with an AutoScrollViewPagerAdapter it is endless:
 * start() selects the first view in the middle of the range, and near the end it jumps back.
 */
public class AutoScrollViewPager extends ViewPager {

	public static final int DEFAULT_INTERVAL = 4000;

	private int mInterval = DEFAULT_INTERVAL;
	private double mDurationFactor = 1;
	private boolean mAutoScroll;
	private boolean mPaused;
	private boolean mTouching;
	private FactorScroller mScroller;
	private OnPageChangeListener mListener;
	/**
	 * Scroll tasks always run on the main thread, where page changes must happen.
	 */
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private final Runnable mScrollTask = new Runnable() {
		@Override
		public void run() {
			scrollOnce();
			// Re-posts itself after each page. schedule removes first, so at most one task is ever
			// pending.
			schedule();
		}
	};

	public AutoScrollViewPager(Context context) {
		this(context, null);
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		setFactorScroller();
	}

	/**
	 * May be called before an adapter is set; pages move once there are at least two.
	 */
	public void startAutoScroll() {
		mAutoScroll = true;
		schedule();
	}

	/**
	 * @param delayMs the time each page stays, in milliseconds
	 */
	public void startAutoScroll(int delayMs) {
		// Non-positive delays fall back to 4000 ms.
		mInterval = delayMs > 0 ? delayMs : DEFAULT_INTERVAL;
		startAutoScroll();
	}

	/**
	 * Slows the animation of automatic page changes by this factor; swipes keep their speed.
	 */
	public void setAutoScrollDurationFactor(double factor) {
		mDurationFactor = factor;
	}

	/**
	 * Selects the first page (in the middle of an endless range) and reports it to the page change
	 * listener even when it is already selected, then restarts the auto scroll timer.
	 */
	public void start() {
		PagerAdapter adapter = getAdapter();
		if (adapter != null && adapter.getCount() > 0) {
			int target = adapter instanceof AutoScrollViewPagerAdapter
					? ((AutoScrollViewPagerAdapter) adapter).getStartPosition() : 0;
			// setCurrentItem to the item already shown would not notify the listener, so the else
			// branch calls it directly.
			if (getCurrentItem() != target) {
				setCurrentItem(target, false);
			} else if (mListener != null) {
				mListener.onPageSelected(target);
			}
		}
		schedule();
	}

	public void onPause() {
		mPaused = true;
		mHandler.removeCallbacks(mScrollTask);
	}

	public void onResume() {
		mPaused = false;
		schedule();
	}

	@Override
	public void setOnPageChangeListener(OnPageChangeListener listener) {
		mListener = listener;
		super.setOnPageChangeListener(listener);
	}

	private void schedule() {
		// Removing first keeps a single pending task however often this is called.
		mHandler.removeCallbacks(mScrollTask);
		// No task is posted while paused, touched or not started. The caller that clears the
		// condition reschedules.
		if (mAutoScroll && !mPaused && !mTouching) {
			mHandler.postDelayed(mScrollTask, mInterval);
		}
	}

	private void scrollOnce() {
		PagerAdapter adapter = getAdapter();
		if (adapter == null || adapter.getCount() <= 1) {
			return;
		}
		int next = getCurrentItem() + 1;
		if (next >= adapter.getCount()) {
			if (adapter instanceof AutoScrollViewPagerAdapter && ((AutoScrollViewPagerAdapter) adapter).isEndless()) {
				AutoScrollViewPagerAdapter a = (AutoScrollViewPagerAdapter) adapter;
				// Back to the same view in the middle of the range, without animation.
				setCurrentItem(a.getStartPosition() + getCurrentItem() % a.getRealPageCount(), false);
				next = getCurrentItem() + 1;
			} else {
				next = 0;
			}
		}
		// The factor applies only to this automatic change and is reset to 1 right after. Swipes
		// and other setCurrentItem calls keep the normal speed.
		if (mScroller != null) {
			mScroller.factor = mDurationFactor;
		}
		setCurrentItem(next, true);
		if (mScroller != null) {
			mScroller.factor = 1;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		// A touch stops the timer; the release starts a full interval again.
		if (action == MotionEvent.ACTION_DOWN) {
			mTouching = true;
			mHandler.removeCallbacks(mScrollTask);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			mTouching = false;
			schedule();
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		schedule();
	}

	@Override
	protected void onDetachedFromWindow() {
		// Drops the pending task so it does not page a detached view. onAttachedToWindow schedules
		// again.
		mHandler.removeCallbacks(mScrollTask);
		super.onDetachedFromWindow();
	}

	/**
	 * Puts a scroller whose animation time can be stretched in place of ViewPager's own. If the
	 * fields cannot be reached the pager keeps its scroller and the factor has no effect.
	 */
	private void setFactorScroller() {
		try {
			// These private field names must match ViewPager's. If lookup fails, the catch leaves
			// mScroller null and the factor is ignored.
			Field interpolator = ViewPager.class.getDeclaredField("sInterpolator");
			interpolator.setAccessible(true);
			Field scroller = ViewPager.class.getDeclaredField("mScroller");
			scroller.setAccessible(true);
			FactorScroller factorScroller = new FactorScroller(getContext(), (Interpolator) interpolator.get(null));
			scroller.set(this, factorScroller);
			mScroller = factorScroller;
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static class FactorScroller extends Scroller {

		double factor = 1;

		FactorScroller(Context context, Interpolator interpolator) {
			super(context, interpolator);
		}

		@Override
		public void startScroll(int startX, int startY, int dx, int dy, int duration) {
			// Example: a 600 ms scroll with factor 2 lasts 1200 ms.
			super.startScroll(startX, startY, dx, dy, (int) (duration * factor));
		}
	}
}
