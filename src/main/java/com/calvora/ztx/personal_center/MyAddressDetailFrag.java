/*
 * Shows one saved address read-only by reusing the add-address form with its fields disabled and
 * the right button relabelled. The id comes in as the "s_id" argument, is read in openUrl and kept
 * in addressId. It is reused to open the modify screen and to reload this record when that screen
 * returns RESULT_OK.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

/**
 * 我的地址的详细信息界面
 */
public class MyAddressDetailFrag extends AddAddressFrag {

    public static int REQUEST_CODE = 4;

    /**
     * Set in openUrl; onRightClickListener and onActivityResult depend on it being read first.
     */
    protected String addressId;


    @Override
    protected void setTopBarTitle() {
        setTopBarTitle(getString(R.string.text_my_address));
    }

    @Override
    protected void onEvent(Bundle savedInstanceState) {
        etDetailAddress.setEnabled(false);
        etName.setEnabled(false);
        etPhoneNum.setEnabled(false);
        setRightText(getString(R.string.text_modify));
    }

    @Override
    public void openUrl() {
        addressId = getArgument(new String[]{"s_id"}).get("s_id").toString();

        this.openUrl("https://api.estate.example/index.php/app/main/addrecenter/updateAddre", new String[]{"sess_id", "id"}, new String[]{this.getSessId(), addressId}, null, null, false, true);
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        //Json处理
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"addressInfo", "zone_name"});
        // "zone_name" sits at the top level while the record is nested under "addressInfo", so the
        // nested value is parsed a second time for its four fields.
        sendMessage(tvAddress, map.get("zone_name").toString(), null, MessageHandler.WHAT_SET_TEXT);

        map = JsonFormat.formatJson(map.get("addressInfo"), new String[]{"id", "phone", "consigneename", "address"});
        sendMessage(etName, map.get("consigneename").toString(), null, MessageHandler.WHAT_SET_TEXT);
        sendMessage(etPhoneNum, map.get("phone").toString(), null, MessageHandler.WHAT_SET_TEXT);
        sendMessage(etDetailAddress, map.get("address").toString(), null, MessageHandler.WHAT_SET_TEXT);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // After a successful edit the same detail request is sent again so the disabled fields
        // show the saved values.
        if (requestCode == ModifyAddressFrag.REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            openUrl("https://api.estate.example/index.php/app/main/addrecenter/updateAddre", new String[]{"sess_id", "id"}, new String[]{this.getSessId(), addressId}, null, null, false, true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onLeftClickListener() {
        // Reports RESULT_OK under REQUEST_CODE so MyAddressFrag reloads its list.
        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }

    @Override
    public void onRightClickListener() {
        startFragmentForResult(new ModifyAddressFrag().setArgument(new String[]{"s_id"}, new Object[]{addressId}), ModifyAddressFrag.REQUEST_CODE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
        // Returns true for every key code, so each key event reaching here reports the result and
        // is marked handled.
        return true;
    }
}
