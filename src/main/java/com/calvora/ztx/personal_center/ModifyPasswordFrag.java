/*
 * Lets the user change the password by sending the current, new and confirmation values with the
 * session id to changePwd. btn_submit is the only view registered for clicks, so onClick handles
 * it without checking v. Any completed request shows a success toast, hides the keyboard and
 * leaves the screen; errors do nothing here.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;

public class ModifyPasswordFrag extends BaseFragment{

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		setOnClick(new int[]{R.id.btn_submit});
	}

	@Override
	public void initView() {
		etCPassword = (EditText) findViewById(R.id.et_c_password);
		etNPassword = (EditText) findViewById(R.id.et_n_password);
		etConfirmPassword = (EditText) findViewById(R.id.et_confirm_password);
	}

	@Override
	public int inflater() {
		return R.layout.lay_modify_password;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		sendMessage(null, getString(R.string.text_password_change_success), null, MessageHandler.WHAT_TOAST);
		InputHelper.hideInput(etConfirmPassword, etCPassword, etNPassword);
		popBackStack();
	}

	@Override
	public void onConnError(String result, int which) {
	}

	@Override
	public void onBackground(int which) {
		
	}

	@Override
	public void onLeftClickListener() {
		// The keyboard is hidden before popping, the same as after a successful change.
		InputHelper.hideInput(etConfirmPassword, etCPassword, etNPassword);
		popBackStack();
	}

	private EditText etCPassword;
	private EditText etNPassword;
	private EditText etConfirmPassword;
	
	@Override
	public void onClick(View v) {
		// All three fields must be non-empty, or a toast is shown instead; the keyboard is hidden
		// before the request goes out.
		if ((!TextUtils.isEmpty(etCPassword.getText()) && !TextUtils.isEmpty(etNPassword.getText()) && !TextUtils.isEmpty(etConfirmPassword.getText()))) {
			InputHelper.hideInput(etConfirmPassword, etCPassword, etNPassword);
			openUrl("https://api.community.example/index.php/app/user/myset/changePwd", new String[]{"sess_id", "password", "newPwd", "confirmPwd"},
					new String[]{getSessId(), etCPassword.getText().toString(), etNPassword.getText().toString(),
					etConfirmPassword.getText().toString()}, null, null, true, true);
		} else {
			sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
		}
		
	}
}
