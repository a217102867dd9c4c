/*
 * First registration step. It loads the zone list on entry and shows the zone directly when only
 * one comes back. Tapping the zone row reloads the list as a pick dialog, and the choice sets
 * zoneId and the label. Next requires the agreement box and a shown zone, then passes zoneId to
 * RegisterSecondFrag as s_zoneId.
 */
package com.calvora.ztx.loginRegister;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.entity.IOSItem;
import com.calvora.ztx.entity.MessageInfo;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.IOSDialog;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.List;
import java.util.Map;

public class RegisterFirstFrag extends BaseFragment implements IOSDialog.IOSOnClickListener{

	private CheckBox cbAgreement;
	/**
	 * Holds the latest zone list, so a dialog position maps back to the entry that item was built
	 * from.
	 */
	private List<Map<String, Object>> list;
	private TextView tvZoneName;
	private String zoneId;
	
	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		setOnClick(new int[]{R.id.rl_temp,R.id.btn_next});
	}

	@Override
	public void initView() {
		cbAgreement = (CheckBox) findViewById(R.id.cb_agreement);
		tvZoneName = (TextView) findViewById(R.id.text1);
		compatibleScaleHeight(new int[]{R.id.btn_next,R.id.iv_img,R.id.rl_temp},new int[]{120,540,152});
		compatTextSize(new int[]{R.id.btn_next});
		StringBuilder url = new StringBuilder("https://api.estate-app.example/index.php/app/user/");
		url.append("auth/getZoneList");
		// Tagged 1 so the startup reply only fills a lone zone instead of opening the picker.
		openUrl(url.toString(), 
				new String[]{"client_id"},
				new String[]{Cons.CLIENT_ID}, 
				null, null, 1, true, true);
	}

	@Override
	public int inflater() {
		return R.layout.lay_register_first;
	}

	@Override
	public void onConnComplete(String result, int which) throws IOException {
		// Parsed before the tag check, so both kinds of reply replace list.
		list = JsonFormat.formatArray(result,new String[]{"id","name"});
		if(which == 1){
			// With two or more zones at startup, nothing is preselected and the user must tap the
			// row. With exactly one, for example [{id:"7", name:"A"}], zoneId becomes "7" and the
			// label shows "A" through the handler.
			if(list.size()==1){
				Map<String, Object> map = list.get(0);
				zoneId = (String) map.get("id");
				sendMessage(tvZoneName, map.get("name"), null, MessageHandler.WHAT_SET_TEXT);
			}
			return;
		}
		IOSItem[] item = new IOSItem[list.size()];
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> map = list.get(i);
			IOSItem iosItem = new IOSItem(map.get("name").toString(), 0, this);
			// Only item 0 is given the activity context. An empty list gives an empty array, which
			// is still sent to the handler.
			if(i == 0){
				iosItem.setContext(getActivity());
			}
			item[i] = iosItem;
		}
		sendMessage(null, null, item, MessageHandler.WHAT_BUILD_IOS_DIALOG);
	}

	@Override
	public void onConnError(String result, int which) {
		
	}

	@Override
	public void onBackground(int which) {
		
	}

	@Override
	public boolean isShowWindow(int which) {
		return which == 0 ? true : super.isShowWindow(which);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_temp:
			StringBuilder url = new StringBuilder("https://api.estate-app.example/index.php/app/user/");
			url.append("auth/getZoneList");
			openUrl(url.toString(), 
					new String[]{"client_id"},
					new String[]{Cons.CLIENT_ID}, 
					null, null, true, true);
			break;
		case R.id.btn_next:
			if(!cbAgreement.isChecked()){
				MessageHandler.sendMessage(MessageInfo.getMessageInfo(null,getString(R.string.text_checkAgreement), null),MessageHandler.WHAT_TOAST);
				break;
			}
			// The check reads the label, not zoneId; both are set together in the single-zone case
			// and in the dialog callback.
			if(TextUtils.isEmpty(tvZoneName.getText())){
				MessageHandler.sendMessage(MessageInfo.getMessageInfo(null,getString(R.string.text_please_improvedInfo), null),MessageHandler.WHAT_TOAST);
				break;
			}
			replaceFragment(new RegisterSecondFrag().setArgument(new String[]{"s_zoneId"}, new Object[]{zoneId}), true);
			break;
		}
	}

	@Override
	public void onLeftClickListener() {
		popBackStack();
	}

	@Override
	public void onClick(int which, String text, Object mTag) {
		// which is the item's position, and it matches list order because the items were built in
		// that order.
		zoneId = (String) list.get(which).get("id");
		tvZoneName.setText(text);
	}

}
