/*
 * A horizontal row; callers add cells built by getChildView, and this view does not add them
 * itself. Each cell is a thin line above an amount text and a unit label. Placement depends on the
 * cell's index compared with total / 2. The middle cell wraps its content and is centred. Cells
 * before it are pushed left and cells after it right, each taking an equal share of the leftover
 * width.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.calvora.ztx.entity.ScreenInfo;
import com.ztx.mfqq.R;

/**
 * 自定义显示两个View
 *
 */
public class HalvesView extends LinearLayout {
    private final Context mContext;

    public HalvesView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        init();
    }

    private void init() {
        setOrientation(HORIZONTAL);
    }

    /**
     * 获取要显示的视图
     *
     * @param text         显示在上面的文字
     * @param currentIndex 索引从0开始
     * @param total        组件的全部个数
     * @return
     */
    public View getChildView(String text, int currentIndex, int total) {
        LinearLayout linGroup = new LinearLayout(mContext);
        linGroup.setOrientation(LinearLayout.VERTICAL);
        TextView tv = new TextView(mContext);
        // The amount text uses the highlight colour at size 40, and the unit label below uses grey
        // at size 28.
        tv.setTextColor(getResources().getColor(R.color.c_ff7800));
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(40f));
        tv.setText(text);

        TextView tv1 = new TextView(mContext);
        tv1.setTextColor(getResources().getColor(R.color.c_676767));
        tv1.setText(R.string.text_money);
        tv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(28f));

        LinearLayout linearLayout = new LinearLayout(mContext);
        linearLayout.setOrientation(HORIZONTAL);
        linearLayout.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        linearLayout.addView(tv);
        linearLayout.addView(tv1);

        View v = new View(mContext);
        // A 1 by 15 px line placed before the text row inside the cell's vertical layout.
        v.setLayoutParams(new ViewGroup.LayoutParams(1, 15));
        v.setBackgroundResource(R.color.c_c9c9c9);
        // Integer division picks the middle: with total 3, index 1 is centred, 0 goes left and 2
        // goes right; with total 4, index 2 is centred, 0 and 1 go left and 3 goes right.
        if (total / 2 != currentIndex) {
            // Width 0 with weight 1 splits the width the centred cell leaves evenly among the side
            // cells.
            linGroup.setLayoutParams(new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
            if (total / 2 > currentIndex) {
                linGroup.setGravity(Gravity.LEFT);
            } else {
                linGroup.setGravity(Gravity.RIGHT);
            }
        } else {
            linGroup.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            linGroup.setGravity(Gravity.CENTER);
        }
        linGroup.addView(v);
        linGroup.addView(linearLayout);
        return linGroup;
    }
}
