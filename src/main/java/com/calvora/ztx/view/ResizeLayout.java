/*
 * A LinearLayout that reports its new bounds to an optional listener whenever a layout pass
 * changes its size or position.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * 位置或大小改变时回调新边界的LinearLayout，用于判断软键盘的弹出与收起(底边变大即键盘收起)。
 */
public class ResizeLayout extends LinearLayout {

    private OnResizeListener mListener;

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnResizeListener(OnResizeListener l) {
        mListener = l;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Runs after super has placed the children, so the listener sees them positioned. Passes
        // that leave the bounds unchanged report nothing.
        if (changed && mListener != null) {
            mListener.OnResize(l, t, r, b);
        }
    }

    /**
     * 边界改变回调，参数为在父容器中的新位置
     */
    public interface OnResizeListener {
        void OnResize(int l, int t, int r, int b);
    }
}
