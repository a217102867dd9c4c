/*
 * A horizontal popup of tappable action cells, shown to the left of an anchor view. build() must
 * run before setActionText, setContentBackGround or show, because it creates the LinearLayout
 * content view those methods use. Each cell is tagged with its index in the text array. A click
 * reports that index to the listener together with the caller's tag and flag values. The popup is
 * 540 scaled units wide and wraps its height.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.calvora.ztx.common.BasePopupWindow;
import com.calvora.ztx.entity.ScreenInfo;
import com.ztx.mfqq.R;

/**
 * 一个类似Actionbar的弹出窗口;
 */
public class ActionPopupWindow extends BasePopupWindow {
    private LinearLayout mContentView;
    private OnActionItemClickListener mActionListener;
    private Object mTag; // 当listView等重用时将不需要在Adapter里应用便能维持之间的关系;
    private Object mFlag;
    /**
     * Reused buffer for getLocationOnScreen, so show() allocates no new array.
     */
    private final int[] mLocation = new int[2];
    private Rect mRect = new Rect();

    public ActionPopupWindow(Context context) {
        super(context, (int) (540 * ScreenInfo.getScale()), ViewGroup.LayoutParams.WRAP_CONTENT, true);
    }

    @Override
    public void initView() {

    }

    @Override
    public void initEvent() {
        // Lets the popup receive touch events that fall outside its window.
        setOutsideTouchable(true);
    }

    private void setBackGround() {
        int round = ScreenInfo.dip2Px(3);
        // Eight values give an x and y radius for each of the four corners, all 3 dp; null inset
        // and inner radii mean a solid fill in c_676767.
        float[] outerR = new float[]{round, round, round, round, round, round, round, round};
        RoundRectShape rr = new RoundRectShape(outerR, null, null);
        ShapeDrawable drawable = new ShapeDrawable(rr);
        drawable.getPaint().setColor(mContext.getResources().getColor(R.color.c_676767));
        mContentView.setBackgroundDrawable(drawable);
    }

    public ActionPopupWindow build() {
        // The content view must exist before setBackGround paints it, and it must be focusable in
        // touch mode as well, or the key listener gets no key events while the device is in touch
        // mode.
        mContentView = new LinearLayout(mContext);
        mContentView.setOnKeyListener(this);
        mContentView.setFocusable(true);// 为了使OnKeyListener生效
        mContentView.setFocusableInTouchMode(true);
        setContentView(mContentView);
        setBackGround();
        return this;
    }

    /**
     * 注意文本是按从上到下的顺序存储;(也就是哪个在上就放在第一位)
     *
     * @param text
     * @return
     */
    public ActionPopupWindow setActionText(String[][] text) {
        // Each inner array becomes one cell: its first string is the large 60-size title and any
        // further strings are smaller 47-size lines. A 1 px divider follows every cell and the
        // last one is removed after the loop; e.g. 3 items add 6 children, then one is dropped,
        // leaving cell, divider, cell, divider, cell.
        for (int i = 0; i < text.length; i++) {
            String[] strings = text[i];

            LinearLayout itemGroup = new LinearLayout(mContext);
            itemGroup.setGravity(Gravity.CENTER);
            itemGroup.setLayoutParams(new ViewGroup.LayoutParams((int) (270 * ScreenInfo.getScale()), (int) (120 * ScreenInfo.getScale())));
            itemGroup.setPadding(ScreenInfo.px2Dip(40), ScreenInfo.px2Dip(20), ScreenInfo.px2Dip(40), ScreenInfo.px2Dip(20));
            for (int j = 0; j < strings.length; j++) {
                TypeFaceTextView tv = new TypeFaceTextView(mContext);
                tv.setText(strings[j]);
                tv.setTextColor(Color.WHITE);
                if (j == 0) {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(60f));
                    tv.setPadding(ScreenInfo.dip2Px(5), 0, ScreenInfo.dip2Px(5), ScreenInfo.dip2Px(2));
                } else {
                    tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(47f));
                    tv.setPadding(ScreenInfo.dip2Px(5), 0, ScreenInfo.dip2Px(5), 0);
                }

                itemGroup.addView(tv);
            }
            mContentView.addView(itemGroup);
            // The tag holds the index i, which onClick casts back to Integer and reports as the
            // position.
            itemGroup.setTag(i);
            itemGroup.setOnClickListener(this);

            View v = new View(mContext);
            LinearLayout.LayoutParams linLp = new LinearLayout.LayoutParams(1, LinearLayout.LayoutParams.MATCH_PARENT);
            linLp.setMargins(0, ScreenInfo.dip2Px(5), 0, ScreenInfo.dip2Px(5));
            v.setLayoutParams(linLp);
            v.setBackgroundColor(mContext.getResources().getColor(R.color.c_4d4d4d));

            mContentView.addView(v);
        }
        mContentView.removeViewAt(mContentView.getChildCount() - 1);
        return this;
    }

    public void setContentBackGround(Drawable bg) {
        // Replaces the rounded background that build() set.
        mContentView.setBackgroundDrawable(bg);
    }

    public void show(View v) {
        v.getLocationOnScreen(mLocation);
        mRect.set(mLocation[0], mLocation[1], mLocation[0] + v.getWidth(), mLocation[1]
                + v.getHeight());
        // Screen coordinates: the popup's left edge sits getWidth() plus 10 px left of the
        // anchor's left edge, and its top is level with the anchor's top.
        showAtLocation(v, Gravity.NO_GRAVITY, mLocation[0] - getWidth() - 10, mLocation[1]);
    }

    @Override
    public void onClick(View v) {
        // With no listener a click does nothing, and this method never dismisses the popup itself.
        if (mActionListener != null) {
            mActionListener.onActionItemClick(ActionPopupWindow.this, (Integer) v.getTag(), mTag, mFlag);
        }
    }

    public void setOnActionItemClickListener(OnActionItemClickListener l) {
        mActionListener = l;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void setFlag(Object flag) {
        mFlag = flag;
    }

    /**
     * position is the cell's index in the array given to setActionText; tag and flag are whatever
     * setTag and setFlag last stored, possibly null.
     */
    public interface OnActionItemClickListener {
        public void onActionItemClick(ActionPopupWindow actionPopupWindow, int position, Object tag, Object flag);
    }
}
