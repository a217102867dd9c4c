/*
 * Gives each instance an icon font loaded once from the app's assets, keeping the default typeface
 * when loading fails.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * 使用图标字体(assets/iconfont.ttf)的TextView，R.string.text_ic_* 的字符显示为图标，普通文字照常显示。
 */
public class TypeFaceTextView extends TextView {

    /** 字体只加载一次；加载失败时为null，保留默认字体 */
    private static Typeface sTypeface;
    private static boolean sLoaded;

    public TypeFaceTextView(Context context) {
        this(context, null);
    }

    public TypeFaceTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        Typeface tf = getIconTypeface(context);
        if (tf != null) {
            setTypeface(tf);
        }
    }

    /**
     * Synchronized so concurrent first calls load the font once; sLoaded is set before the
     * attempt, so a failure is not retried and later calls return null.
     */
    private static synchronized Typeface getIconTypeface(Context context) {
        if (!sLoaded) {
            sLoaded = true;
            try {
                sTypeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "iconfont.ttf");
            } catch (RuntimeException e) {
                // 字体资源缺失或无法解析时使用默认字体
                sTypeface = null;
            }
        }
        return sTypeface;
    }
}
