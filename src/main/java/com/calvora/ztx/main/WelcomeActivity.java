/*
 * Shows a start image fetched from the server, then after about two seconds sends the user on. A
 * first launch goes to the guide; later launches go to login or main depending on a stored session
 * id. A 2000 ms timer and the network response can both trigger jump, but its body runs only once.
 */
package com.calvora.ztx.main;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.calvora.ztx.common.BaseActivity;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.loginRegister.LoginActivity;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

import java.io.IOException;

public class WelcomeActivity extends BaseActivity {
	/**
	 * 图片控件
	 */
	private ImageView iv;
	/**
	 * 判断是否跳过
	 */
	private boolean isJump;
	private boolean isStartGuidance;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// Requests the start-screen data with the client id. The result arrives in onConnComplete.
		openUrl("https://api.community.example/index.php/app/user/auth/startScreen",
				new String[] { "client_id" },
				new String[] { Cons.CLIENT_ID }, null, null, true, true);
		// Fallback so the screen moves on after 2000 ms even without a response. It is skipped
		// once the activity is finishing.
		iv.postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!isFinishing())
					jump();
			}
		}, 2000);
	}

	@Override
	protected void initView() {
		iv = (ImageView) findViewById(R.id.iv_img);
	}

	@Override
	public int setContentView() {
		return R.layout.lay_welcome;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		Utils.loadImage(JsonFormat.formatJson(result,
				new String[] { "start_interface" }).get("start_interface"),
				iv, ImageLoad.LoadType.URL, null, null);
		try {
			// Waits two seconds after starting the image load before moving on.
			Thread.sleep(2000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		jump();
	}
	
	/**
	 * 跳转
	 */
	private synchronized void jump() {
		// isJump and synchronized together let the first caller win. A later caller finds isJump
		// true and does nothing.
		if (!isJump) {
			isJump = true;
			int i_guidance = (Integer) PreferenceHelper.get(
					"ui_display",
					new String[] { "i_guidance" }).get("i_guidance");
			// A stored 0 means the guide has not been shown yet. Writing 1 right after sends later
			// launches straight to login or main.
			if (i_guidance == 0) {
				isStartGuidance = true;
				startFragment(new GuidanceFrag());
				PreferenceHelper.editPreference(
						"ui_display",
						new String[] { "i_guidance" }, new Object[] { 1 });
			} else {
				String sess_id = (String) PreferenceHelper
						.get("user_info",
								new String[] { "s_sess_id" })
						.get("s_sess_id");
				if (TextUtils.isEmpty(sess_id)) {
					startActivity(LoginActivity.class, true);
				} else {
					startActivity(MainActivity.class, true);
				}
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Keys are swallowed during the splash so back cannot leave it. Once the guide is shown,
		// they get normal handling.
		if (isStartGuidance) {
			return super.onKeyDown(keyCode, event);
		} else {
			return true;
		}
	}

	@Override
	public void onConnError(String result, int which) {

	}
}
