/*
 * Reuses the second registration step's form and checks to reset a password. The verify-code reply
 * supplies a user id, which getUserId keeps. confirmPwd then posts the new password with that id
 * and the code as request 1. A successful reply shows a toast, hides the keyboard and pops back.
 */
package com.calvora.ztx.loginRegister;

import android.widget.Button;

import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class ForgetPwdFrag extends RegisterSecondFrag{
	
	/**
	 * Filled from the verify-code reply. The parent only calls confirmPwd once phone and code
	 * match that reply, so this is set by then.
	 */
	private String userId;
	
	@Override
	public void setTopTitle() {
		setTopBarTitle(getString(R.string.text_forget_password));
	}
	
	@Override
	public void setBtnText(Button btnNext) {
		btnNext.setText(getString(android.R.string.ok));
	}
	
	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Tag 1 is the password save; any other tag is the verify-code reply, which the parent
		// parses before starting the countdown.
		if(which == 1){
			sendMessage(null, getString(R.string.text_change_pwd_success), null, MessageHandler.WHAT_TOAST);
			InputHelper.hideInput(et_verifiCode,etPasswordAgain,etPasswordFirst);
			popBackStack();
		}else{
			super.onConnComplete(result, which);
		}
	}
	
	@Override
	public void getUserId(Map<String, Object> map) {
		// toString is called on the entry directly, so a reply without userid throws here.
		userId = map.get("userid").toString();
	}
	
	@Override
	public void confirmPwd() {
		StringBuilder url = new StringBuilder("https://api.estate-app.example/index.php/app/user/auth/savePwd");
		// Tagged 1 so onConnComplete sends its reply to the success branch instead of the parent's
		// verify-code handling.
		openUrl(url.toString(),
				new String[]{"newPwd","confirmPwd","userid","code_verify"},
				new String[]{etPasswordFirst.getText().toString(),etPasswordAgain.getText().toString(),userId,et_verifiCode.getText().toString()},
				null, null, 1, true, true);
		
	}
	@Override
	public void getVerifyCode() {
		StringBuilder url = new StringBuilder("https://api.estate-app.example/index.php/app/user/");
		url.append("auth/getVerity");
		System.out.println(url.toString());
		openUrl(url.toString(),
				new String[]{"mobile"},
				new String[]{etPhoneNum.getText().toString()},
				null, null, true, true);
	}
	
	
	
}
