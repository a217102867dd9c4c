/*
 * Collects a consignee name, phone and detail address, fills in the zone from the server, and
 * saves the address. initEvent requests the zone name and then runs the onEvent hook. The
 * protected title, request, onEvent and hideInput methods let subclasses reuse the form. Saving
 * posts the zone joined with the detail text, and its completion hides the keyboard and returns
 * RESULT_OK under REQUEST_CODE.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;

public class AddAddressFrag extends BaseFragment {
	protected EditText etName;
	protected EditText etPhoneNum;
	protected EditText etDetailAddress;
	protected TextView tvAddress;

	/**
	 * Request code passed back with the result when the save completes.
	 */
	public static int REQUEST_CODE = 2;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		compatTextSize(new View[] { etName, etPhoneNum, etDetailAddress });
		compatibleScaleHeight(new int[] { R.id.lin_temp, R.id.lin_temp1,
				R.id.lin_temp2 }, 150);
		compatibleScaleHeight(new int[] { R.id.lin_temp3 }, 300);
		setTopBarListener();
		setTopBarTitle();
		// Runs before onEvent, so a subclass hook sees the zone request already sent.
		openUrl();
		onEvent(savedInstanceState);
	}

	protected void onEvent(Bundle savedInstanceState) {

	}

	protected void openUrl() {
		// The trailing 1 is the request code that the which == 1 branch in onConnComplete matches.
		openUrl("https://api.shop.example/index.php/app/main/addrecenter/addAddre",
				new String[] { "sess_id" },
				new String[] { getSessId() },
				null, null, 1, false,true);
	}

	protected void setTopBarTitle() {
		setTopBarTitle(getString(R.string.text_add_address));
	}

	@Override
	public void initView() {
		etName = (EditText) findViewById(R.id.et_name);
		etPhoneNum = (EditText) findViewById(R.id.et_phone_num);
		etDetailAddress = (EditText) findViewById(R.id.et_detail_address);
		tvAddress = (TextView) findViewById(R.id.tv_address);
	}

	@Override
	public int inflater() {
		return R.layout.lay_address_editor;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Code 1 is the zone lookup, and any other code is the save request.
		if (which == 1) {
			sendMessage(tvAddress, JsonFormat.formatJson(result,
					new String[] { "zone_name" }).get("zone_name").toString(),
					null, MessageHandler.WHAT_SET_TEXT);
		} else {
			hideInput();
			setResult(REQUEST_CODE, Activity.RESULT_OK, null);
		}

	}

	protected void hideInput() {
		InputHelper.hideInput(etDetailAddress, etName, etPhoneNum);
	}

	@Override
	public void onConnError(String result, int which) {

	}

	@Override
	public void onBackground(int which) {

	}

	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	@Override
	public void onRightClickListener() {
		// Only the three typed fields are required; the zone text in tvAddress is not checked.
		if (TextUtils.isEmpty(etName.getText())
				|| TextUtils.isEmpty(etPhoneNum.getText())
				|| TextUtils.isEmpty(etDetailAddress.getText())) {
			sendMessage(null, getString(R.string.text_please_improvedInfo),
					null, MessageHandler.WHAT_TOAST);
		} else {
			// The session id here comes from the user_info preference rather than getSessId. The
			// address joins zone and detail with a hyphen, so zone "North" and detail "Room 5"
			// post "North-Room 5".
			openUrl(
					"https://api.shop.example/index.php/app/main/addrecenter/addAddre",
					new String[] { "sess_id", "phone", "consigneename",
							"address" },
					new String[] {
							getPreference("user_info",
									new String[] { "s_sess_id" }).get(
									"s_sess_id").toString(),
							etPhoneNum.getText().toString(),
							etName.getText().toString(),
							tvAddress.getText().toString()
									+ "-"
									+ etDetailAddress.getText().toString() },
					null, null, true,true);
		}
	}
}
