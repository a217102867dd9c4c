/*
 * Screen for reporting an item: the user ticks one of six reason rows and confirms with the right
 * top-bar button. setReport keeps at most one tick visible and tagged. onRightClickListener reads
 * the ticked row's label and posts it with the target id and flag taken from the fragment
 * arguments. A successful reply shows a toast and leaves the screen.
 */
package com.calvora.ztx.neighbor;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class ReportFrag extends BaseFragment {

	public final static String REPORT_FLAG = "s_flag";
	public final static String REPORT_TARGET = "s_id";

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		// The tick views must be listed in the same order as groupIds, since setReport matches a
		// clicked row to its tick by array index.
		int[] tv_ic_ids = new int[] { R.id.tv_ic_porn, R.id.tv_ic_advertising,
				R.id.tv_ic_reactionary, R.id.tv_ic_violence,
				R.id.tv_ic_infringement_copyright, R.id.tv_ic_other };
		tvs = new TextView[groupIds.length];
		for (int i = 0; i < tv_ic_ids.length; i++)
			tvs[i] = (TextView) findViewById(tv_ic_ids[i]);
		setOnClick(new int[] { R.id.rl_porn, R.id.rl_advertising,
				R.id.rl_reactionary, R.id.rl_violence,
				R.id.rl_infringement_copyright, R.id.rl_other });
	}

	TextView[] tvs;
	int[] groupIds = { R.id.rl_porn, R.id.rl_advertising, R.id.rl_reactionary,
			R.id.rl_violence, R.id.rl_infringement_copyright, R.id.rl_other };

	@Override
	public void initView() {
	}

	@Override
	public int inflater() {
		return R.layout.lay_report;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		sendMessage(null, getString(R.string.text_report_success), null,
				MessageHandler.WHAT_TOAST);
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
		popBackStack();
	}

	@Override
	public void onRightClickListener() {
		String reportReason = null;
		// Only the first tagged tick counts. If no row was ticked, reportReason stays null and is
		// sent as the content.
		for (int i = 0; i < tvs.length; i++) {
			if (tvs[i].getTag() != null) {
				// the reason is the row's label, beside the tick
				reportReason = ((TextView) ((ViewGroup) tvs[i].getParent()).getChildAt(0)).getText().toString();
				break;
			}
		}
		// Both s_flag and s_id must be present in the arguments, because toString() is called on
		// each straight away.
		Map<String, Object> argument = getArgument(new String[] { REPORT_FLAG,
				REPORT_TARGET });
		openUrl("https://api.neighborhood.example/index.php/app/user/aboutus/feedback",
				new String[] { "sess_id", "type", "id", "content", "flag" },
				new String[] { getSessId(), "1",
						argument.get("s_id").toString(), reportReason,
						argument.get("s_flag").toString() }, null, null, true,
				true);
	}

	@Override
	public void onClick(View v) {
		setReport(v.getId());
	}

	private void setReport(int id) {
		for (int i = 0; i < groupIds.length; i++) {
			if (groupIds[i] == id) {
				tvs[i].setVisibility(View.VISIBLE);
				// The tag marks the selected row. Clicking row 2 tags tick 2 with 2 and clears
				// every other tag.
				tvs[i].setTag(i);
			} else {
				tvs[i].setVisibility(View.INVISIBLE);
				tvs[i].setTag(null);
			}
		}
	}
}
