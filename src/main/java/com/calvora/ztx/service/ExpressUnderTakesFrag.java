/*
 * Books an express pickup. On start it sends two requests: one for the express companies and one
 * for the user's default address, which fills the address field. The user may pick another saved
 * address through MyAddressFrag, whose result arrives in onActivityResult, and can choose a
 * company from a dialog built from the fetched names. Submitting posts the company id with either
 * the shown default address (flag 0) or the picked address's phone, consignee name and address
 * (flag 1); a successful reply shows a toast and pops back. Replies are told apart by which: 1 for
 * the booking, 2 for the default address, anything else for the company list.
 */
package com.calvora.ztx.service;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.personal_center.MyAddressFrag;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.IOSDialog;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

//快递预约
public class ExpressUnderTakesFrag extends BaseFragment implements IOSDialog.IOSOnClickListener {
    private TextView tvAddress, tvExpressCompany;
    /**
     * Company entries in server order; mCompanyPosition is used as an index into this list.
     */
    private List<Map<String, Object>> mapList;
    /**
     * Company names only, null until the list request succeeds; used to build the picker and to
     * tell whether any companies exist.
     */
    private List<String> expressDatum;
    /**
     * Position picked in the company dialog; it is read only on submit, after a company name has
     * been set.
     */
    private int mCompanyPosition;
    /**
     * Address text from the default-address reply, compared on submit to see whether the shown
     * address is still the default.
     */
    private String defaultAddress;
    /**
     * Address picked through MyAddressFrag; null until one is returned.
     */
    private Map<String, Object> map;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        setOnClick(new int[]{R.id.btn_submit, R.id.tv_ic_add_address, R.id.lin_express_company});
        // Sent without a which number; onConnComplete treats any reply not tagged 1 or 2 as this
        // company list.
        openUrl("https://api.property.example/index.php/app/service/express/index", new String[]{"sess_id"},
                new String[]{getSessId()}, null, null, true, true);
        openUrl("https://api.property.example/index.php/app/main/addrecenter/getDefaultAddress", new String[]{"sess_id"},
                new String[]{getSessId()}, null, null, 2, true, true);
        compatibleScale(new int[]{R.id.iv_temp}, new int[]{704}, new int[]{513});
        compatibleScaleHeight(new int[]{R.id.v_temp, R.id.v_temp1, R.id.v_temp2}, new int[]{132, 40, 114});
        compatTextSize(new View[]{tvAddress, tvExpressCompany});
        compatTextSize(new int[]{R.id.btn_submit, R.id.tv_temp, R.id.tv_ic_add_address, R.id.tv_ic_temp});
    }

    @Override
    public void initView() {
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvExpressCompany = (TextView) findViewById(R.id.tv_express_company);
    }

    @Override
    public int inflater() {
        return R.layout.lay_express_undertakes;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        switch (which) {
            case 1:
                sendMessage(null, getString(R.string.text_appointment_success), null, MessageHandler.WHAT_TOAST);
                popBackStack();
                break;
            case 2:
                // Stores the default address before showing it, so submit can later tell whether
                // the user changed it.
                defaultAddress = JsonFormat.formatJson(result, new String[]{"address"}).get("address").toString();
                sendMessage(tvAddress, defaultAddress, null, MessageHandler.WHAT_SET_TEXT);
                break;
            default:
                // The reply is an object whose expresslist field holds the array. Each entry is
                // reduced to its id, name and contact, and the names are copied in the same order
                // for the dialog.
                mapList = JsonFormat.formatArray(JsonFormat.formatJson(result, new String[]{"expresslist"}).get("expresslist"), new String[]{"expressid", "express_name", "contact"});
                expressDatum = new ArrayList<>();
                for (Map<String, Object> m : mapList) {
                    expressDatum.add(m.get("express_name").toString());
                }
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
                startFragmentForResult(new MyAddressFrag().setArgument(new String[]{"b_isChoose"}, new Object[]{true}), MyAddressFrag.REQUEST_CODE_ADDRESS);
                break;
            case R.id.lin_express_company:
                // Covers both a list request that has not returned (null) and one that returned no
                // companies.
                if (expressDatum == null || expressDatum.size() <= 0) {
                    sendMessage(null, getString(R.string.text_dont_have_express_service), null, MessageHandler.WHAT_TOAST);
                } else {
                    IOSDialog builder = new IOSDialog(getActivity()).builder();
                    builder.setTag("decorate");
                    for (int i = 0; i < expressDatum.size(); i++) {
                        // Items are added in mapList order, and onClick(int, String, Object)
                        // stores the reported which as the index into mapList.
                        builder.addListItem(expressDatum.get(i), 0, this);
                    }
                    builder.show();
                }
                break;
            case R.id.btn_submit:
                // In this code the company field is written only by the dialog callback, so a
                // non-empty name means mCompanyPosition came from a pick.
                if (TextUtils.isEmpty(tvExpressCompany.getText())) {
                    sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
                } else {
                    String id = (String) mapList.get(mCompanyPosition).get("expressid");
                    // Uses the default-address form when no address was picked or when the picked
                    // one reads the same as the default. For example, picking an entry whose
                    // address equals defaultAddress still sends flag 0 with the text only.
                    if (map == null || tvAddress.getText().toString().equals(defaultAddress)) {
                        openUrl("https://api.property.example/index.php/app/service/express/expressAppoint", new String[]{"sess_id", "default", "address", "expressid"},
                                new String[]{getSessId(), "0", tvAddress.getText().toString(), id},
                                null, null, 1, true, true);
                    } else {
                        // Flag 1 sends the picked entry's phone, consignee name and address; the
                        // reply comes back as which 1.
                        openUrl("https://api.property.example/index.php/app/service/express/expressAppoint", new String[]{"sess_id", "default", "phone", "consigneename", "address", "expressid"},
                                new String[]{getSessId(), "1", map.get("phone").toString(), map.get("consigneename").toString(), map.get("address").toString(), id},
                                null, null, 1, true, true);
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK reply to the address request is used; its data extra is a JSON string
        // holding phone, address and consignee name.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == MyAddressFrag.REQUEST_CODE_ADDRESS) {
                map = JsonFormat.formatJson(data.getStringExtra("data"), new String[]{"phone", "address", "consigneename"});
                tvAddress.setText(map.get("address").toString());
            }
        }
    }

    @Override
    public void onClick(int which, String text, Object mTag) {
        // Remembers the picked index for submit and shows the name, which lets the submit check
        // pass.
        mCompanyPosition = which;
        tvExpressCompany.setText(text);
    }
}
