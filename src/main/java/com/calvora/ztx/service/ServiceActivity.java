/*
 * Hosts service screens and picks the fragment to start from the string extra under WHAT_KEY. Only
 * the housekeeping value is handled; any other value starts no fragment.
 */
package com.calvora.ztx.service;

import android.os.Bundle;

import com.calvora.ztx.common.BaseActivity;

import java.io.IOException;

/**
 * 服务界面
 * 
 */
public class ServiceActivity extends BaseActivity {
	/** 服务类型key */
	public static final String WHAT_KEY = "what_service";
	/** 家政服务 */
	public static final String WHAT_SERVICE_HOUSE_KEEPING = "house_keeping";

	@Override
	public int setContentView() {
		return 0;
	}

	@Override
	protected void initView() {

	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {

	}

	@Override
	public void onConnError(String result, int which) {

	}

	/**
	 * The switch compares the extra with the key constants by string equality.
	 */
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// 判断服务类型
		switch (getStringExtra(WHAT_KEY)) {
		case WHAT_SERVICE_HOUSE_KEEPING:
			// 家政服务
			startFragment(new HousekeepingServiceFrag());
			break;
		}
	}
}
