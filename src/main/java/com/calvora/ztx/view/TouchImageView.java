/*
 * Shows a drawable through an image matrix that starts at fit-center and can then be pinch-zoomed
 * between one and three times that fit, and panned while zoomed. Every touch event goes to the
 * scale detector, whose listener scales around the pinch focus, and to the tap detector, which
 * turns a confirmed single tap into a click; onTouchEvent then pans. fitImage resets mMatrix and
 * mSaveScale whenever the drawable or size changes, and every zoom or pan passes through
 * fixTranslation before the matrix is applied.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.ImageView;

/**
 * 可双指缩放、放大后可拖动的ImageView。图片初始按fitCenter显示；单击仍会触发OnClickListener。
 * getDrawable()返回的就是setImageBitmap设置的BitmapDrawable(不做包装)。
 */
public class TouchImageView extends ImageView {

    /**
     * mSaveScale stays within MIN_SCALE and MAX_SCALE; at MIN_SCALE the whole image fits, so
     * panning is off.
     */
    private static final float MIN_SCALE = 1f;
    private static final float MAX_SCALE = 3f;

    private final Matrix mMatrix = new Matrix();
    private final float[] mValues = new float[9];
    private ScaleGestureDetector mScaleDetector;
    private GestureDetector mGestureDetector;

    /** 相对于fitCenter的缩放倍数 */
    private float mSaveScale = 1f;
    private float mLastX, mLastY;
    /**
     * Id of the pointer whose movement drives panning; -1 between gestures.
     */
    private int mActivePointerId = -1;

    public TouchImageView(Context context) {
        this(context, null);
    }

    public TouchImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // ImageView applies setImageMatrix only with the MATRIX scale type.
        setScaleType(ScaleType.MATRIX);
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapConfirmed(MotionEvent e) {
                return performClick();
            }
        });
        setClickable(true);
        // The view has no size yet here, so this only resets to the identity matrix; onSizeChanged
        // fits the image once laid out.
        fitImage();
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        fitImage();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitImage();
    }

    /**
     * 按fitCenter重置矩阵
     */
    private void fitImage() {
        // 父类构造中可能先调用setImageDrawable，此时字段还未初始化
        if (mMatrix == null) {
            return;
        }
        mSaveScale = 1f;
        Drawable d = getDrawable();
        int vw = getWidth(), vh = getHeight();
        mMatrix.reset();
        // A zero-size view or a drawable without intrinsic size keeps the identity matrix.
        // Example: a 500x250 drawable in a 1000x1000 view gives scale min(2, 4) = 2 and a
        // translation of (0, 250), centering it vertically.
        if (d != null && vw > 0 && vh > 0 && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0) {
            float dw = d.getIntrinsicWidth(), dh = d.getIntrinsicHeight();
            float scale = Math.min(vw / dw, vh / dh);
            mMatrix.setScale(scale, scale);
            mMatrix.postTranslate((vw - dw * scale) / 2f, (vh - dh * scale) / 2f);
        }
        setImageMatrix(mMatrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Both detectors see every event, moves included, so they track whole gestures whatever
        // the switch below does.
        mScaleDetector.onTouchEvent(event);
        mGestureDetector.onTouchEvent(event);

        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mActivePointerId = event.getPointerId(0);
                mLastX = event.getX();
                mLastY = event.getY();
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // 双指缩放时不让ViewPager翻页
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
            case MotionEvent.ACTION_MOVE: {
                // The tracked pointer may be missing from this event; falling back to the first
                // pointer avoids reading index -1.
                int index = event.findPointerIndex(mActivePointerId);
                if (index < 0) {
                    index = 0;
                    mActivePointerId = event.getPointerId(0);
                }
                float x = event.getX(index), y = event.getY(index);
                // No panning while a pinch runs, since the scale listener moves the matrix then;
                // the last position is still updated so panning resumes without a jump.
                if (!mScaleDetector.isInProgress() && mSaveScale > MIN_SCALE) {
                    mMatrix.postTranslate(x - mLastX, y - mLastY);
                    fixTranslation();
                    setImageMatrix(mMatrix);
                }
                mLastX = x;
                mLastY = y;
                break;
            }
            case MotionEvent.ACTION_POINTER_UP: {
                int index = event.getActionIndex();
                // When the tracked finger lifts, the other of the first two pointers takes over
                // and becomes the reference point, so the next move does not jump by the distance
                // between fingers.
                if (event.getPointerId(index) == mActivePointerId) {
                    int newIndex = index == 0 ? 1 : 0;
                    mActivePointerId = event.getPointerId(newIndex);
                    mLastX = event.getX(newIndex);
                    mLastY = event.getY(newIndex);
                }
                break;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                mActivePointerId = -1;
                break;
        }
        // Always consumes the event so this view receives the rest of the gesture.
        return true;
    }

    /**
     * 图片放大后在该方向上还能拖动时返回true，供ExtendedViewPager判断是否翻页
     *
     * @param direction 负数表示向左查看(内容右移)，正数表示向右查看
     */
    public boolean canScrollHorizontallyFroyo(int direction) {
        Drawable d = getDrawable();
        if (d == null || mSaveScale <= MIN_SCALE) {
            return false;
        }
        // Example: a 500 px drawable at matrix scale 4 in a 1000 px view is 2000 px wide; at
        // transX -500 both directions return true, at transX 0 a negative direction returns false.
        // The 1 px margin absorbs float rounding.
        mMatrix.getValues(mValues);
        float transX = mValues[Matrix.MTRANS_X];
        float imageWidth = d.getIntrinsicWidth() * mValues[Matrix.MSCALE_X];
        if (imageWidth <= getWidth()) {
            return false;
        }
        if (direction < 0) {
            return transX < -1f;
        }
        return transX + imageWidth > getWidth() + 1f;
    }

    /**
     * 限制平移：图片小于视图时居中，大于视图时不露出空白
     */
    private void fixTranslation() {
        Drawable d = getDrawable();
        if (d == null) {
            return;
        }
        mMatrix.getValues(mValues);
        float scale = mValues[Matrix.MSCALE_X];
        float transX = mValues[Matrix.MTRANS_X];
        float transY = mValues[Matrix.MTRANS_Y];
        float imageWidth = d.getIntrinsicWidth() * scale;
        float imageHeight = d.getIntrinsicHeight() * scale;
        float dx = fixTrans(transX, getWidth(), imageWidth);
        float dy = fixTrans(transY, getHeight(), imageHeight);
        if (dx != 0 || dy != 0) {
            mMatrix.postTranslate(dx, dy);
        }
    }

    /**
     * Returns the shift along one axis. Example with view 1000 and content 2000: trans 100 gives
     * -100; trans -1200 leaves a 200 px gap on the right, so it gives 200. Content 600 with trans
     * 50 gives 200 - 50 = 150.
     */
    private static float fixTrans(float trans, float viewSize, float contentSize) {
        if (contentSize <= viewSize) {
            return (viewSize - contentSize) / 2f - trans;
        }
        if (trans > 0) {
            return -trans;
        }
        if (trans + contentSize < viewSize) {
            return viewSize - contentSize - trans;
        }
        return 0;
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            if (getDrawable() == null) {
                return false;
            }
            float factor = detector.getScaleFactor();
            // The factor is recomputed on clamping so the matrix follows the clamped scale: from
            // 2.5 a factor of 1.5 would reach 3.75, so it becomes 1.2 and the scale ends at 3.
            float newScale = mSaveScale * factor;
            if (newScale > MAX_SCALE) {
                factor = MAX_SCALE / mSaveScale;
                newScale = MAX_SCALE;
            } else if (newScale < MIN_SCALE) {
                factor = MIN_SCALE / mSaveScale;
                newScale = MIN_SCALE;
            }
            mSaveScale = newScale;
            mMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
            // Scaling around the focus can open gaps at the edges, and zooming back to 1 must
            // re-center the image.
            fixTranslation();
            setImageMatrix(mMatrix);
            return true;
        }
    }
}
