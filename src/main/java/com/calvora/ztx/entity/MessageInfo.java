/*
 * Immutable bundle of a view, a text object, a tag object, an optional listener and an int flag,
 * built only through getMessageInfo. The shorter factories default the listener to null and the
 * flag to 0; ImageLoad passes the address as text and the bitmap as tag.
 */
package com.calvora.ztx.entity;

import android.view.View;

public class MessageInfo {
	private final View v;
	private final Object text;
	private final Object tag;
	private final int flag;
	private final OnMessageListener listener;

	private MessageInfo(View v, Object text, Object tag, OnMessageListener listener, int flag) {
		this.v = v;
		this.text = text;
		this.tag = tag;
		this.listener = listener;
		this.flag = flag;
	}
	
	public View getV() {
		return v;
	}

	public Object getText() {
		return text;
	}

	public Object getTag() {
		return tag;
	}

	public int getFlag() {
		return flag;
	}
	
	public OnMessageListener getListener() {
		return listener ;
	}
	
	public static MessageInfo getMessageInfo(View v, Object text, Object tag) {
		return getMessageInfo(v, text, tag, null);
	}

	public static MessageInfo getMessageInfo(View v, Object text, Object tag, OnMessageListener listener) {
		return getMessageInfo(v, text, tag, listener, 0);
	}

	public static MessageInfo getMessageInfo(View v, Object text, Object tag, OnMessageListener listener, int flag) {
		return new MessageInfo(v, text, tag, listener, flag);
	}
	
	public interface OnMessageListener {
		void onMessageFinish(int flag, int what);
	}
	
}
