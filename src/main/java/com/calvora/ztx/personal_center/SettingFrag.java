/*
 * Settings screen that shows the nickname passed in as s_nickname and links to the shipping
 * address screen, the password screen and logout. The three clickable rows are registered in
 * initEvent and routed by view id in onClick.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class SettingFrag extends BaseFragment {

	private TextView tvNickname;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		setOnClick(new int[]{R.id.lin_shipping_address,
				R.id.lin_login_password, R.id.tv_exit});
		Map<String, Object> map = getArgument(new String[]{"s_nickname"});
		// s_nickname must be present in the arguments, since toString is called on it directly.
		tvNickname.setText(map.get("s_nickname").toString());
		compatTextSize(new int[]{R.id.tv_ic_temp, R.id.tv_ic_temp1, R.id
				.tv_ic_temp2, R.id.tv_ic_temp3, R.id.tv_ic_temp4, R.id
				.tv_temp, R.id.tv_temp1, R.id.tv_temp2, R.id.tv_temp3, R.id.tv_exit});
		compatTextSize(new View[]{tvNickname});
		// Ids and heights pair by index: the three rows get 152 each, v_temp gets 40, v_temp1 gets
		// 93 and tv_exit gets 118.
		compatibleScaleHeight(new int[]{R.id.lin_temp, R.id.lin_shipping_address,
				R.id.lin_login_password, R.id.v_temp, R.id.v_temp1, R.id.tv_exit}, new int[]{152, 152, 152,
				40, 93, 118});
	}

	@Override
	public void initView() {
		this.tvNickname = (TextView) findViewById(R.id.tv_nickname);
	}

	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	@Override
	public void onRightClickListener() {
	}

	@Override
	public int inflater() {
		return R.layout.lay_setting;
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


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.lin_shipping_address:
				// Both rows replace this screen with a newly created fragment, passing true to
				// replaceFragment.
				replaceFragment(new MyAddressFrag(), true);
				break;
			case R.id.lin_login_password:
				replaceFragment(new ModifyPasswordFrag(), true);
				break;
			case R.id.tv_exit:
				// Logout is handled entirely by startLoginAct; this method clears nothing itself.
				startLoginAct();
				break;
		}
	}
}
