/*
 * One entry for an IOSDialog: its text, color and click listener, plus an optional tag, Context
 * and title set through setters that return this so calls can be chained.
 */
package com.calvora.ztx.entity;

import android.content.Context;

import com.calvora.ztx.view.IOSDialog;

public class IOSItem {
	public String text;
	public int color;
	public IOSDialog.IOSOnClickListener listener;
	public Object mTag;
	public Context mContext;
	public String mTitle;
	
	public IOSItem(String text, int color, IOSDialog.IOSOnClickListener listener) {
		this.text = text;
		this.color = color;
		this.listener = listener;
	}

	public IOSItem setTag(Object tag) {
		mTag = tag;
		return this;
	}

	public IOSItem setContext(Context context) {
		mContext = context;
		return this;
	}

	public IOSItem setTitle(String title) {
		mTitle = title;
		return this;
	}
}
