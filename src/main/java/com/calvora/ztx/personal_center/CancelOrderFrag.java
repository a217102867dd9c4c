/*
 * Cancels an order after a confirmation dialog, with a reason that is typed or built from
 * quick-reason taps. The caller supplies the endpoint, the name of the order parameter and its
 * value as arguments, so the same screen can post cancellations for different kinds of order. On
 * success the keyboard is hidden, a toast is shown, and the s_position argument is returned as the
 * "position" extra under REQUEST_CODE.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.IOSAlertDialog;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class CancelOrderFrag extends BaseFragment implements
		IOSAlertDialog.OnIOSAlertClickListener {
	private EditText etCancelReason;
	public static final int REQUEST_CODE = 16;
	/**
	 * Kept as a String, so the result extra is a String and the caller must read it as one.
	 */
	private String position;

	/**
	 * Argument naming the request parameter that carries the order value.
	 */
	public static final String ORDER_KEY = "s_order_key";
	/**
	 * Argument holding the order identifier sent under the ORDER_KEY name.
	 */
	public static final String ORDER_VALUE = "s_order_value";
	/**
	 * Argument holding the cancellation endpoint.
	 */
	public static final String ORDER_URL = "s_order_url";

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		position = getArgument(new String[] { "s_position" }).get("s_position")
				.toString();
		compatTextSize(new int[] { R.id.et_cancel_reason });
		setOnClick(new int[] { R.id.tv_ic_cant_find_the_way,
				R.id.tv_ic_aunt_dont_come, R.id.tv_ic_have_cleaned,
				R.id.tv_ic_no_answer, R.id.tv_ic_other, R.id.tv_ic_house_nobody,
				R.id.tv_ok });
	}

	@Override
	public void initView() {
		etCancelReason = (EditText) findViewById(R.id.et_cancel_reason);
	}

	@Override
	public int inflater() {
		return R.layout.lay_cancel_order;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		InputHelper.hideInput(etCancelReason);
		sendMessage(null, getString(R.string.text_cancel_success), null, MessageHandler.WHAT_TOAST);
		Intent data = new Intent();
		data.putExtra("position", position);
		setResult(REQUEST_CODE, Activity.RESULT_OK, data);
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
		case R.id.tv_ok:
			// Confirmation comes first; the request is sent only from onIOSClick, when the
			// dialog's OK is pressed.
			new IOSAlertDialog(getActivity())
					.builder()
					.setTitle(
							getString(R.string.text_determine_cancel_the_order))
					.setMessage(
							getString(R.string.text_after_cancellation_will_not_recover))
					.setOnIOSAlertClickListener(this).setCancelable(true)
					.show();
			break;
		case R.id.tv_ic_aunt_dont_come:
			// Quick reasons append their phrase to the end of the current text with no separator,
			// so tapping twice repeats it.
			etCancelReason
					.append(getString(R.string.text_aunt_dont_come));
			break;
		case R.id.tv_ic_house_nobody:
			etCancelReason.append(getString(R.string.text_house_nobody));
			break;
		case R.id.tv_ic_no_answer:
			etCancelReason.append(getString(R.string.text_no_answer_on_the_phone));
			break;
		case R.id.tv_ic_have_cleaned:
			etCancelReason.append(getString(R.string.text_have_cleaned));
			break;
		case R.id.tv_ic_cant_find_the_way:
			etCancelReason.append(getString(R.string.text_aunt_cant_find_the_way));
			break;
		case R.id.tv_ic_other:
			etCancelReason.append(getString(R.string.text_other));
			break;
		default:
			break;
		}
	}

	@Override
	public void onLeftClickListener() {
		InputHelper.hideInput(etCancelReason);
		popBackStack();
	}

	@Override
	public void onIOSClick(View v, Object tag) {
		if (v.getId() == R.id.tv_ok) {
			// The order arguments are read at confirm time, not in initEvent.
			Map<String, Object> map = getArgument(new String[] { ORDER_KEY,
					ORDER_VALUE, ORDER_URL });
			// The field's current text is sent as reason as it stands, including an empty string.
			openUrl(map.get(ORDER_URL).toString(), new String[] { "sess_id",
					map.get(ORDER_KEY).toString(), "reason" }, new String[] { getSessId(),
					map.get(ORDER_VALUE).toString(), etCancelReason.getText().toString() }, null, null, true,true);
		}
	}
}
