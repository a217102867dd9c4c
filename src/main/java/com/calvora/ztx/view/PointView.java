/*
 * Draws a filled red dot of fixed 8dp size, centred in its bounds. Its default layout params place
 * it at the top-right of a FrameLayout.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * 红点提示。默认布局参数为右上角，调用者把目标View和红点放入同一个FrameLayout即可。
 */
public class PointView extends View {

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int mSize;
    private View mTarget;

    public PointView(Context context) {
        super(context);
        mSize = (int) (8 * context.getResources().getDisplayMetrics().density + 0.5f);
        mPaint.setColor(Color.RED);
        mPaint.setStyle(Paint.Style.FILL);
        setLayoutParams(new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT));
    }

    /**
     * 记录红点所属的目标View；目标此时可能还没有父容器，所以不改动视图结构
     */
    public void setTargetView(View target) {
        mTarget = target;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The size ignores the parent's specs: at density 3 it is (int)(24 + 0.5) = 24px square.
        setMeasuredDimension(mSize, mSize);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Half the smaller side, so the dot touches the nearer edges even if a parent forces a
        // non-square size.
        float r = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, r, mPaint);
    }
}
