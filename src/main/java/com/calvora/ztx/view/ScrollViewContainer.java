/*
 * Stacks its first two children as full-size pages, one height apart, and switches between them by
 * changing its own scroll offset. dispatchTouchEvent sees every gesture. Once the finger passes
 * the touch slop in the right direction while the current page cannot scroll further, the
 * container cancels the children's gesture and drags the offset itself. On release, settle picks a
 * page and smoothScrollTo animates there through mScroller and mScrollRunnable. mCurrentPage
 * changes as soon as a page is chosen, and the listener hears only real page changes.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * 上下两页的容器，必须有且只有两个子View(通常都是ScrollView)，每页与容器一样大，第二页在第一页下面。
 * 第一页滚到底部后继续上拉进入第二页；第二页在顶部时继续下拉回到第一页。
 * 触摸在dispatchTouchEvent中处理，子View调用requestDisallowInterceptTouchEvent也不影响翻页。
 */
public class ScrollViewContainer extends ViewGroup {

    /** 第一页 */
    public static final int PAGE_TOP = 0;
    /** 第二页 */
    public static final int PAGE_BOTTOM = 1;

    private static final int ANIM_DURATION = 300;
    /** 超过此速度(dp/s)时按手势方向翻页 */
    private static final int FLING_VELOCITY = 500;

    private final Scroller mScroller;
    private final int mTouchSlop;
    private final float mDensity;
    private VelocityTracker mVelocityTracker;

    private int mCurrentPage = PAGE_TOP;
    private float mDownY, mLastY;
    private boolean mDragging;
    private onScrollChangeListener mListener;

    public ScrollViewContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mScroller = new Scroller(context);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mDensity = context.getResources().getDisplayMetrics().density;
    }

    public void setOnScrollChangeListener(onScrollChangeListener listener) {
        mListener = listener;
    }

    /**
     * 回到第一页
     */
    public void goToTop() {
        mDragging = false;
        smoothScrollTo(0);
        setCurrentPage(PAGE_TOP);
    }

    /**
     * Every child gets exactly the container's size, so each page fills the whole view.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        int childWidthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(childWidthSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        // Page i occupies i*height to (i+1)*height. Children after the second are measured but
        // never laid out.
        for (int i = 0; i < getChildCount() && i < 2; i++) {
            getChildAt(i).layout(0, i * height, width, (i + 1) * height);
        }
        // When idle, the offset snaps back to the current page, which keeps it aligned after a
        // size change. During a drag or an animation it is left alone.
        if (mScroller.isFinished() && !mDragging) {
            scrollTo(0, mCurrentPage * height);
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // With fewer than two pages there is nothing to switch, so events pass through unchanged.
        if (getChildCount() < 2) {
            return super.dispatchTouchEvent(ev);
        }
        if (mVelocityTracker == null) {
            mVelocityTracker = VelocityTracker.obtain();
        }
        mVelocityTracker.addMovement(ev);

        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = mLastY = ev.getY();
                mDragging = false;
                // A touch during an animation jumps straight to the page that settle already
                // chose.
                if (!mScroller.isFinished()) {
                    mScroller.forceFinished(true);
                    scrollTo(0, mCurrentPage * getHeight());
                }
                // 即使子View不消费按下事件，也要收到后续事件才能翻页
                super.dispatchTouchEvent(ev);
                return true;
            case MotionEvent.ACTION_MOVE: {
                float y = ev.getY();
                if (!mDragging) {
                    float totalDy = y - mDownY;
                    if (Math.abs(totalDy) > mTouchSlop) {
                        // Upward finger movement (totalDy < 0) on the top page counts only when
                        // the first page can no longer scroll down. Downward movement on the
                        // bottom page counts only when the second page is already at its top.
                        // Otherwise the children keep the gesture.
                        if (mCurrentPage == PAGE_TOP && totalDy < 0 && !getChildAt(0).canScrollVertically(1)) {
                            mDragging = true;
                        } else if (mCurrentPage == PAGE_BOTTOM && totalDy > 0 && !getChildAt(1).canScrollVertically(-1)) {
                            mDragging = true;
                        }
                        if (mDragging) {
                            // mLastY is reset here so the offset starts moving from this point and
                            // the slop distance is not applied as a jump.
                            mLastY = y;
                            cancelChildren(ev);
                        }
                    }
                }
                if (mDragging) {
                    // A finger moving up by 10px gives y - mLastY = -10, which raises scrollY by
                    // 10 and pulls the second page into view. The clamp keeps the offset between
                    // the two pages.
                    int scrollY = getScrollY() - (int) (y - mLastY);
                    scrollY = Math.max(0, Math.min(getHeight(), scrollY));
                    scrollTo(0, scrollY);
                    mLastY = y;
                    return true;
                }
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    // Velocity is read in pixels per second before the tracker is released.
                    mVelocityTracker.computeCurrentVelocity(1000);
                    float velocityY = mVelocityTracker.getYVelocity();
                    releaseVelocityTracker();
                    settle(velocityY);
                    return true;
                }
                releaseVelocityTracker();
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 松手后根据拖动距离和速度决定停在哪一页
     */
    private void settle(float velocityY) {
        int height = getHeight();
        int scrollY = getScrollY();
        // Example at density 2 and height 1000: a fling needs 1000 px/s. From the top page, a drag
        // past 200 (a fifth) or a faster upward fling goes to the bottom. From the bottom page,
        // any offset below 800 or a faster downward fling returns to the top.
        float minVelocity = FLING_VELOCITY * mDensity;
        int page;
        if (mCurrentPage == PAGE_TOP) {
            page = (scrollY > height / 5 || velocityY < -minVelocity) ? PAGE_BOTTOM : PAGE_TOP;
        } else {
            page = (scrollY < height * 4 / 5 || velocityY > minVelocity) ? PAGE_TOP : PAGE_BOTTOM;
        }
        smoothScrollTo(page * height);
        setCurrentPage(page);
    }

    private void setCurrentPage(int page) {
        if (page != mCurrentPage) {
            mCurrentPage = page;
            if (mListener != null) {
                mListener.onScrollChange(page);
            }
        }
    }

    private void smoothScrollTo(int y) {
        // Stopping the old animation first means a new target always starts from the current
        // offset.
        if (!mScroller.isFinished()) {
            mScroller.forceFinished(true);
        }
        int dy = y - getScrollY();
        if (dy == 0) {
            return;
        }
        mScroller.startScroll(0, getScrollY(), 0, dy, ANIM_DURATION);
        // Removing a pending frame callback avoids two runnables stepping the scroller at once.
        removeCallbacks(mScrollRunnable);
        ViewCompat.postOnAnimation(this, mScrollRunnable);
    }

    /**
     * 每帧根据Scroller更新位置，直到动画结束
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset returns false once the scroll has finished, so the chain of
            // posts ends by itself.
            if (mScroller.computeScrollOffset()) {
                scrollTo(0, mScroller.getCurrY());
                if (!mScroller.isFinished()) {
                    ViewCompat.postOnAnimation(ScrollViewContainer.this, this);
                }
            }
        }
    };

    /**
     * 开始翻页拖动时给子View发送CANCEL，取消它们正在处理的按下/滚动
     */
    private void cancelChildren(MotionEvent ev) {
        // The cancel goes through the children's normal dispatch. The copy is recycled because it
        // was obtained here.
        MotionEvent cancel = MotionEvent.obtain(ev);
        cancel.setAction(MotionEvent.ACTION_CANCEL);
        super.dispatchTouchEvent(cancel);
        cancel.recycle();
    }

    private void releaseVelocityTracker() {
        if (mVelocityTracker != null) {
            mVelocityTracker.recycle();
            mVelocityTracker = null;
        }
    }

    /**
     * 页面切换回调
     */
    public interface onScrollChangeListener {
        /**
         * @param status 0 第一页，1 第二页
         */
        void onScrollChange(int status);
    }
}
