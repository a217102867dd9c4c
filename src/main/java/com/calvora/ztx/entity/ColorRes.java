package com.calvora.ztx.entity;

/**
 * Pairs a text color value with a background resource id (0 leaves the background as it is).
 */
public class ColorRes {
	public int textColor;
	public int background;

	public ColorRes(int textColor, int background) {
		this.textColor = textColor;
		this.background = background;
	}
}
