/*
 * Hosts the login flow by starting LoginFrag when events are set up. It handles no network results
 * itself, and setContentView returns 0.
 */
package com.calvora.ztx.loginRegister;

import android.os.Bundle;

import com.calvora.ztx.common.BaseActivity;

import java.io.IOException;

public class LoginActivity extends BaseActivity{

	@Override
	protected void initView() {

	}


	@Override
	public void onConnComplete(String result, int which) throws IOException {
		

	}

	@Override
	public void onConnError(String result, int which) {

	}


	@Override
	protected void initEvent(Bundle savedInstanceState) {
		startFragment(new LoginFrag());
	}


	@Override
	public int setContentView() {
		return 0;
	}


	
}
