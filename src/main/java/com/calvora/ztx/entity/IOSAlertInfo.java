/*
 * Holds the settings for one IOSAlertDialog: title, message, button texts, a single-button flag,
 * whether it can be cancelled, a click listener, an optional custom view, a Context and an extra
 * object. Every field but obj also has a setter, so obj is fixed at construction.
 */
package com.calvora.ztx.entity;

import android.content.Context;
import android.view.View;

import com.calvora.ztx.view.IOSAlertDialog;

public class IOSAlertInfo {
	private boolean singleOk;
	private String title;
	private String message;
	private String okText;
	private String cancelText;
	private IOSAlertDialog.OnIOSAlertClickListener listener;
	private Context token;
	private View customView;
	/**
	 * The true default is always replaced, since both constructors end up assigning cancelAble.
	 */
	private boolean cancelAble = true;
	/**
	 * Set only in the constructor; the nine-argument constructor passes null.
	 */
	private final Object obj;

	/**
	 * Parameters come in a different order from the fields: the two flags first, then okText and
	 * cancelText before title and message, so the four strings are easy to swap by mistake.
	 */
	public IOSAlertInfo(boolean singleOk, boolean cancelAble, String okText, String cancelText, String title, String message, IOSAlertDialog.OnIOSAlertClickListener listener, View customView, Context token, Object obj) {
		this.singleOk = singleOk;
		this.cancelAble = cancelAble;
		this.okText = okText;
		this.cancelText = cancelText;
		this.title = title;
		this.message = message;
		this.listener = listener;
		this.customView = customView;
		this.token = token;
		this.obj = obj;
	}

    public IOSAlertInfo(boolean singleOk, boolean cancelAble, String okText, String cancelText, String title, String message, IOSAlertDialog.OnIOSAlertClickListener listener, View customView, Context token) {
		this(singleOk, cancelAble, okText, cancelText, title, message, listener, customView, token, null);
	}

	public String getTitle() {
		return title ;
	}

	public Object getObj() {
		return obj ;
	}

	public void setTitle(String title) {
		this.title = title ;
	}

	public String getMessage() {
		return message ;
	}

	public void setMessage(String message) {
		this.message = message ;
	}

	public Context getToken() {
		return token ;
	}

	public void setToken(Context token) {
		this.token = token ;
	}

	public boolean isSingleOk() {
		return singleOk ;
	}

	public void setSingleOk(boolean singleOk) {
		this.singleOk = singleOk ;
	}

	public boolean isCancelAble() {
		return cancelAble ;
	}

	public void setCancelAble(boolean cancelAble) {
		this.cancelAble = cancelAble ;
	}

	public String getOkText() {
		return okText ;
	}

	public void setOkText(String okText) {
		this.okText = okText ;
	}

	public String getCancelText() {
		return cancelText ;
	}

	public void setCancelText(String cancelText) {
		this.cancelText = cancelText ;
	}

	public IOSAlertDialog.OnIOSAlertClickListener getListener() {
		return listener ;
	}

	public void setListener(IOSAlertDialog.OnIOSAlertClickListener listener) {
		this.listener = listener ;
	}

	public View getCustomView() {
		return customView ;
	}

	public void setCustomView(View customView) {
		this.customView = customView ;
	}
}
