/*
 * Booking form for one housekeeping category, whose id and name arrive as arguments s_cateid and
 * s_cate_name. initEvent asks for the user's default address with which set to 1, and case 1 of
 * onConnComplete puts it in tvAddress and saves phone and consigneename. The user may pick another
 * address through MyAddressFrag, which replaces all three in onActivityResult, and may choose a
 * visit time from TimePopupWindow. Submit sends the appointment, and any other which in
 * onConnComplete is treated as the appointment reply, which opens CheckoutSuccessFrag.
 */
package com.calvora.ztx.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.personal_center.MyAddressFrag;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.TimePopupWindow;
import com.calvora.ztx.view.TopBar;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Date;
import java.util.Map;

public class HousekeepingServiceEditFrag extends BaseFragment implements TimePopupWindow.OnTimeSelectListener {
	private TopBar topBar;
	private TextView tvChooseTime;
	private TextView tvAddress;
	private EditText etIndividualNeeds;
	/**
	 * Holds the arguments read in initEvent; the locals named map in onConnComplete and
	 * onActivityResult hide this field inside those methods.
	 */
	private Map<String,Object> map;
	private TimePopupWindow pwTime;
	/**
	 * Set either from the default address or from the chosen address, then sent as mobile when the
	 * order is submitted.
	 */
	private String phone;
	private String consigneename;

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		map = getArgument(new String[]{"s_cateid","s_cate_name"});
		topBar.setTitle(map.get("s_cate_name").toString());
		setTopBarListener();
		// tvChooseTime is not in the setOnClick array below, so it is registered here, and it
		// reaches the same onClick.
		tvChooseTime.setOnClickListener(this);
		// The extra 1 is the which value that routes this reply to case 1; the submit request
		// leaves it out.
		openUrl("https://api.property-service.example/index.php/app/main/addrecenter/getDefaultAddress",new String[]{"sess_id"},new String[]{getSessId()},null,null,1,true,true);
		setOnClick(new int[]{R.id.tv_ic_add_address ,R.id.tv_submit_order});

		// font compatible
		compatTextSize(new int[]{R.id.tv_ic_temp, R.id.tv_ic_temp1, R.id.tv_ic_temp2, R.id.tv_ic_temp3, R.id.tv_ic_add_address, R.id.tv_temp, R.id.tv_submit_order});
		compatTextSize(new View[]{tvChooseTime, tvAddress, etIndividualNeeds});
		// layout compatible
		compatibleScaleHeight(new int[]{R.id.v_temp, R.id.lin_temp, R.id.lin_temp1, R.id.tv_submit_order, R.id.lin_add_address_group}, new int[]{50, 281, 120, 140, 146});
		compatibleScaleHeight(new int[]{R.id.v_temp1, R.id.v_temp2}, 30);
		compatibleScaleHeight(new View[]{etIndividualNeeds}, new int[]{295});

	}

	@Override
	public void initView() {
		tvChooseTime = (TextView) findViewById(R.id.tv_choose_time);
		etIndividualNeeds = (EditText) findViewById(R.id.et_your_need);
		topBar = (TopBar) findViewById(R.id.topbar);
		tvAddress = (TextView) findViewById(R.id.tv_address);

	}

	@Override
	public int inflater() {
		return R.layout.lay_housekeeping_order_edit;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		switch (which) {
			case 1:
				Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"address","phone","consigneename"});
				sendMessage(tvAddress,map.get("address"),null,MessageHandler.WHAT_SET_TEXT);
				phone = (String) map.get("phone");
				consigneename = (String) map.get("consigneename");
				break;
			default:
				Map<String ,Object> appoint = JsonFormat.formatJson(result,new String[]{ "category", "visit_time", "message", "appointid"});
				// category is a nested JSON object inside the reply, and only its cate_name is
				// read.
				Map<String,Object> category = JsonFormat.formatJson(appoint.get("category"),new String[]{"cate_name"});
				replaceFragment(new CheckoutSuccessFrag().setArgument(new String[]{"s_visit_time","s_message","s_cate_name","s_appointid"},
								new Object[]{appoint.get("visit_time"),appoint.get("message"),category.get("cate_name"),appoint.get("appointid")}),
						true);
				break;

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

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.tv_ic_add_address:
				// b_isChoose set to true opens the address list for picking, and the pick returns
				// through REQUEST_CODE_ADDRESS.
				startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose"},new Object[]{true}),MyAddressFrag.REQUEST_CODE_ADDRESS);
				break;
			case R.id.tv_choose_time:
				// The popup is created once, on the first tap, and reused afterwards, with this
				// fragment receiving onTimeSelect.
				if (pwTime == null) {
					pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
					pwTime.setOnTimeSelectListener(this);
				}
				// Each time it opens, the popup starts at the current date and time.
				pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
				break;
			case R.id.tv_submit_order:
				// Sends the order only when both a time and an address are shown; otherwise it
				// shows a toast asking for more information.
				if (!TextUtils.isEmpty(tvChooseTime.getText().toString()) && !TextUtils.isEmpty(tvAddress.getText().toString())) {
					// visit_time is parsed back from the shown text with the same "yyyy-MM-dd
					// HH:mm" pattern that onTimeSelect writes, then sent as a string.
					openUrl("https://api.property-service.example/index.php/app/service/housekeep/appoint",
							new String[]{"sess_id", "cateid", "contact_name", "mobile", "address", "message", "visit_time"},
							new String[]{getSessId(), map.get("s_cateid").toString(), consigneename, phone, tvAddress.getText().toString(), etIndividualNeeds.getText().toString(), String.valueOf(Utils.parseUnixDate(tvChooseTime.getText(), "yyyy-MM-dd HH:mm"))},
							null, null, true, true);
				} else {
					sendMessage(null,getString(R.string.text_please_improvedInfo),null,MessageHandler.WHAT_TOAST);
				}
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case MyAddressFrag.REQUEST_CODE_ADDRESS:
				if (resultCode == Activity.RESULT_OK && data != null) {
					// The chosen address comes back as a JSON string under the "data" extra.
					Map<String,Object> map = JsonFormat.formatJson(data.getStringExtra("data"),new String[]{"phone","consigneename","address"});
					tvAddress.setText(map.get("address").toString());
					phone = map.get("phone").toString() ;
					consigneename = map.get("consigneename").toString();
				}
				break;
		}
	}

	@Override
	public void onTimeSelect(Date date) {
		// Writes the chosen time in the same pattern that submit parses, so the two must stay the
		// same.
		tvChooseTime.setText(Utils.formatDate(date.getTime(), "yyyy-MM-dd HH:mm", true));
	}
}
