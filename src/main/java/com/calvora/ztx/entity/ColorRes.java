package com.calvora.ztx.entity;

/**
 * Pairs a text color with a background color, both as int color values.
 */
public class ColorRes {
	public int textColor;
	public int background;

	public ColorRes(int textColor, int background) {
		this.textColor = textColor;
		this.background = background;
	}
}
