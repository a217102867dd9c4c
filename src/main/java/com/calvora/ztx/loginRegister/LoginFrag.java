/*
 * Login screen. It fills the account, and the password when remembered, from the "user_info"
 * preferences. The login button checks the input and posts mobile and password; the reply's
 * session id goes into the same preferences before MainActivity starts. The remember flag written
 * on each login press is what initView reads on the next visit. Forgot-password and register swap
 * in their fragments on the back stack.
 */
package com.calvora.ztx.loginRegister;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.main.MainActivity;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.PreferenceHelper;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class LoginFrag extends BaseFragment{

	private EditText etAccount,etPassword;
	private CheckBox cbRemPwd;
	

	@Override
	public boolean isShowWindow(int which) {
		return true;
	}

	@Override
	public void initView() {
		etAccount = (EditText) findViewById(R.id.et_account);
		etPassword = (EditText) findViewById(R.id.et_password);
		// toString is called on the s_account entry unconditionally, so a missing entry throws.
		String[] key = {"s_password","s_account","b_save_pwd"};
		Map<String,Object> preference = getPreference("user_info", key);
		etAccount.setText(preference.get("s_account").toString());
		cbRemPwd = (CheckBox) findViewById(R.id.cb_remember_password);
		findViewById(R.id.btn_login).setOnClickListener(this);
		findViewById(R.id.btn_register).setOnClickListener(this);
		findViewById(R.id.tv_forget_password).setOnClickListener(this);
		findViewById(R.id.btn_tourist).setOnClickListener(this);
		// Boolean.valueOf gives true only for the text "true" in any case, so any other stored
		// value leaves the password field empty.
		if(Boolean.valueOf(preference.get("b_save_pwd").toString())){
			cbRemPwd.setChecked(true);
			etPassword.setText(preference.get("s_password").toString());
		}
	}
	
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		// The arrays line up by index: iv_img gets 724 and 167, and each button gets 200 and 70.
		// Adding an id needs a value in both arrays.
		compatibleScale(new int[]{R.id.iv_img,R.id.btn_register,R.id.btn_tourist},
				new int[]{724,200,200},
				new int[]{167,70,70});
		compatibleScaleHeight(new int[]{R.id.v_temp,R.id.v_temp1}, new int[]{240,100});
		compatibleScaleHeight(new View[]{etPassword,etAccount,this.findViewById(R.id.btn_login)}, new int[]{135,135,135});
		compatTextSize(new View[]{etAccount,etPassword});
		compatTextSize(new int[]{R.id.btn_register,R.id.tv_remember_pwd,R.id.tv_forget_password,R.id.btn_login,R.id.btn_tourist});
	}
	
	@Override
	public int inflater() {
		return R.layout.lay_login;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Only sess_id is read. A missing or empty one is saved as an empty string, and
		// MainActivity still starts.
		Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"sess_id"});
		String key [] = {"s_sess_id"};
		Object[] value = {Utils.isEmpty(map.get("sess_id")) ? "" : map.get("sess_id").toString()};
		editPreference("user_info", key, value);
		startActivity(MainActivity.class, null, null, true);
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
		case R.id.btn_login:
			// The remember choice is saved before the input checks, so a rejected login still
			// updates it. Unchecking only clears the flag and leaves the stored account and
			// password.
			if(((CheckBox)findViewById(R.id.cb_remember_password)).isChecked()){
				PreferenceHelper.editPreference("user_info", new String[]{"b_save_pwd"}, new Object[]{true});
				PreferenceHelper.editPreference("user_info", new String[]{"s_password","s_account"}, new Object[]{etPassword.getText().toString(),etAccount.getText().toString()});
			}else{
				PreferenceHelper.editPreference("user_info", new String[]{"b_save_pwd"}, new Object[]{false});
			}
			if(isEmpty(etAccount.getText())){
				sendMessage(null,"请输入用户名!",null,MessageHandler.WHAT_TOAST);
				return;
			}
			if(isEmpty(etPassword.getText())){
				sendMessage(null,"请输入密码!",null,MessageHandler.WHAT_TOAST);
				return;
			}
			// No request tag is given, so onConnComplete treats every reply as the login result.
			StringBuilder url = new StringBuilder("https://api.estate-app.example/index.php/app/user/");
			url.append("auth/login");
			openUrl(url.toString(), 
					new String[]{"mobile","password"},
					new String[]{etAccount.getText().toString(),etPassword.getText().toString()},
					null, null, false, true);
			break;
		case R.id.tv_forget_password:
			replaceFragment(new ForgetPwdFrag(), true);
			break;
		case R.id.btn_register:
			replaceFragment(new RegisterFirstFrag(), true);
			break;

		default:
			break;
		}
	}

}
