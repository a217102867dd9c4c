/*
 * Wraps the InputMethodManager to show, hide or toggle the soft keyboard, posting each action to
 * the UI thread through a view or activity. getInstance must be called once before any static
 * method, because its constructor is what sets the static inputService. The first context passed
 * is the one kept.
 */
package com.calvora.ztx.util;

import android.app.Activity;
import android.content.Context;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class InputHelper {
	private static InputHelper inputHelper;
	private static InputMethodManager inputService;
	private static Context mContext;
	private InputHelper(Context context) {
		inputService = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
		mContext = context;
	}

	/**
	 * After the first call the context argument is ignored and the existing instance is returned.
	 */
	public static InputHelper getInstance(Context context) {
		if (inputHelper == null) {
			inputHelper = new InputHelper(context);
		}
		return inputHelper;
	}
	
	/**
	 * 隐藏输入法&清除输入内容
	 * @param editText 输入框
	 */
	public static void hideInput(EditText...editText){
		for (final EditText et : editText) {
			et.post(new Runnable() {
				
				@Override
				public void run() {
					// Clears the text first and then hides the keyboard for that field's window.
					et.setText(null);
					inputService.hideSoftInputFromWindow(et.getWindowToken(),0);
				}
			});
		}
	}
	
	/**
	 * 显示输入法&清除输入内容
	 * @param editText 输入框
	 */
	public static void showInput(final EditText editText){
		editText.post(new Runnable() {
			
			@Override
			public void run() {
				// Forces the keyboard open and then clears the field.
				inputService.showSoftInput(editText,InputMethodManager.SHOW_FORCED);
				editText.setText(null);
			}
		});
	}
	
	/**
	 * 隐藏输入法
	 * @param act 当前Activity
	 */
	public static void hideInput(final Activity act){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Changes the window's soft input mode rather than calling the InputMethodManager.
				act.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
			}
		});
	}
	
	/**
	 * 切换输入法显示状态
	 * @param act 当前Activity
	 */
	public static void toggleSoftInput(final Activity act){
		act.runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				inputService.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
		});
	}
	
	/***
	 * 输入法是否开启
	 * @param v 输入框
	 */
	public static boolean isActive(EditText v){
		// Runs at once on the calling thread; it is not posted.
		return inputService.isActive(v);
	}
}
