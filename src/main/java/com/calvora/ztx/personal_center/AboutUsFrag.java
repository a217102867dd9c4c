/*
 * Presents the about screen, sends its help, introduction and agreement rows to other fragments,
 * and runs a version check and update. The version row posts a request. onConnComplete compares
 * the returned version with the installed one and, when the returned one is newer, shows an alert
 * whose tag is the returned pkg value. Confirming that alert opens a progress popup and starts a
 * download saved as mfqq.apk; its progress feeds onLoading and its completion triggers
 * installation. The back key inside the popup cancels the running download.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.BasePopupWindow;
import com.calvora.ztx.entity.IOSAlertInfo;
import com.calvora.ztx.util.AsyncLoad;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.IOSAlertDialog;
import com.calvora.ztx.view.ProgressPopupWindow;
import com.ztx.mfqq.R;

import java.io.File;
import java.io.IOException;
import java.util.Map;

public class AboutUsFrag extends BaseFragment implements
		IOSAlertDialog.OnIOSAlertClickListener, AsyncLoad.OnAsyncLoadListener,
		BasePopupWindow.onPopupKeyListener {
	/**
	 * Created lazily on the first confirmed update and reused for any later one.
	 */
	private ProgressPopupWindow progressPopupWindow;
	/**
	 * Handle of the running download, assigned only once the update alert is confirmed; onKey uses
	 * it to cancel.
	 */
	private AsyncLoad asy;
	/**
	 * Anchor view whose window the progress popup is shown over.
	 */
	private View vTemp;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		setOnClick(new int[] { R.id.lin_help_and_feedback,
				R.id.lin_clean_cache, R.id.lin_function_introduced,
				R.id.lin_version_update, R.id.lin_user_agreement });
		compatibleScale(new int[] { R.id.iv_img }, new int[] { 715 },
				new int[] { 123 });
		compatibleScaleHeight(new int[] { R.id.v_temp, R.id.v_temp1,
				R.id.v_temp2, R.id.v_temp3, R.id.v_temp4, R.id.v_temp5 }, 2);
	}

	@Override
	public void initView() {
		vTemp = findViewById(R.id.v_temp);
	}

	@Override
	public int inflater() {
		return R.layout.lay_about_us;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		Map<String, Object> map = JsonFormat.formatJson(result, new String[] {
				"os", "version", "pkg" });
		// Responses with any other os value are ignored, so neither the alert nor the toast
		// appears.
		if (map.get("os").equals("android")) {
			String version = map.get("version").toString();
			String curVersion = Utils.getCurrentVersion(getActivity());
			// A positive comparison result counts the returned version as newer; any other result
			// reports the app as up to date.
			if (Utils.compareVersion(version, curVersion) > 0) { // 比较版本号
				// The pkg value rides along as the alert tag, and onIOSClick later passes it to
				// executeAsy as the download source.
				sendMessage(null, null, new IOSAlertInfo(false, true, null,
						null, getString(R.string.text_found_the_new_version),
						getString(R.string.text_whether_update_now), this,
						null, getActivity(), map.get("pkg")), MessageHandler.WHAT_BUILD_IOS_ALERT_DIALOG);
			} else {
				sendMessage(null, getString(R.string.text_latest_version),
						null, MessageHandler.WHAT_TOAST);
			}
		}
	}

	@Override
	public void onConnError(String result, int which) {

	}

	@Override
	public void onBackground(int which) {

	}

	@Override
	public void onLeftClickListener() {
		finish();
	}

	@Override
	public boolean isShowWindow(int which) {
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.lin_help_and_feedback:// 帮助与反馈
			replaceFragment(new FeedBackFrag(), true);
			break;
		case R.id.lin_function_introduced:// 功能介绍
			replaceFragment(new IntroducedFrag(), true);
			break;
		case R.id.lin_version_update:// 版本更新
			openUrl("https://api.shop.example/index.php/app/main/index/index",
					new String[] { "sess_id", "agent" }, new String[] {
							getSessId(), "android" }, null, null, false, true);
			break;
		case R.id.lin_user_agreement:// 用户协议
			replaceFragment(new UserAgreementFrag(), true);
			break;
		default:
			break;
		}
	}

	@Override
	public void onIOSClick(View v, Object tag) {
		if (v.getId() == R.id.tv_ok) {
			if (progressPopupWindow == null) {
				progressPopupWindow = new ProgressPopupWindow(getActivity(),
						getActivity().getWindow());
				progressPopupWindow.setDefaultContentBackGround();
				progressPopupWindow.setOnKeyListener(this);
			}
			// Alpha and progress are reset on every show, so a reused popup does not start from
			// the previous download's percentage.
			progressPopupWindow.setAlpha(0.25);
			progressPopupWindow.setProgress("0%");
			progressPopupWindow.showAtLocation(vTemp, Gravity.CENTER, 0, 0);
			// The returned task is kept so the popup's back-key listener can cancel it.
			asy = executeAsy(tag.toString(), null, null, this, 0, 0, null,
					false, "mfqq.apk");
		}
	}

	@Override
	public void onLoadComplete(View[] views, Map<String, Object> result,
			int which, int flag, Object tag, String filePath) {
		progressPopupWindow.dismiss();
		// A null path only dismisses the popup, with no installation.
		if (filePath != null)
			Utils.installApk(getActivity(), new File(filePath));
	}

	@Override
	public void onLoading(Object[] values, View[] views, int which, int flag,
			Object tag) {

		// values[0] is the loaded amount and values[1] the total. Multiplying by 100 before the
		// integer division keeps the percentage: 350 of 1000 gives 35000 / 1000 = 35, shown as
		// "35%", whereas dividing first would give 0.
		progressPopupWindow.setProgress(((int) values[0]) * 100
				/ ((int) values[1]) + "%");
	}

	@Override
	public void onKey(View v, int keyCode, KeyEvent event) {
		// Only the key-down half of the back press cancels, and the isCancelled check keeps a
		// second press from cancelling again.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN && !asy.isCancelled()) {
			asy.cancel(true);
		}
	}

}
