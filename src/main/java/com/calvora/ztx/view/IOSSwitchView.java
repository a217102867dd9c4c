/*
 * Draws an on/off toggle whose track colour and knob position both follow mProgress, a value from
 * 0 (off) to 1 (on). A click flips isOn, tells the listener at once, and animates mProgress toward
 * the new end over 200 ms, redrawing on every step. isOn is written only in performClick, so the
 * switch starts off and changes only through clicks.
 */
package com.calvora.ztx.view;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 仿iOS开关，默认关闭；点击切换状态(带动画)并回调OnSwitchStateChangeListener。
 */
public class IOSSwitchView extends View {

    private static final int COLOR_ON = Color.parseColor("#4cd964");
    private static final int COLOR_OFF = Color.parseColor("#e5e5e5");
    private static final int COLOR_KNOB_BORDER = Color.parseColor("#d6d6d6");

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mDensity;

    private boolean isOn = false;
    /** 0 = 关, 1 = 开 */
    private float mProgress = 0f;
    private ValueAnimator mAnimator;
    private OnSwitchStateChangeListener mListener;

    public IOSSwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mDensity = context.getResources().getDisplayMetrics().density;
        setClickable(true);
    }

    public boolean isOn() {
        return isOn;
    }

    public void setOnSwitchStateChangeListener(OnSwitchStateChangeListener listener) {
        mListener = listener;
    }

    @Override
    public boolean performClick() {
        // State and listener change immediately, before the animation finishes. super.performClick
        // runs afterwards, so an OnClickListener already sees the new state.
        isOn = !isOn;
        animateTo(isOn ? 1f : 0f);
        if (mListener != null) {
            mListener.onSwitchStateChange(isOn);
        }
        return super.performClick();
    }

    private void animateTo(float target) {
        // The running animation is cancelled and the new one starts from the current mProgress. A
        // quick second click therefore reverses the knob from where it is, e.g. from 0.6 back to
        // 0, without a jump.
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        mAnimator = ValueAnimator.ofFloat(mProgress, target);
        mAnimator.setDuration(200);
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mProgress = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mAnimator.start();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Preferred size is 51x31 dp plus padding, and resolveSize still lets an exact or smaller
        // parent size win.
        int w = (int) (51 * mDensity + 0.5f) + getPaddingLeft() + getPaddingRight();
        int h = (int) (31 * mDensity + 0.5f) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft();
        float top = getPaddingTop();
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        if (width <= 0 || height <= 0) {
            return;
        }
        // Half the inner height, so the track ends are semicircles and the knob centre is one
        // radius in from each end.
        float radius = height / 2f;

        // 轨道
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(blend(COLOR_OFF, COLOR_ON, mProgress));
        mRect.set(left, top, left + width, top + height);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);

        // 圆形按钮
        float inset = Math.max(1f, 1.5f * mDensity);
        float knobRadius = radius - inset;
        float cxStart = left + radius;
        float cxEnd = left + width - radius;
        float cx = cxStart + (cxEnd - cxStart) * mProgress;
        float cy = top + radius;
        mPaint.setColor(Color.WHITE);
        canvas.drawCircle(cx, cy, knobRadius, mPaint);
        // The style stays STROKE after this draw, which is why the track fill sets FILL again at
        // the start of each onDraw.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeWidth(Math.max(1f, mDensity / 2f));
        mPaint.setColor(COLOR_KNOB_BORDER);
        canvas.drawCircle(cx, cy, knobRadius, mPaint);
    }

    private static int blend(int from, int to, float ratio) {
        // Linear mix per channel with alpha fixed opaque: a channel going from 0 to 200 at ratio
        // 0.25 gives 0*0.75 + 200*0.25 = 50.
        float inverse = 1f - ratio;
        int r = (int) (Color.red(from) * inverse + Color.red(to) * ratio);
        int g = (int) (Color.green(from) * inverse + Color.green(to) * ratio);
        int b = (int) (Color.blue(from) * inverse + Color.blue(to) * ratio);
        return Color.rgb(r, g, b);
    }

    /**
     * 用户切换开关时回调，参数为新的状态
     */
    public interface OnSwitchStateChangeListener {
        void onSwitchStateChange(boolean isOn);
    }
}
