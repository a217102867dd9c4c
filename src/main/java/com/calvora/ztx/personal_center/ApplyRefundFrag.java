/*
 * Lets the user pick refund reasons for an order and submit a refund request. Each reason row
 * toggles a marker icon, and the icon's view tag records whether it is selected. Submitting
 * gathers the tagged reasons plus any typed text into one comma-separated string. The request goes
 * to the s_url argument when present, otherwise to the default refund endpoint. On completion a
 * success toast is shown and the list position is returned to the caller under REQUEST_CODE.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class ApplyRefundFrag extends BaseFragment {
	private TextView tvIcReservationNot;
	private TextView tvIcBoughtWrong;
	private TextView tvIcPlansChange;
	private TextView tvIcDontBuy;
	private TextView tvIcEvaluationBad;
	private EditText etReason;
	/**
	 * Order id from the s_id argument, sent as order_id.
	 */
	private String id;
	public static final int REQUEST_CODE = 20;
	/**
	 * List position of the order, handed back with the result so the caller can act on that row.
	 */
	private int position;
	/**
	 * Optional alternative endpoint taken from s_url.
	 */
	private Object url;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		compatTextSize(new View[] { etReason });
		Map<String, Object> argument = getArgument(new String[] { "s_id",
				"i_position", "s_url" });
		id = argument.get("s_id").toString();
		// The i_position argument must hold an Integer; any other type fails this cast.
		position = (Integer) argument.get("i_position");
		url = argument.get("s_url");

		setOnClick(new int[] { R.id.tv_apply_refund,
				R.id.rl_reservation_is_not, R.id.rl_bought_wrong,
				R.id.rl_plans_change, R.id.rl_dont_want_buy,
				R.id.rl_evaluation_is_bad});

	}

	@Override
	public void initView() {
		tvIcReservationNot = (TextView) findViewById(R.id.tv_ic_reservation_is_not);
		tvIcBoughtWrong = (TextView) findViewById(R.id.tv_ic_bought_wrong);
		tvIcPlansChange = (TextView) findViewById(R.id.tv_ic_plans_change);
		tvIcDontBuy = (TextView) findViewById(R.id.tv_ic_dont_want_buy);
		tvIcEvaluationBad = (TextView) findViewById(R.id.tv_ic_evaluation_is_bad);
		etReason = (EditText) findViewById(R.id.et_reason);
	}

	@Override
	public int inflater() {
		return R.layout.lay_apply_refund;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		sendMessage(null, getString(R.string.text_refund_success), null, MessageHandler.WHAT_TOAST);
		Intent data = new Intent();
		data.putExtra("position", position);
		setResult(REQUEST_CODE, Activity.RESULT_OK, data);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_reservation_is_not:
			checkReason(tvIcReservationNot);
			break;
		case R.id.rl_bought_wrong:
			checkReason(tvIcBoughtWrong);
			break;
		case R.id.rl_plans_change:
			checkReason(tvIcPlansChange);
			break;
		case R.id.rl_dont_want_buy:
			checkReason(tvIcDontBuy);
			break;
		case R.id.rl_evaluation_is_bad:
			checkReason(tvIcEvaluationBad);
			break;
		case R.id.tv_apply_refund:
			// Every part is prefixed with a comma so appending stays uniform; the leading comma is
			// removed once the text is known to be non-empty.
			StringBuffer sb = new StringBuffer();
			// Reasons are appended in this fixed order, not in the order they were tapped.
			if (tvIcReservationNot.getTag() != null) {
				sb.append(",");
				sb.append(getString(R.string.text_on_the_reservation_is_not));
			}
			if (tvIcBoughtWrong.getTag() != null) {
				sb.append(",");
				sb.append(getString(R.string.text_bought_wrong));
			}
			if (tvIcPlansChange.getTag() != null) {
				sb.append(",");
				sb.append(getString(R.string.text_plans_change));
			}
			if (tvIcDontBuy.getTag() != null) {
				sb.append(",");
				sb.append(getString(R.string.text_dont_want_buy));
			}
			if (tvIcEvaluationBad.getTag() != null) {
				sb.append(",");
				sb.append(getString(R.string.text_evaluation_is_bad));
			}
			if (!TextUtils.isEmpty(etReason.getText())) {
				sb.append(",");
				sb.append(etReason.getText().toString());
			}
			// With nothing tagged and no typed text the buffer is empty, so only a prompt toast is
			// shown and no request is sent.
			if (TextUtils.isEmpty(sb)) {
				sendMessage(null,
						getString(R.string.text_please_select_a_refund_reason),
						null, MessageHandler.WHAT_TOAST);
			} else {
				// Selecting the bought-wrong reason and typing "late" builds ",<bought wrong
				// text>,late", which becomes "<bought wrong text>,late".
				sb.deleteCharAt(0);
				// When isEmpty reports the s_url argument empty, the default endpoint below is
				// used with the same parameters.
				if (!isEmpty(url)) {
					openUrl(
							url.toString(),
							new String[] { "sess_id", "order_id",
									"refund_apply", "refund_type" },
							new String[] { getSessId(), id, sb.toString(),
									"order" }, null, null, false, true);
				} else {
					openUrl(
							"https://api.shop.example/index.php/app/user/Myorder/refund",
							new String[] { "sess_id", "order_id",
									"refund_apply", "refund_type" },
							new String[] { getSessId(), id, sb.toString(),
									"order" }, null, null, false, true);
				}
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null tag means unselected. Each tap swaps the icon text and color and sets or clears the
	 * tag, which the submit branch reads as the selection state.
	 */
	private void checkReason(TextView tvIc) {
		if (tvIc.getTag() == null) {
			tvIc.setText(R.string.text_ic_big_tick);
			tvIc.setTextColor(getResources().getColor(R.color.c_18b4ed));
			tvIc.setTag("tag");
		} else {
			tvIc.setText(R.string.text_ic_hollow_circle);
			tvIc.setTextColor(getResources().getColor(R.color.c_999999));
			tvIc.setTag(null);
		}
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

}
