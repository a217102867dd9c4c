/*
 * Reads the default display's metrics once, in the constructor, into mostly static fields, and
 * offers pixel, dp and sp conversions as static methods. Those statics stay 0 until getInstance
 * has run, and getInstance builds the instance only on its first call, so later Contexts are
 * ignored.
 */
package com.calvora.ztx.entity;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

public class ScreenInfo {

	private static ScreenInfo info;
	private static float scale;
	private static float density;
	private final float xdpi;
	private static int width;
	private static int height;
	private static float scaleDensity;

	private ScreenInfo(Context context) {
		WindowManager winMgr = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		DisplayMetrics outMetrics = new DisplayMetrics();
		winMgr.getDefaultDisplay().getMetrics(outMetrics);
		
		density = outMetrics.density;
		scaleDensity = outMetrics.scaledDensity;
		width = outMetrics.widthPixels;
		height = outMetrics.heightPixels;
		xdpi = outMetrics.xdpi;
		
		// Screen width relative to 1080 pixels: a 720-pixel-wide screen gives 0.6667.
		scale = width  / 1080f;
	}
	
	public static ScreenInfo getInstance(Context context) {
		return info == null ? 
				(info = new ScreenInfo(context)) : 
					info;
	}
	
	public static int getWidth() {
		return width ;
	}
	
	public static int getHeight() {
		return height ;
	}

	public float getDensity() {
		return density ;
	}

	public static int dip2Px(int dip) {
		// Adding 0.5 before truncating rounds to nearest: at density 1.5, 5 dp gives 8.0 and so 8
		// px.
		return (int) (dip * density + 0.5f);
	}

	public static int px2Dip(int px) {
		return (int) (px / density +  0.5f);
	}
	
	public static int px2sp(float pxValue) {
		return (int) (pxValue  / scaleDensity + 0.5f);
	}

	public static int sp2px(float spValue) {
		return (int) (scaleDensity * spValue + 0.5f);
	}

	public static float getScale() {
		return scale;
	}

	public static int getScaleTextSize(float size) {
		// Subtracts 0.5 before truncating: with scale 0.6667, size 30 gives 19.5 and so 19.
		return (int) (scale * size - 0.5);
	}

}
