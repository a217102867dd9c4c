package com.calvora.ztx.pickerlib;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Scroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮控件：显示若干行，中间一行为当前项；上下拖动或快速滑动改变当前项，停止时对齐到最近的一项。
 */
public class WheelView extends View {

    /** 可见行数 */
    private static final int VISIBLE_ITEMS = 5;
    private static final int SNAP_DURATION = 200;

    private static final int COLOR_CURRENT = Color.parseColor("#333333");
    private static final int COLOR_NORMAL = Color.parseColor("#aaaaaa");
    private static final int COLOR_LINE = Color.parseColor("#d9d9d9");

    private final Paint mTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mLinePaint = new Paint();
    private final int mItemHeight;
    private final float mTextSize;
    private final float mCurrentTextSize;
    private final Scroller mScroller;
    private final GestureDetector mGestureDetector;
    private final List<OnWheelChangedListener> mChangingListeners = new ArrayList<OnWheelChangedListener>();

    private WheelAdapter mAdapter;
    private int mCurrentItem;
    /** 整个列表的滚动位置(像素)，第i项居中时为 i * mItemHeight */
    private int mScrollY;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16, getResources().getDisplayMetrics());
        mCurrentTextSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18, getResources().getDisplayMetrics());
        mItemHeight = (int) (mCurrentTextSize * 2.2f);
        mTextPaint.setTextAlign(Paint.Align.CENTER);
        mLinePaint.setColor(COLOR_LINE);
        mLinePaint.setStrokeWidth(Math.max(1f, getResources().getDisplayMetrics().density));
        mScroller = new Scroller(context);
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                mScroller.forceFinished(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                setScrollPosition(mScrollY + (int) distanceY);
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                mScroller.fling(0, mScrollY, 0, (int) -velocityY, 0, 0, 0, getMaxScroll());
                startScrolling();
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // 点击上下的行滚动到该行
                int offset = Math.round((e.getY() - getHeight() / 2f) / mItemHeight);
                snapTo(mCurrentItem + offset);
                return true;
            }
        });
    }

    public void setAdapter(WheelAdapter adapter) {
        mAdapter = adapter;
        mScroller.forceFinished(true);
        int count = getItemsCount();
        int item = Math.max(0, Math.min(mCurrentItem, count - 1));
        int old = mCurrentItem;
        mCurrentItem = item;
        mScrollY = item * mItemHeight;
        if (old != item) {
            notifyChangingListeners(old, item);
        }
        requestLayout();
        invalidate();
    }

    public WheelAdapter getAdapter() {
        return mAdapter;
    }

    public int getCurrentItem() {
        return mCurrentItem;
    }

    public void setCurrentItem(int index) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        index = Math.max(0, Math.min(index, count - 1));
        mScroller.forceFinished(true);
        mScrollY = index * mItemHeight;
        if (index != mCurrentItem) {
            int old = mCurrentItem;
            mCurrentItem = index;
            notifyChangingListeners(old, index);
        }
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        mChangingListeners.add(listener);
    }

    private void notifyChangingListeners(int oldValue, int newValue) {
        for (OnWheelChangedListener listener : mChangingListeners) {
            listener.onChanged(this, oldValue, newValue);
        }
    }

    private int getItemsCount() {
        return mAdapter == null ? 0 : mAdapter.getItemsCount();
    }

    private int getMaxScroll() {
        return Math.max(0, (getItemsCount() - 1) * mItemHeight);
    }

    /**
     * 设置滚动位置并更新当前项
     */
    private void setScrollPosition(int scrollY) {
        mScrollY = Math.max(0, Math.min(scrollY, getMaxScroll()));
        if (getItemsCount() > 0) {
            int item = Math.round(mScrollY / (float) mItemHeight);
            if (item != mCurrentItem) {
                int old = mCurrentItem;
                mCurrentItem = item;
                notifyChangingListeners(old, item);
            }
        }
        invalidate();
    }

    private void snapTo(int item) {
        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        item = Math.max(0, Math.min(item, count - 1));
        int dy = item * mItemHeight - mScrollY;
        if (dy != 0) {
            mScroller.startScroll(0, mScrollY, 0, dy, SNAP_DURATION);
            startScrolling();
        }
    }

    private void startScrolling() {
        removeCallbacks(mScrollRunnable);
        ViewCompat.postOnAnimation(this, mScrollRunnable);
    }

    /**
     * 每帧根据Scroller更新位置；惯性滚动结束后对齐到最近的一项
     */
    private final Runnable mScrollRunnable = new Runnable() {
        @Override
        public void run() {
            if (mScroller.computeScrollOffset()) {
                setScrollPosition(mScroller.getCurrY());
                if (mScroller.isFinished()) {
                    snapTo(Math.round(mScrollY / (float) mItemHeight));
                } else {
                    ViewCompat.postOnAnimation(WheelView.this, this);
                }
            }
        }
    };

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (getItemsCount() == 0) {
            return true;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        mGestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
            snapTo(Math.round(mScrollY / (float) mItemHeight));
        }
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int maxLength = mAdapter == null ? 4 : Math.max(mAdapter.getMaximumLength(), 2);
        mTextPaint.setTextSize(mCurrentTextSize);
        int width = (int) (mTextPaint.measureText("0") * (maxLength + 2)) + getPaddingLeft() + getPaddingRight();
        int height = mItemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;

        // 中间选中区域的上下分隔线
        canvas.drawLine(0, centerY - mItemHeight / 2f, getWidth(), centerY - mItemHeight / 2f, mLinePaint);
        canvas.drawLine(0, centerY + mItemHeight / 2f, getWidth(), centerY + mItemHeight / 2f, mLinePaint);

        int count = getItemsCount();
        if (count == 0) {
            return;
        }
        int half = VISIBLE_ITEMS / 2 + 1;
        for (int i = mCurrentItem - half; i <= mCurrentItem + half; i++) {
            if (i < 0 || i >= count) {
                continue;
            }
            String text = mAdapter.getItem(i);
            if (text == null) {
                continue;
            }
            float itemCenter = centerY + i * mItemHeight - mScrollY;
            float distance = Math.abs(itemCenter - centerY) / (mItemHeight * (half + 0.5f));
            if (distance >= 1f) {
                continue;
            }
            if (i == mCurrentItem) {
                mTextPaint.setTextSize(mCurrentTextSize);
                mTextPaint.setColor(COLOR_CURRENT);
            } else {
                mTextPaint.setTextSize(mTextSize);
                mTextPaint.setColor(COLOR_NORMAL);
                // 离中间越远越淡
                mTextPaint.setAlpha((int) (255 * (1f - distance)));
            }
            Paint.FontMetrics fm = mTextPaint.getFontMetrics();
            float baseline = itemCenter - (fm.ascent + fm.descent) / 2f;
            canvas.drawText(text, centerX, baseline, mTextPaint);
        }
    }
}
