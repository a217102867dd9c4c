/*
 * Shows a count in a small red pill-shaped TextView that starts hidden and, once attached, sits in
 * the top-right corner of a FrameLayout. setTargetView slots a new FrameLayout into the target's
 * old index with the target's old layout parameters, so siblings keep their order. The target
 * fills that wrapper and the badge is drawn above it. setBadgeCount then only updates the text and
 * visibility.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * 数字角标。setTargetView 会把目标View包进一个新的FrameLayout(目标为第0个子View，角标为第1个)，
 * 并放回目标原来在父容器中的位置。
 */
public class BadgeView extends TextView {

    public BadgeView(Context context) {
        super(context);
        init();
    }

    /**
     * Sizes are dp converted to pixels with +0.5 rounding, e.g. 5dp at density 1.5 gives (int) 8.0
     * = 8px.
     */
    private void init() {
        float density = getResources().getDisplayMetrics().density;
        setTextColor(Color.WHITE);
        setTextSize(TypedValue.COMPLEX_UNIT_SP, 10);
        setGravity(Gravity.CENTER);
        setSingleLine(true);
        int padH = (int) (5 * density + 0.5f);
        int padV = (int) (1 * density + 0.5f);
        setPadding(padH, padV, padH, padV);
        setMinWidth((int) (16 * density + 0.5f));

        float r = 8 * density;
        // All eight corner radii are 8dp, half the 16dp minimum width, so the background comes out
        // as a pill, or a circle for a single digit.
        ShapeDrawable bg = new ShapeDrawable(new RoundRectShape(new float[]{r, r, r, r, r, r, r, r}, null, null));
        bg.getPaint().setColor(Color.RED);
        setBackgroundDrawable(bg);

        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.RIGHT);
        setLayoutParams(lp);
        // Stays hidden until setBadgeCount receives a nonzero value.
        setVisibility(View.GONE);
    }

    /**
     * 显示数量，0 时隐藏
     */
    public void setBadgeCount(int count) {
        setText(String.valueOf(count));
        setVisibility(count == 0 ? View.GONE : View.VISIBLE);
    }

    /**
     * 把目标View包进FrameLayout：FrameLayout占据目标原来的位置和布局参数，目标为第0个子View，角标为第1个
     */
    public void setTargetView(View target) {
        // Detaches the badge from any earlier wrapper first, so a second call moves it rather than
        // adding a view that already has a parent. A null target just leaves the badge detached,
        // and so does a target without a ViewGroup parent.
        if (getParent() != null) {
            ((ViewGroup) getParent()).removeView(this);
        }
        if (target == null) {
            return;
        }
        if (target.getParent() instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) target.getParent();
            int index = parent.indexOfChild(target);
            ViewGroup.LayoutParams targetParams = target.getLayoutParams();
            parent.removeView(target);

            FrameLayout container = new FrameLayout(getContext());
            parent.addView(container, index, targetParams);

            container.addView(target, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
            container.addView(this);
        }
    }
}
