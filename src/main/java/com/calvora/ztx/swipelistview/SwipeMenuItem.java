package com.calvora.ztx.swipelistview;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

/**
 * One block of a SwipeMenu: a background with a centred title.
 */
public class SwipeMenuItem {

	private final Context mContext;
	private Drawable background;
	private int width;
	private String title;
	private int titleColor = Color.WHITE;
	private int titleSize;

	public SwipeMenuItem(Context context) {
		mContext = context;
	}

	/**
	 * @param resId a colour or drawable resource
	 */
	public void setBackground(int resId) {
		background = mContext.getResources().getDrawable(resId);
	}

	public Drawable getBackground() {
		return background;
	}

	/**
	 * @param width in pixels
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	public int getWidth() {
		return width;
	}

	public void setTitle(int resId) {
		title = mContext.getString(resId);
	}

	public String getTitle() {
		return title;
	}

	public void setTitleColor(int color) {
		titleColor = color;
	}

	public int getTitleColor() {
		return titleColor;
	}

	/**
	 * @param size in sp; 0 keeps the default text size
	 */
	public void setTitleSize(int size) {
		titleSize = size;
	}

	public int getTitleSize() {
		return titleSize;
	}
}
