/*
 * Abstract base for the app's support-library fragments: it inflates a layout supplied by the
 * subclass, caches view lookups, rescales view and text sizes by a screen factor, and moves
 * between fragments and activities. Network calls start through openUrl, formatParams or
 * executeAsy. The openUrl requests run on a lazily created two-thread pool that is shared with
 * run(which). Their results come back to subclasses through onConnComplete or onConnError on that
 * pool thread, and a 201 code sends the user to LoginActivity. The pool and the view cache live
 * only as long as the fragment's view, between onCreateView and onDestroyView.
 */
package com.calvora.ztx.common;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.EditText;
import android.widget.TextView;

import com.calvora.ztx.entity.MessageInfo;
import com.calvora.ztx.entity.MessageInfo.OnMessageListener;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.loginRegister.LoginActivity;
import com.calvora.ztx.util.AsyncLoad;
import com.calvora.ztx.util.AsyncLoad.OnAsyncLoadListener;
import com.calvora.ztx.util.ConnNetwork;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.ProgressPopupWindow;
import com.calvora.ztx.view.TopBar;
import com.calvora.ztx.view.TopBar.onTopBarClickListener;
import com.ztx.mfqq.R;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class BaseFragment extends Fragment implements OnClickListener,
		onTopBarClickListener {

	/**
	 * Screen width, height and scale factor, copied from ScreenInfo by init(), so they are only
	 * valid once onCreateView has run.
	 */
	public int width;
	public int height;
	public float scale;
	/**
	 * Progress popup, created on first use by openUrl and reused for every later request whose
	 * which asks for a window.
	 */
	private ProgressPopupWindow progressPopup;
	/**
	 * Lookup cache for findViewById, keyed by view id; it is replaced with a fresh array each time
	 * onCreateView runs.
	 */
	private SparseArray<View> mViews;
	/**
	 * Root of the inflated layout; findViewById searches under it and the progress popup is
	 * anchored to it.
	 */
	private View mContentView;
	/**
	 * Worker pool shared by openUrl and run(which); it is created lazily and shut down and cleared
	 * in onDestroyView.
	 */
	private ExecutorService threadPool;

	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// A layout id of 0 from the subclass falls back to a platform list-item layout, so
		// inflation still succeeds.
		int layoutId = inflater();
		mContentView = inflater.inflate(
				layoutId == 0 ? android.R.layout.activity_list_item : layoutId,
				container, false);

		// The cache must exist before initView and initEvent run, because they normally call
		// findViewById, which reads mViews.
		mViews = new SparseArray<View>();

		init();
		initView();
		initEvent(savedInstanceState);

		return mContentView;
	}

	/**
	 * Copies the cached screen metrics into the public fields and hides the soft keyboard each
	 * time the view is created.
	 */
	private void init() {
		DisplayMetrics mDisplayMetrics = new DisplayMetrics();
		Display mDisplay = getActivity().getWindowManager().getDefaultDisplay();
		mDisplay.getMetrics(mDisplayMetrics);
		width = ScreenInfo.getWidth();
		height = ScreenInfo.getHeight();
		scale = ScreenInfo.getScale();
		InputHelper.hideInput(getActivity());// 收起键盘
	}

	/**
	 * Sets each view to scale times its design size, truncated toward zero; for example, scale 1.5
	 * and width 33 gives 49.5, stored as 49. The width and height arrays must be at least as long
	 * as resId, and each id must resolve to a view.
	 */
	public void compatibleScale(int[] resId, int[] width, int[] height) {
		for (int i = 0; i < resId.length; i++) {
			View v = findViewById(resId[i]);
			LayoutParams param = v.getLayoutParams();
			if (param == null)
				param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			param.width = (int) (scale * width[i]);
			param.height = (int) (scale * height[i]);
			v.setLayoutParams(param);
		}
	}

	public void compatibleScale(View[] view, int[] width, int[] height) {
		for (int i = 0; i < view.length; i++) {
			View v = view[i];
			LayoutParams param = v.getLayoutParams();
			if (param == null)
				param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			param.width = (int) (scale * width[i]);
			param.height = (int) (scale * height[i]);
			v.setLayoutParams(param);
		}
	}

	/**
	 * Square variant: the height is set equal to the scaled width, so only one size array is
	 * needed.
	 */
	public void compatibleScale(View[] view, int[] width) {
		for (int i = 0; i < view.length; i++) {
			View v = view[i];
			LayoutParams param = v.getLayoutParams();
			if (param == null)
				param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			param.width = (int) (scale * width[i]);
			param.height = param.width;
			v.setLayoutParams(param);
		}
	}

	public void compatibleScale(int[] resId, int[] width) {
		for (int i = 0; i < resId.length; i++) {
			View v = findViewById(resId[i]);
			LayoutParams param = v.getLayoutParams();
			if (param == null)
				param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			param.width = (int) (scale * width[i]);
			param.height = param.width;
			v.setLayoutParams(param);
		}
	}

	/** 适配宽 */
	public void compatibleScaleWidth(View[] view, int[] width) {
		// Unlike compatibleScale, a result that truncates to 0 is raised to 1; for example, scale
		// 0.5 and width 1 gives 0.5, then 0, and is stored as 1.
		for (int i = 0; i < view.length; i++) {
			View v = view[i];
			LayoutParams param = v.getLayoutParams();
			if (param == null)
				param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			param.width = (int) (scale * width[i]) == 0 ? 1
					: (int) (scale * width[i]);
			v.setLayoutParams(param);
		}
	}

	/** 适配高 */
	public void compatibleScaleHeight(int[] resId, int[] height) {
		for (int i = 0; i < resId.length; i++) {
			View v = findViewById(resId[i]);
			LayoutParams param = v.getLayoutParams();
			if (param == null)
				param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			param.height = (int) (scale * height[i]) == 0 ? 1
					: (int) (scale * height[i]);
			v.setLayoutParams(param);
		}
	}

	/** 适配高 */
	public void compatibleScaleHeight(View[] view, int[] height) {
		for (int i = 0; i < view.length; i++) {
			View v = view[i];
			LayoutParams param = v.getLayoutParams();
			if (param == null)
				param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			param.height = (int) (scale * height[i]) == 0 ? 1
					: (int) (scale * height[i]);
			v.setLayoutParams(param);
		}
	}

	/** 适配高 */
	public void compatibleScaleHeight(int[] resId, int height) {
		// Applies one shared design height to every listed id, with the same minimum of 1 pixel.
		for (int i = 0; i < resId.length; i++) {
			View v = findViewById(resId[i]);
			LayoutParams param = v.getLayoutParams();
			if (param == null)
				param = new LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
			param.height = (int) (scale * height) == 0 ? 1
					: (int) (scale * height);
			v.setLayoutParams(param);
		}
	}

	/** 文字大小适配 */
	public void compatTextSize(int... resId) {
		// Only TextView instances are touched, and an id with no view yields null, which fails
		// instanceof and is skipped. Because the current pixel size is the input, calling this
		// twice on one view applies the factor twice.
		for (int r : resId) {
			View v = findViewById(r);
			if (v instanceof TextView) {
				TextView view = (TextView) v;
				view.setTextSize(TypedValue.COMPLEX_UNIT_PX,
						ScreenInfo.getScaleTextSize(view.getTextSize()));
			}
		}
	}

	/** 文字大小适配 */
	public void compatTextSize(View... views) {
		// The cast means every argument must be a TextView, or a ClassCastException is thrown.
		for (View view : views) {
			TextView v = (TextView) view;
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo
					.getScaleTextSize(v.getTextSize()));
		}
	}

	/** 文字大小适配 */
	public void compatTextSize(float size, View... views) {
		for (View view : views) {
			TextView v = (TextView) view;
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ScreenInfo.getScaleTextSize(size));
		}
	}

	/** 文字大小适配 */
	public void compatTextSize(float[] size, View... views) {
		// size[i] is paired with views[i], so the size array must be at least as long as views.
		for (int i = 0; i < views.length; i++) {
			TextView v = (TextView) views[i];
			v.setTextSize(TypedValue.COMPLEX_UNIT_PX,
					ScreenInfo.getScaleTextSize(size[i]));
		}
	}

	/**
	 * Views that are missing or are not text views are ignored without error.
	 */
	public void setText(int id, String text) {
		View v = findViewById(id);
		if (v instanceof TextView)
			((TextView) v).setText(text);
		else if (v instanceof EditText)
			((EditText) v).setText(text);
	}

	public void setText(int[] id, String[] text) {
		for (int i = 0; i < id.length; i++) {
			View v = findViewById(id[i]);
			if (v instanceof TextView)
				((TextView) v).setText(text[i]); 
			else if (v instanceof EditText)
				((EditText) v).setText(text[i]);
		}
	}

	/**
	 * Each visibility value is a View visibility constant, paired by index with id; an id that has
	 * no view throws here.
	 */
	public void setViewVisible(int[] id, int[] visibility) {
		for (int i = 0; i < id.length; i++) {
			findViewById(id[i]).setVisibility(visibility[i]);
		}
	}

	/**
	 * The loop is bounded by string.length, and each resource string is formatted with text[i] as
	 * its single argument.
	 */
	public void setTextFormat(View[] view, String[] text, int[] string) {
		for (int i = 0; i < string.length; i++) {
			View v = view[i];
			if (v instanceof TextView)
				((TextView) v).setText(getString(string[i], text[i])); // 格式化文本
			else if (v instanceof EditText)
				((EditText) v).setText(getString(string[i], text[i])); // 格式化文本
		}
	}

	/**
	 * A resource id of 0 means the text is set as is, with no formatting.
	 */
	public void setTextFormat(int[] id, String[] text, int[] string) {
		for (int i = 0; i < string.length; i++) {
			View v = findViewById(id[i]);
			if (v instanceof TextView) {
				if (string[i] == 0)
					((TextView) v).setText(text[i]);
				else
					((TextView) v).setText(getString(string[i], text[i])); // 格式化文本
			} else if (v instanceof EditText) {
				if (string[i] == 0)
					((EditText) v).setText(text[i]);
				else
					((EditText) v).setText(getString(string[i], text[i])); // 格式化文本
			}
		}
	}

	/** 设置自定义TopBar监听 */
	public void setTopBarListener() {
		((TopBar) findViewById(R.id.topbar)).setOnTopBarClickListener(this);
	}

	/** 设置標題 */
	public void setTopBarTitle(String title) {
		((TopBar) findViewById(R.id.topbar)).setTitle(title);
	}

	/** 设置右边文字标题 */
	public void setRightText(String text) {
		((TopBar) findViewById(R.id.topbar)).setRightText(text);
	}

	/** 设置右边文字标题可见性 */
	public void setRightTextVisible(int visible) {
		((TopBar) findViewById(R.id.topbar)).setRightTextVisible(visible);
	}

	/** 设置右边文字标题大小 */
	public void setRightTextSize(int size) {
		((TopBar) findViewById(R.id.topbar)).setRightTextSize(size);
	}

	/**
	 * Delegates to Utils.isEmpty; formatParams uses it to skip blank parameter keys.
	 */
	public boolean isEmpty(Object value) {
		return Utils.isEmpty(value);
	}

	public void setText(View[] view, String[] text) {
		for (int i = 0; i < view.length; i++) {
			if (view[i] instanceof TextView)
				((TextView) view[i]).setText(text[i]); 
			else if (view[i] instanceof EditText)
				((EditText) view[i]).setText(text[i]);
		}
	}

	/**
	 * Routes the clicks of every listed view to this fragment's onClick, which subclasses
	 * override.
	 */
	public void setOnClick(int... id) {
		for (int i = 0; i < id.length; i++) {
			findViewById(id[i]).setOnClickListener(this);
		}
	}

	/**
	 * Adds the fragment over the activity's content area with tag "frag" if it is not already
	 * added, then shows it and hides this one. commitAllowingStateLoss lets the call run after
	 * state has been saved, at the cost of the change possibly not being restored. The call does
	 * nothing if the activity is gone or finishing, or if the fragment is null.
	 */
	public void replaceFragment(Fragment fragment, boolean addBackStack) {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		if (fragment == null)
			return;
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();

		if (!fragment.isAdded()) // 如果没有加过就加上
			transaction.add(android.R.id.content, fragment, "frag");

		if (addBackStack == true)
			transaction.addToBackStack(null);
		transaction.show(fragment).hide(this);
		transaction.commitAllowingStateLoss();
	}

	public void replaceChildFragment(Fragment fragment, int resId,
			boolean addBackStack) {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		if (fragment == null)
			return;
		FragmentTransaction transaction = getChildFragmentManager()
				.beginTransaction();

		// replace removes whatever child fragments currently occupy resId before adding the new
		// one.
		transaction.replace(resId, fragment, "frag");
		if (addBackStack == true)
			transaction.addToBackStack(null);
		transaction.show(fragment);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Registers this fragment as the target with requestCode. The transaction is always put on the
	 * back stack, so the new fragment's setResult can pop back here.
	 */
	public void startFragmentForResult(Fragment fragment, int requestCode) {
		if (getActivity() == null || getActivity().isFinishing())
			return;
		FragmentTransaction transaction = getActivity()
				.getSupportFragmentManager().beginTransaction();
		fragment.setTargetFragment(this, requestCode);
		if (!fragment.isAdded()) // 如果没有加过就加上
			transaction.add(android.R.id.content, fragment, "frag");
		transaction.addToBackStack(null);
		transaction.show(fragment).hide(this);
		transaction.commitAllowingStateLoss();
	}

	/**
	 * Gives "" when no session id is stored.
	 */
	public String getSessId() {
		// The value is read from the "user_info" preferences and converted with toString.
		return getPreference("user_info", new String[] { "s_sess_id" }).get(
				"s_sess_id").toString();
	}

	/** 返回上一个Fragment */
	public void setResult(int requestCode, int resultCode, Intent data) {
		// The result is handed straight to the target's onActivityResult, so the new fragment must
		// have been opened with startFragmentForResult; the back-stack pop then brings this
		// fragment's target back into view.
		getTargetFragment().onActivityResult(requestCode, resultCode, data);
		popBackStack();
	}

	public void popBackStack() {
		// FragmentManager.popBackStack is asynchronous, so the pop takes effect after this method
		// returns.
		getFragmentManager().popBackStack();
		InputHelper.hideInput(getActivity());// 隐藏软件盘
	}

	/**
	 * Finishes the host activity, not just this fragment.
	 */
	public void finish() {
		getActivity().finish();
	}

	// 按钮点击
	@Override
	public void onClick(View v) {
	}

	/**
	 * Runs on a pool thread, started by run(which).
	 */
	public abstract void onBackground(int which);

	/**
	 * Called on a pool thread when the response code is 200, with the "data" value as a string. An
	 * IOException thrown here is caught and printed by the private openUrl.
	 */
	public abstract void onConnComplete(String str, int which) throws IOException;

	/**
	 * Called on a pool thread when the response code is 500.
	 */
	public abstract void onConnError(String str, int which);

	/**
	 * Called from onCreateView after the layout is inflated and the screen fields are set.
	 */
	public abstract void initView();

	/**
	 * Called after initView and receives the saved state from onCreateView.
	 */
	protected abstract void initEvent(Bundle savedInstanceState);

	/**
	 * Returns the layout resource id to inflate; 0 selects the fallback layout.
	 */
	public abstract int inflater();

	public void openUrl(String address, Map<String, String> params,
			Map<String, File> files, int which, boolean isPost,
			boolean isFile, boolean isToast) {
		// The popup appears only when isShowWindow(which) returns true. That hook returns false by
		// default, so subclasses must opt in for each request code.
		if (isShowWindow(which)) {
			if (progressPopup == null)
				progressPopup = new ProgressPopupWindow(getActivity(),
						getActivity().getWindow()); 
			// Subclasses can adjust the popup for this request just before it is shown.
			onProgressPopupShow(progressPopup, which);
			progressPopup.showAtLocation(mContentView, Gravity.CENTER, 0, 0);
		}
		// With two threads, at most two requests or background tasks run at once, and the pool
		// queues the rest.
		if (threadPool == null)
			threadPool = Executors.newFixedThreadPool(2);
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				openUrl(isPost, address, params, files, isFile, isToast, which);
			}

		});
	}

	public void onProgressPopupShow(ProgressPopupWindow progressPopup,
			int which) { 
	}

	public boolean isShowWindow(int which) {
		return false;
	}

	/**
	 * Short overloads default which to 0 and isToast to true.
	 */
	public void openUrl(String address, Map<String, String> params,
			Map<String, File> files, boolean isPost, boolean isFile) {
		openUrl(address, params, files, isPost, isFile, true);
	}

	public void openUrl(String address, Map<String, String> params,
			Map<String, File> files, int which, boolean isPost, boolean isFile) {
		openUrl(address, params, files, which, isPost, isFile, true);
	}

	public void openUrl(String address, Map<String, String> params,
			Map<String, File> files, boolean isPost, boolean isFile,
			boolean isToast) {
		openUrl(address, params, files, 0, isPost, isFile, isToast);
	}

	/**
	 * The array overloads build maps through formatParams, defaulting which to 0 and isToast to
	 * true where those arguments are left out.
	 */
	public void openUrl(String address, String[] paramsKey,
			String[] paramsValue, String[] filesKey, String[] filesValue,
			int which, boolean isPost, boolean isFile) {
		formatParams(address, paramsKey, paramsValue, filesKey, filesValue,
				which, isPost, isFile, true);
	}

	public void openUrl(String address, String[] paramsKey,
			String[] paramsValue, String[] filesKey, String[] filesValue,
			boolean isPost, boolean isFile) {
		formatParams(address, paramsKey, paramsValue, filesKey, filesValue, 0,
				isPost, isFile, true);
	}

	public void openUrl(String address, String[] paramsKey,
			String[] paramsValue, String[] filesKey, String[] filesValue,
			int which, boolean isPost, boolean isFile, boolean isToast) {
		formatParams(address, paramsKey, paramsValue, filesKey, filesValue,
				which, isPost, isFile, isToast);
	}

	public void openUrl(String address, String[] paramsKey,
			String[] paramsValue, String[] filesKey, String[] filesValue,
			boolean isPost, boolean isFile, boolean isToast) {
		formatParams(address, paramsKey, paramsValue, filesKey, filesValue, 0,
				isPost, isFile, isToast);
	}

	/**
	 * Runs on a pool thread and performs the blocking request through ConnNetwork, as a POST or a
	 * GET. A GET does not pass the files map.
	 */
	private void openUrl(boolean isPost, String address,
			Map<String, String> params, Map<String, File> files,
			boolean isFile, boolean isToast, int which) {
		try {
			Map<String, Object> mapValue;
			if (isPost)
				mapValue = ConnNetwork.openUrlPost(address, params, files,
						isFile, isToast);
			else
				mapValue = ConnNetwork
						.openUrlGet(address, params, isFile, isToast);
			// The popup is dismissed through the message handler with WHAT_DISMISS_WINDOW because this
			// method runs on a pool thread, not the UI thread.
			if (progressPopup != null)
				sendMessage(null, null, progressPopup, MessageHandler.WHAT_DISMISS_WINDOW);
			// checkContinue stops here if the fragment has been removed or the response has no
			// code. A code other than 200, 201 or 500 gets no callback at all.
			Object object = mapValue.get("code");
			if (checkContinue(object)) {
				if (Utils.isMessage200(object)) {
					onConnComplete(mapValue.get("data").toString(), which); //回调
				} else if (Utils.isMessage201(object))
				{
					startLoginAct();
				} else if (Utils.isMessage500(object)) {
					onConnError(mapValue.get("data").toString(), which);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Clears the stored session id, starts LoginActivity on top of the task with the clear-top,
	 * single-top and new-task flags, then finishes the host activity.
	 */
	public void startLoginAct() { // 清空sessId
		editPreference("user_info", new String[] { "s_sess_id" },
				new Object[] { "" });
		Intent intent = new Intent(getActivity(), LoginActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
		finish();
	}

	// 格式化参数
	private void formatParams(String address, String[] paramsKey,
			String[] paramsValue, String[] filesKey, String[] filesValue,
			int which, boolean isPost, boolean isFile, boolean isToast) {
		// Keys that are empty are skipped, and empty values are sent as "".
		Map<String, String> params = new HashMap<String, String>();
		// 按引用比较键，允许多个同名文件参数
		Map<String, File> files = new IdentityHashMap<String, File>();

		// 普通参数处理
		if (paramsKey != null)
			for (int i = 0; i < paramsKey.length; i++) {
				if (!isEmpty(paramsKey[i])) {
					params.put(
							paramsKey[i],
							Utils.isEmpty(paramsValue[i]) ? ""
									: paramsValue[i]);
				}
			}
		// 文件参数处理
		if (filesValue != null)
			for (int i = 0; i < filesValue.length; i++) {
				// Each key is a new String, so the identity map keeps one entry per file even when
				// names repeat. For example, filesKey null and filesValue {"a.jpg", "", "b.jpg"}
				// yields two entries, both named "file". Empty paths are skipped, but filesKey[i]
				// stays paired with filesValue[i].
				if (!Utils.isEmpty(filesValue[i]))
					files.put(filesKey == null ? new String("file")
							: new String(filesKey[i]), new File(filesValue[i]));
			}
		openUrl(address, params, files, which, isPost, isFile, isToast);
	}

	/**
	 * Defaults isDefault to true and fileName to null before delegating.
	 */
	public AsyncLoad executeAsy(String address, String[] paramsKey,
			String[] paramsValue, OnAsyncLoadListener listener, int which,
			int flag, Object tag, View... view) { 
		return executeAsy(address, paramsKey, paramsValue, listener, which,
				flag, tag, true, null, view);
	}

	public AsyncLoad executeAsy(String address, String[] paramsKey,
			String[] paramsValue, OnAsyncLoadListener listener, int which,
			int flag, Object tag, boolean isDefault, String fileName, View... view) {
		Map<String, String> params = new HashMap<String, String>();
		if (paramsKey != null)
			for (int i = 0; i < paramsKey.length; i++) {
				// Applies the same filtering of keys and values as formatParams, using TextUtils
				// for the key check.
				if (!TextUtils.isEmpty(paramsKey[i]))
					params.put(paramsKey[i],
							Utils.isEmpty(paramsValue[i]) ? ""
									: paramsValue[i]);
			}
		return executeAsy(address, params, listener, which, flag, tag,
				isDefault, fileName, view);
	}

	public AsyncLoad executeAsy(String address, Map<String, String> params,
			OnAsyncLoadListener listener, int which, int flag, Object tag,
			boolean isDefault, String fileName, View... view) {
		// The AsyncLoad is returned after execute so the caller can keep a handle on it.
		AsyncLoad asyncLoad = new AsyncLoad(view, listener, params, tag,
				flag, which, isDefault, fileName);
		asyncLoad.execute(address);
		return asyncLoad;
	}

	/**
	 * Protected hook that gates the response callbacks; the default requires the fragment to be
	 * added and the code to be non-empty.
	 */
	protected boolean checkContinue(Object object) {
		return isAdded() && !Utils.isEmpty(object);
	}

	/**
	 * The first character of each key picks the Bundle type: t for a parcelable ArrayList, s for
	 * String, i for int, b for boolean, l for long. A key with any other first letter is dropped.
	 * An empty key throws, and a non-numeric value for i or l throws NumberFormatException. For
	 * example, key "iCount" with value "5" stores the int 5. Previous arguments are replaced, and
	 * the fragment is returned for chaining.
	 */
	public Fragment setArgument(String[] key, Object[] value) {

		Bundle b = new Bundle();

		for (int i = 0; i < key.length; i++) {
			switch (key[i].charAt(0)) {
			case 't': // ArrayList
				b.putParcelableArrayList(key[i], (ArrayList) value[i]);
				break;
			case 's': // String
				b.putString(key[i], value[i].toString());
				break;
			case 'i': // int
				b.putInt(key[i], Integer.valueOf(value[i].toString()));
				break;
			case 'b': // boolean
				// Boolean.valueOf yields true only for the text "true" in any letter case; every
				// other value becomes false.
				b.putBoolean(key[i], Boolean.valueOf(value[i].toString()));
				break;
			case 'l':
				b.putLong(key[i], Long.valueOf(value[i].toString()));
				break;
			}
		}
		setArguments(b);
		return this;
	}

	@SuppressWarnings("unchecked")
	public Map<String, Object> getArgument(String... key) {

		// Missing arguments are treated as an empty Bundle, so every key gets its default value.
		Bundle b = getArguments();
		if (b == null) {
			b = new Bundle();
		}
		// A LinkedHashMap keeps the results in the order the keys were given; a repeated key keeps
		// a single entry.
		Map<String, Object> map = new LinkedHashMap<String, Object>();

		for (String k : key) {
			switch (k.charAt(0)) {
			case 't': {
				map.put(k, b.getParcelableArrayList(k));
			}
				break;
			case 's': {
				// A missing or empty string is returned as "", never null; t keys have no such
				// default and can map to null.
				String text = b.getString(k); 
				if (TextUtils.isEmpty(text))
					text = ""; 
				map.put(k, text);
			}
				break;
			case 'i': {
				map.put(k, b.getInt(k, 0));
			}
				break;
			case 'b': {
				map.put(k, b.getBoolean(k, false));
			}
				break;
			case 'l': {
				map.put(k, b.getLong(k, 0L));
			}
				break;
			}
		}
		return map;
	}

	/** 从缓存中取 */
	public View findViewById(int id) {
		// A hit returns the cached view. A miss searches mContentView and stores the result, even
		// when it is null, so an id that is not found is searched again on the next call.
		View v = mViews.get(id);
		if (v == null) {
			v = mContentView.findViewById(id);
			mViews.put(id, v);
		}
		return v;
	}

	/** 启动Activity */
	public void startActivity(Class<?> clazz, String[] key, String[] value,
			boolean isFinish) {
		// Does nothing when the fragment has no activity. All extras are strings, and value must
		// be at least as long as key.
		if (getActivity() != null) {
			Intent intent = new Intent(getActivity(), clazz);
			if (key != null) {
				Bundle b = new Bundle();
				for (int i = 0; i < key.length; i++) {
					b.putString(key[i], value[i]);
				}
				intent.putExtras(b);
			}
			startActivity(intent);
			if (isFinish)
				getActivity().finish();
		}
	}

	public void startActivityForResult(String action, String[] key,
			String[] value, int reqID) {
		// Builds an implicit intent from the action string instead of naming a class.
		Intent intent = new Intent(action);
		if (key != null) {
			for (int i = 0; i < key.length; i++) {
				intent.putExtra(key[i], value[i]);
			}
		}
		startActivityForResult(intent, reqID);
	}

	/** 启动Activity并等待结果 */
	public void startActivityForResult(Class<?> clazz, String[] key,
			String[] value, int reqID) {
		Intent intent = new Intent(getActivity(), clazz);
		if (key != null) {
			Bundle b = new Bundle();
			for (int i = 0; i < key.length; i++) {
				b.putString(key[i], value[i]);
			}
			intent.putExtras(b);
		}
		startActivityForResult(intent, reqID);
	}

	/** 发送消息 */
	public void sendMessage(View v, Object text, Object tag, int what) {
		sendMessage(v, text, tag, what, null);
	}

	/**
	 * The message is dropped whenever the fragment is detached, being removed or its activity is
	 * finishing. The private openUrl uses this path with WHAT_DISMISS_WINDOW.
	 */
	public void sendMessage(View v, Object text, Object tag, int what,
			OnMessageListener listener) {
		if (getActivity() == null || getActivity().isFinishing() || isRemoving()
				|| isDetached() || !isAdded())
			return;
		MessageHandler.sendMessage(
				MessageInfo.getMessageInfo(v, text, tag, listener), what);
	}

	/** 延迟执行任务，毫秒为单位 */
	public void postDelay(Runnable mTask, int delay) {
		// To cancel the task, pass the same Runnable instance to removeCallback.
		MessageHandler.postDelay(mTask, delay);
	}

	/**
	 * 取消任务
	 */
	public void removeCallback(Runnable mTask) {
		MessageHandler.removeCallback(mTask);
	}

	/**
	 * Returns the requested keys from the named preference file, read through PreferenceHelper.
	 */
	public Map<String, Object> getPreference(String name, String[] keys) {
		return PreferenceHelper.get(name, keys);
	} 

	public void editPreference(String name, String[] keys, Object[] values) {
		PreferenceHelper.editPreference(name, keys, values);
	}

	/** 左边按键 */
	@Override
	public void onLeftClickListener() { 
	}

	/** 右边按键 */
	@Override
	public void onRightClickListener() { 
	}

	/** 开启线程 */
	public void run(final int which) {
		// This uses the same pool as openUrl, so background tasks and requests share its two
		// threads.
		if (threadPool == null)
			threadPool = Executors.newFixedThreadPool(2);
		threadPool.execute(new Runnable() {

			@Override
			public void run() {
				onBackground(which);
			}

		});
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The host activity must be a BaseActivity, or the cast throws ClassCastException; the key
		// event is forwarded to its three-argument onKeyDown.
		return ((BaseActivity) getActivity()).onKeyDown(keyCode, event, true);// 重写Activity返回事件
	}

	/**
	 * shutdownNow interrupts running tasks and drops queued ones when the view goes away; the field
	 * is cleared, so an openUrl or run after the view is created again makes a new pool.
	 */
	@Override
	public void onDestroyView() { 
		if (threadPool != null && !threadPool.isShutdown())
			threadPool.shutdownNow();
		threadPool = null;
		super.onDestroyView();
	}
}
