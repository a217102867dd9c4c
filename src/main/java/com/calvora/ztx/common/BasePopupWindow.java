/*
 * Base for popup windows. The full constructor inflates an optional layout, sets the popup flags
 * and listeners, and then calls the subclass hooks initView and initEvent. The popup closes on a
 * back-key press while the content view has focus, and on ACTION_OUTSIDE touches that reach the
 * interceptor. setAlpha can dim an optional host Window, and closing the popup puts that Window's
 * alpha back to 1. Ids passed to setOnClick send their clicks to the overridable onClick.
 */
package com.calvora.ztx.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.PopupWindow;

public abstract class BasePopupWindow extends PopupWindow implements View.OnTouchListener, PopupWindow.OnDismissListener, View.OnClickListener, View.OnKeyListener {

	protected Context mContext;

	protected View mContentView;

	private Window mWindow;

	public BasePopupWindow(Context context, int width, int height) {
		this(context, width, height, false);
	}

	public BasePopupWindow(Context context, int width, int height, boolean focusable) {
		this(context, null, 0, width, height, focusable);
	}

	public BasePopupWindow(Context context, Window window, int resId, int width, int height) {
		this(context, window, resId, width, height, false);
	}

	/**
	 * Every other constructor ends here. With a null context it returns right after super, so no
	 * layout, flags, listeners or hooks are set. initView and initEvent run inside this
	 * constructor, before a subclass's own field initialisers, so they must not rely on those
	 * fields.
	 */
	public BasePopupWindow(Context context, Window window, int resId, int width, int height, boolean focusable) {
		super(width, height);
		if (context == null)
			return;
		this.mContext = context;

		//有资源的情况，初始化视图
		if (resId != 0) {
			mContentView = LayoutInflater.from(mContext).inflate(resId, null);
			// The content view takes key focus so that key presses, including back, reach onKey.
			mContentView.setOnKeyListener(this);
			mContentView.setFocusable(true);
			mContentView.setFocusableInTouchMode(true);
			setContentView(mContentView);
		}

		mWindow = window;

		// 设置背景透明
		setBackgroundDrawable(new BitmapDrawable());
		// 设置弹出窗体可点击
		setFocusable(focusable);
		setTouchable(true);
		setOutsideTouchable(false);

		setTouchInterceptor(this);
		setOnDismissListener(this);

		initView();
		initEvent();
	}

	public abstract void initEvent();

	/**
	 * Acts only when a Window was passed in. For example, 0.5 dims the host window, and onDismiss
	 * restores it to 1.
	 */
	public void setAlpha(double alpha) {
		if (mWindow != null) {
			WindowManager.LayoutParams lp = mWindow.getAttributes();
			lp.alpha = (float) alpha;
			mWindow.setAttributes(lp);
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
			dismiss();
			return true;
		}
		return false;
	}

	public abstract void initView();

	/**
	 *
	 * @param alpha （0-255）
     */
	public void setColorBackGroundDrawable(String color, int alpha) {
		// parseColor throws IllegalArgumentException for a string it cannot read. setAlpha then
		// scales the colour's own alpha: 255 keeps it and 0 hides it.
		ColorDrawable cd = new ColorDrawable(Color.parseColor(color));
		cd.setAlpha(alpha);
		this.setBackgroundDrawable(cd);
	}

	@Override
	public void onClick(View v) {

	}

	/**
	 * 设置点击事件
	 *
	 * @param id
	 */
	public void setOnClick(int... id) {
		// Each id must exist in the content view; a missing one makes findViewById return null and
		// this call throw.
		for (int i : id) {
			findViewById(i).setOnClickListener(this);
		}
	}

	public View findViewById(int id) {
		return mContentView.findViewById(id);
	}

	@Override
	public void onDismiss() {
		setAlpha(1f);
	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		if (onKeyListener != null) {
			onKeyListener.onKey(v, keyCode, event);
		}
		// The optional listener is told first, for every key. The popup then closes on back-key
		// down, and returning false leaves the event unconsumed.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
			this.dismiss();
		}
		return false;
	}

	private onPopupKeyListener onKeyListener;

	public void setOnKeyListener(onPopupKeyListener onKeyListener) {
		this.onKeyListener = onKeyListener;
	}

	public interface onPopupKeyListener {
		void onKey(View v, int keyCode, KeyEvent event);
	}
}
