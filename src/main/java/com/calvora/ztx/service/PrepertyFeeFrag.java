/*
 * Every callback is empty and inflater returns 0 rather than a layout resource id, so this
 * fragment loads no data and handles no replies.
 */
package com.calvora.ztx.service;

import android.os.Bundle;

import com.calvora.ztx.common.BaseFragment;

import java.io.IOException;

public class PrepertyFeeFrag extends BaseFragment {
	@Override
	protected void initEvent(Bundle savedInstanceState) {

	}

	@Override
	public void initView() {

	}

	@Override
	public int inflater() {
		return 0;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {

	}

	@Override
	public void onConnError(String result, int which) {

	}

	@Override
	public void onBackground(int which) {

	}
}
