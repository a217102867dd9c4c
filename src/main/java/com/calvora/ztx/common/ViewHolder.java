/*
 * Wraps one inflated list-item layout and caches its child views by id, so repeated lookups skip
 * findViewById. getHolder builds a new holder when the adapter passes no recycled view and
 * otherwise takes the holder stored in that view's tag; the setters all find the child through
 * getView and apply one property to it.
 */
package com.calvora.ztx.common;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.util.Utils;

public class ViewHolder {
	private SparseArray<View> mViews;
	private View mConvertView;
	private int mPosition;

	public ViewHolder(LayoutInflater mInflater, int position, ViewGroup parent, int mResItemID) {
		mConvertView = mInflater.inflate(mResItemID, parent, false);
		mViews = new SparseArray<View>();
		// getHolder relies on this tag to recover the holder from a recycled view.
		mConvertView.setTag(this);
	}

	public View getConvertView() {
		return mConvertView ;
	}
	
	public static ViewHolder getHolder(LayoutInflater mInflater, int position, View convertView, ViewGroup parent, int mResItemID) {
		ViewHolder holder;
		if(convertView == null) {
			holder = new ViewHolder(mInflater, position, parent, mResItemID);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// On reuse the holder is updated to the row it now shows.
			holder.mPosition = position;
		}
		return holder;
	}
	
	/**
	 * The return type is inferred at the call site, so asking for the wrong view class fails with
	 * ClassCastException there. A null lookup is stored too, but the next call sees null and
	 * searches again.
	 */
	public <T extends View> T getView(int itemId) {
		View v = mViews.get(itemId);
		if(v == null) {
			v = mConvertView.findViewById(itemId);
			mViews.put(itemId, v);
		}
		return (T) v ;
	}
	
	/**
	 * Values that Utils.isEmpty reports empty show as an empty string; anything else goes through
	 * toString.
	 */
	public void setText(int itemId, Object text) {
		((TextView) getView(itemId)).setText(Utils.isEmpty(text) ? "" : text.toString());
	}
	
	public void setImageResource(int itemId, int imageId) {
		((ImageView) getView(itemId)).setImageResource(imageId);
	}
	
	public void setBackgroundResource(int itemId, int id) {
		getView(itemId).setBackgroundResource(id);
	}
	
	public void setBackgroundColor(int itemId, int color) {
		getView(itemId).setBackgroundColor(color);
	}
	
	@SuppressWarnings("deprecation")
	public void setBackgroundDrawable(int itemId, Drawable drawable) {
		getView(itemId).setBackgroundDrawable(drawable);
	}
	
	public void setImageBitmap(int itemId, Bitmap bitmap) {
		((ImageView) getView(itemId)).setImageBitmap(bitmap);
	}
	
	public void setTypeFace(int itemId, String text) {
		((TextView) getView(itemId)).setText(Utils.getTypefaceString(text));
	}
	
	public void setTextColor(int itemId, String color) {
		// Empty strings leave the color unchanged; Color.parseColor throws
		// IllegalArgumentException for a string it cannot parse.
		if(!Utils.isEmpty(color))
			((TextView) getView(itemId)).setTextColor(Color.parseColor(color));
	}
	
	public void setTextColor(int itemId, int color) {
		((TextView) getView(itemId)).setTextColor(color);
	}
	
	public void setImageViewByAddress(int itemId, Object address, ImageLoad.LoadType type, Cons.THUMBNAIL thumbnail) {
		setImageViewByAddress(address, (ImageView) getView(itemId), type, thumbnail);
	}
	
	public void setImageViewByAddress(Object address, ImageView iv, ImageLoad.LoadType type, Cons.THUMBNAIL thumbnail) {
		Utils.loadImage(address, iv, type, thumbnail);
	}

	public void setVisible(int itemId, int visible) {
		getView(itemId).setVisibility(visible);
	}

	/**
	 * Arguments are in dp and go through ScreenInfo.dip2Px, which turns every value into 0 until
	 * ScreenInfo.getInstance has set the density.
	 */
	public void setPadding(int itemId, int left, int top, int right, int bottom) {
		getView(itemId).setPadding(ScreenInfo.dip2Px(left), ScreenInfo.dip2Px(top), ScreenInfo.dip2Px(right), ScreenInfo.dip2Px(bottom));
	}
	
}
