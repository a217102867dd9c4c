/*
 * A ViewPager that, for a TouchImageView child, asks the image whether it can still scroll
 * horizontally instead of using the default check. If it can, the image takes the drag and the
 * pager does not turn the page.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * 配合TouchImageView使用的ViewPager：图片放大后可以横向拖动时，由图片处理拖动，不翻页。
 */
public class ExtendedViewPager extends ViewPager {

    public ExtendedViewPager(Context context) {
        super(context);
    }

    public ExtendedViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected boolean canScroll(View v, boolean checkV, int dx, int x, int y) {
        if (v instanceof TouchImageView) {
            return ((TouchImageView) v).canScrollHorizontallyFroyo(-dx);
        }
        return super.canScroll(v, checkV, dx, x, y);
    }
}
