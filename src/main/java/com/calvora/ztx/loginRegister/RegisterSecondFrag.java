/*
 * Second registration step and base for the reset screen. The code button requests a verify code
 * for the entered phone, keeps the reply's mobile and code, and starts a 60-second countdown
 * through run. Next checks for filled fields and matching passwords of at least six characters. It
 * also checks that phone and code equal the kept reply, then confirmPwd posts request 1. That
 * reply stores sess_id and opens RegisterThirdFrag. setTopTitle, setBtnText, getUserId,
 * getVerifyCode and confirmPwd are the hooks a subclass replaces.
 */
package com.calvora.ztx.loginRegister;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.entity.MessageInfo;
import com.calvora.ztx.entity.ScreenInfo;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.PreferenceHelper;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 注册第二步，设置用户的号码、验证码以及登陆密码
 */
public class RegisterSecondFrag extends BaseFragment  implements Runnable{

  private Button btnNext;
  public  EditText etPhoneNum;
  public  EditText etPasswordFirst;
  public EditText etPasswordAgain;
  public  EditText et_verifiCode;
  public  Button   btn_verifiCode;
  /**
   * Remaining countdown in milliseconds. run shows it in seconds and lowers it by 1000 each tick.
   */
  public int endTime;
  private String zoneId;
  /**
   * Both stay null until a verify-code reply is parsed, so the match check on Next fails before
   * then.
   */
  private String mobile; //手机号码
  private String verifyCode; //验证码
  
  @Override
  public void initView() {
    setTopBarListener();
    setTopTitle();
    btnNext = (Button) findViewById(R.id.btn_next);
    // Called after the button lookup so a subclass can relabel it; ForgetPwdFrag sets it to OK.
    setBtnText(btnNext);
    btnNext.setOnClickListener(this);
    etPhoneNum            = (EditText) findViewById(R.id.et_phone_num);
    etPasswordFirst       = (EditText) findViewById(R.id.et_password_first);
    etPasswordAgain       = (EditText) findViewById(R.id.et_password_again);
    et_verifiCode         = (EditText) findViewById(R.id.et_verifiCode);
    btn_verifiCode        = (Button) findViewById(R.id.btn_get_verificationCode);
    btn_verifiCode.setOnClickListener(this);
    compatibleScaleHeight(new View[]{btnNext,etPasswordFirst,etPasswordAgain,et_verifiCode,etPhoneNum},new int[]{120,120,120,120,120});
    compatTextSize(new View[]{btnNext,et_verifiCode,etPasswordAgain,etPasswordFirst,etPhoneNum,btn_verifiCode});
  }
  
  public void setTopTitle() {
    
  }

  public void setBtnText(Button btnNext) {
    
  }

  @Override
  public int inflater() {
    return R.layout.lay_register_second;
  }

  @Override
  public void onConnComplete(String result, int which) throws IOException {
  	if(which == 1){
  		try {
  				JSONObject obj = JsonFormat.getJson(result);
  				//把sessid保存到preference中
  				PreferenceHelper.editPreference("user_info", new String[]{"s_sess_id"}, new String[]{obj.getString("sess_id")});
		} catch (JSONException e) {
			e.printStackTrace();
		}
  		// The third step opens whether or not sess_id was read, since a JSONException is only
  		// printed.
  		replaceFragment(new RegisterThirdFrag(),true);
  		return;
  	}
  	// Any tag other than 1 is the verify-code reply. toString on mobile or code_verify throws if
  	// either is missing.
  	Map<String, Object> map = JsonFormat.formatJson(result,new String[]{"mobile","code_verify","userid"});
  	mobile = map.get("mobile").toString();
  	verifyCode = map.get("code_verify").toString();
  	getUserId(map);
  	// View.post runs the setup on the UI thread; the first tick fires one second after scheduling.
  	btn_verifiCode.post(new Runnable() {
			@Override
			public void run() {
				postDelay(RegisterSecondFrag.this, 1000);
				// Set before the first tick fires. Ticks show 60, 59 … 1, and the next one at zero
				// restores the button, about 61 seconds after the reply.
				endTime = 1000 * 60;// 60秒
				btn_verifiCode.setEnabled(false);
				btn_verifiCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(30));
			}
		});
  }

  public void getUserId(Map<String, Object> map) {
	  
  }

  @Override
  public boolean isShowWindow(int which) {
    return which == 0 ? true : super.isShowWindow(which);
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
      case R.id.btn_next:
      	if(isEmpty(etPhoneNum.getText().toString()) || isEmpty(etPasswordFirst.getText().toString()) ||
      			TextUtils.isEmpty(etPasswordAgain.getText().toString()) || TextUtils.isEmpty(et_verifiCode.getText().toString())){
      		MessageHandler.sendMessage(MessageInfo.getMessageInfo(null, getString(R.string.text_please_improvedInfo), null), MessageHandler.WHAT_TOAST);
      		break;
        }
      	if(!etPasswordFirst.getText().toString().equals(etPasswordAgain.getText().toString())){
      		MessageHandler.sendMessage(MessageInfo.getMessageInfo(null,getString(R.string.text_password_differ), null),MessageHandler.WHAT_TOAST);
      		break;
      	}
      	// After the equality check both lengths are equal, so this is a six-character minimum;
      	// "12345" is rejected.
      	if(etPasswordFirst.getText().toString().length()<6 || etPasswordAgain.getText().toString().length()<6){
      		MessageHandler.sendMessage(MessageInfo.getMessageInfo(null,getString(R.string.text_password_minLength), null),MessageHandler.WHAT_TOAST);
      		break;
        }
      	// Phone and code must both equal the latest verify-code reply, so editing the phone after
      	// requesting a code makes this fail.
      	if(etPhoneNum.getText().toString().equals(mobile) && et_verifiCode.getText().toString().equals(verifyCode)){
      		confirmPwd();
      	}else{
      		MessageHandler.sendMessage(MessageInfo.getMessageInfo(null,"手机号与验证码不匹配", null),MessageHandler.WHAT_TOAST);
      	}
        break;
      case R.id.btn_get_verificationCode:
      	if (this.isEmpty(etPhoneNum.getText().toString())) {
      		sendMessage(null, getString(R.string.text_please_fillPhoneNum), null, MessageHandler.WHAT_TOAST);
      		break;
      	}
      	getVerifyCode();
      	break;
    }
  }
  /**
   * Overridden by ForgetPwdFrag, which calls a different endpoint.
   */
  public void getVerifyCode() {
  	StringBuilder url = new StringBuilder("https://api.estate-app.example/index.php/app/user/");
		url.append("auth/getVerityCode");
		openUrl(url.toString(),
				new String[]{"mobile"},
				new String[]{etPhoneNum.getText().toString()},
				null, null, true, true);
	}

	public void confirmPwd() {
  	StringBuilder url = new StringBuilder("https://api.estate-app.example/index.php/app/user/");
		url.append("auth/register");
		// zoneId comes from the s_zoneId argument; tag 1 sends the reply to the session-storing
		// branch.
		openUrl(url.toString(),
				new String[]{"mobile","password","client_id","zone_id","code_verify"},
				new String[]{etPhoneNum.getText().toString(),etPasswordFirst.getText().toString(),Cons.CLIENT_ID,zoneId,et_verifiCode.getText().toString()},
				null, null, 1, true, true);
  	
	}

  @Override
  protected void initEvent(Bundle savedInstanceState) {
  	// Reads the zone that RegisterFirstFrag passed as s_zoneId.
  	zoneId = getArgument(new String[]{"s_zoneId"}).get("s_zoneId").toString();
  }
  
  @Override
  public void onLeftClickListener() {
  	InputHelper.hideInput(et_verifiCode,etPasswordAgain,etPasswordFirst);
  	popBackStack();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes pending ticks so run no longer updates the button after the fragment is destroyed.
    this.removeCallback(this);
  }

	@Override
	public void run() {
		// Reached on the tick that finds no time left. It restores the label, enables the button
		// and returns the text to the larger scaled size.
		if (endTime <= 0) {
			removeCallback(this);
			btn_verifiCode.setText(R.string.text_testGetCode);
			btn_verifiCode.setEnabled(true);
			btn_verifiCode.setTextSize(TypedValue.COMPLEX_UNIT_PX, ScreenInfo.getScaleTextSize(50));
		} else {
			btn_verifiCode.setText(getString(R.string.text_f_obtain_verify_code, endTime / 1000));
			postDelay(this, 1000);
			endTime = endTime - 1000;
		}
	}
}
