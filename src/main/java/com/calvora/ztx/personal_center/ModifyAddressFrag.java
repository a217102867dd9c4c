package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;

/**
 * Reuses the address detail form to edit an existing address; request 1 is the update call.
 */
public class ModifyAddressFrag extends MyAddressDetailFrag{

	
	public static int REQUEST_CODE = 3;

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		switch (which) {
		case 1:
			// RESULT_OK is sent under REQUEST_CODE 3 both after a saved update and on back,
			// so the caller reloads either way.
			setResult(REQUEST_CODE, Activity.RESULT_OK, null);
			hideInput();
			break;
		default:
			super.onConnComplete(result, which);
			break;
		}
	}
	@Override
	protected void setTopBarTitle() {
		setTopBarTitle(getString(R.string.text_modify_address));
	}

	@Override
	protected void onEvent(Bundle savedInstanceState) {
		
	}

	@Override
	public void onLeftClickListener() {
		setResult(REQUEST_CODE, Activity.RESULT_OK, null);
	}

	@Override
	public void onRightClickListener() {
		// All three fields must hold text, otherwise message WHAT_TOAST shows a prompt and no request
		// is sent.
		if ((!TextUtils.isEmpty(etName.getText().toString()) && !TextUtils.isEmpty(etPhoneNum.getText().toString()) && !TextUtils.isEmpty(etDetailAddress.getText().toString()))) {
			// Passing 1 as the request code routes the reply to case 1 in onConnComplete.
			openUrl("https://api.community.example/index.php/app/main/addrecenter/updateAddre", new String[]{"sess_id", "id", "phone", "consigneename", "address"}, new String[]{getSessId(), addressId, etPhoneNum.getText().toString(), etName.getText().toString(),
					etDetailAddress.getText().toString()}, null, null, 1, true, true);
		} else {
			sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
		}
	}

	
	
}
