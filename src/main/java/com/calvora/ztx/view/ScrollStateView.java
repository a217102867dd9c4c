/*
 * A ScrollView that forwards every scroll offset change, with new and old positions, to an
 * optional listener after the ScrollView's own handling.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * 可以监听滚动位置变化的ScrollView。
 */
public class ScrollStateView extends ScrollView {

    private OnScrollListener mOnScrollListener;

    public ScrollStateView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (mOnScrollListener != null) {
            mOnScrollListener.onScroll(l, t, oldl, oldt);
        }
    }

    /**
     * Passing null stops the callbacks.
     */
    public void setOnScrollListener(OnScrollListener onScrollListener) {
        mOnScrollListener = onScrollListener;
    }

    /**
     * 滚动回调
     */
    public interface OnScrollListener {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
