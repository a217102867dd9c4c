/*
 * Drives a property-service booking form in which the user picks an address, a top-level service
 * type, a second-level service content and a visit time, then submits an appointment. Each tap
 * sends a request through openUrl tagged with a number, and onConnComplete dispatches on that
 * number. Requests 1 and 2 build a selection dialog from the returned categories, 3 confirms the
 * order and moves to the order list, and 4 fills in the default address. The dialog callback
 * stores the chosen category ids in fields, so second-level categories can only be requested after
 * a type is picked, and submission sends the content id.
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
import com.calvora.ztx.entity.IOSItem;
import com.calvora.ztx.personal_center.MyAddressFrag;
import com.calvora.ztx.personal_center.ServiceOrderFrag;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.IOSDialog;
import com.calvora.ztx.view.TimePopupWindow;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * 物业服务Frag
 * 
 */
public class PropertyServiceFrag extends BaseFragment implements IOSDialog.IOSOnClickListener, TimePopupWindow.OnTimeSelectListener {
    private TextView tvAddress, tvServiceType, tvServiceContent, tvChooseTime;
    private EditText etIndividual;
    /**
     * Parsed category rows from requests 1 and 2. A dialog selection index is looked up here to
     * get its cateid, so each list must stay aligned with the dialog built from it.
     */
    private List<Map<String, Object>> listServiceType, listServiceContent;
    /**
     * Ids of the picked top-level type and second-level content. The type id is sent when asking
     * for second-level categories, and the content id is sent with the order.
     */
    private String serviceTypeId, serviceContentId;
    /**
     * Created on the first tap of the time field and reused after that.
     */
    private TimePopupWindow pwTime;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        // Routes taps on the address row, submit button, both category rows and time field to
        // onClick(View). The default-address request that follows is tagged 4 and handled in
        // onConnComplete.
        setOnClick(new int[] { R.id.lin_add_address_group, R.id.tv_submit_order, R.id.lin_service_type_group, R.id.lin_service_content_group, R.id.tv_choose_time });
        // 打开网络请求获取默认地址
        openUrl("https://api.service-host.example/index.php/app/main/addrecenter/getDefaultAddress", new String[] { "sess_id" }, new String[] { getSessId() }, null, null, 4, true, true);
        compatTextSize(new int[] { R.id.tv_ic_temp, R.id.tv_ic_temp1, R.id.tv_ic_temp2, R.id.tv_ic_temp3, R.id.tv_ic_add_address, R.id.tv_temp, R.id.tv_submit_order });
        compatTextSize(new View[] { tvChooseTime, tvAddress, tvServiceType, tvServiceContent, etIndividual });
        // Heights pair with the ids by position, so lin_temp gets 281 and tv_submit_order gets
        // 140.
        compatibleScaleHeight(new int[] { R.id.v_temp, R.id.lin_temp, R.id.lin_temp1, R.id.tv_submit_order }, new int[] { 50, 281, 120, 140 });
        compatibleScaleHeight(new int[] { R.id.lin_add_address_group, R.id.lin_service_type_group, R.id.lin_service_content_group }, 146);
        compatibleScaleHeight(new int[] { R.id.v_temp1, R.id.v_temp2, R.id.v_temp3 }, 30);
        compatibleScaleHeight(new View[] { etIndividual }, new int[] { 295 });
    }

    @Override
    public void initView() {
        tvAddress = (TextView) findViewById(R.id.tv_address);
        tvServiceType = (TextView) findViewById(R.id.tv_service_type);
        tvServiceContent = (TextView) findViewById(R.id.tv_service_content);
        tvChooseTime = (TextView) findViewById(R.id.tv_choose_time);
        etIndividual = (EditText) findViewById(R.id.et_your_need);
    }

    @Override
    public int inflater() {
        return R.layout.lay_property_service;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        switch (which) {
        case 1:
            // 顶层分类
            listServiceType = JsonFormat.formatArray(result, new String[] { "cateid", "parentid", "cate_name", "communityid", "zone_id" });
            IOSItem[] itemType = new IOSItem[listServiceType.size()];
            for (int i = 0; i < listServiceType.size(); i++) {
                if (i == 0) {
                    // Only the first item gets the Activity and the request number as its tag.
                    // That tag comes back in onClick(int, String, Object) to tell a type choice
                    // (1) from a content choice (2).
                    itemType[i] = new IOSItem(listServiceType.get(i).get("cate_name").toString(), 0, this).setContext(getActivity()).setTag(which);
                } else {
                    itemType[i] = new IOSItem(listServiceType.get(i).get("cate_name").toString(), 0, this);
                }
            }
            // The item array is passed through the message handler to build the dialog. An empty
            // category list yields an empty array.
            sendMessage(null, null, itemType, MessageHandler.WHAT_BUILD_IOS_DIALOG);
            break;
        case 2:
            // 次级分类
            listServiceContent = JsonFormat.formatArray(result, new String[] { "cateid", "parentid", "cate_name", "communityid", "zone_id" });
            IOSItem[] itemContent = new IOSItem[listServiceContent.size()];
            for (int i = 0; i < listServiceContent.size(); i++) {
                if (i == 0) {
                    itemContent[i] = new IOSItem(listServiceContent.get(i).get("cate_name").toString(), 0, this).setContext(getActivity()).setTag(which);
                } else {
                    itemContent[i] = new IOSItem(listServiceContent.get(i).get("cate_name").toString(), 0, this);
                }
            }
            sendMessage(null, null, itemContent, MessageHandler.WHAT_BUILD_IOS_DIALOG);
            break;
        case 3:
            // 提交物业服务订单
            JsonFormat.formatJson(result, new String[] { "appoint", "userid", "cateid", "contact_name", "mobile", "message", "visit_time", "del", "status", "address", "category" });
            sendMessage(null, getString(R.string.text_appointment_success), null, MessageHandler.WHAT_TOAST);
            // 跳转订单列表
            replaceFragment(new ServiceOrderFrag().setArgument(new String[] { "s_position" }, new Object[] { 1 }), true);
            break;
        case 4:
            // 默认地址
            Map<String, Object> dataMap = JsonFormat.formatJson(result, new String[] { "address" });
            // The address from the response is set on tvAddress through the message handler.
            sendMessage(tvAddress, dataMap.get("address"), null, MessageHandler.WHAT_SET_TEXT);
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
        case R.id.tv_choose_time:
            if (pwTime == null) {
                pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.MONTH_DAY_HOUR_MIN);
                pwTime.setOnTimeSelectListener(this);
            }
            // Each tap opens the picker at the bottom of the screen, starting from the current
            // time.
            pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
            break;
        case R.id.lin_add_address_group:
            // 选择地址
            startFragmentForResult(new MyAddressFrag().setArgument(new String[] { "b_isChoose" }, new Object[] { true }), MyAddressFrag.REQUEST_CODE_ADDRESS);
            break;
        // An order needs a time, a service content and an address. The type is implied because
        // content can only be picked after it. The visit time is parsed from the displayed text
        // using the same yyyy-MM-dd HH:mm pattern that onTimeSelect writes, then sent as a Unix
        // date.
        case R.id.tv_submit_order:
            // 提交订单
            if (!TextUtils.isEmpty(tvChooseTime.getText().toString()) && !TextUtils.isEmpty(tvServiceContent.getText().toString()) && !TextUtils.isEmpty(tvAddress.getText().toString())) {
                // 打开网络请求提交订单,其中address参数是在我们地址管理由返回跳转来的
                openUrl("https://api.service-host.example/index.php/app/service/property/addAppoint", new String[] { "sess_id", "cateid", "visit_time", "message", "address" },
                        new String[] { getSessId(), serviceContentId, String.valueOf(Utils.parseUnixDate(tvChooseTime.getText(), "yyyy-MM-dd HH:mm")), etIndividual.getText().toString(), tvAddress.getText().toString() }, null, null,
                        3, true, true);
            } else {
                sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
            }
            break;
        case R.id.lin_service_type_group:
            // 获取顶层分类
            openUrl("https://api.service-host.example/index.php/app/service/property/topCategory", new String[] { "sess_id" }, new String[] { getSessId() }, null, null, 1, true, true);
            break;
        // Needs both the displayed type and its stored id, otherwise a toast asks the user to pick
        // a type first.
        case R.id.lin_service_content_group:
            // 获取次级分类
            if (!TextUtils.isEmpty(tvServiceType.getText()) && !TextUtils.isEmpty(serviceTypeId)) {
                // 网络请求次打开次级分类
                openUrl("https://api.service-host.example/index.php/app/service/property/secondCategory", new String[] { "sess_id", "cateid" }, new String[] { getSessId(), serviceTypeId }, null, null,
                        2, true, true);
            } else {
                sendMessage(null, getString(R.string.text_please_select_service_type_first), null, MessageHandler.WHAT_TOAST);
            }
            break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == MyAddressFrag.REQUEST_CODE_ADDRESS && resultCode == Activity.RESULT_OK && data != null) {
            // The address screen returns a JSON string in the extra named data, and only its
            // address field is shown. Submission sends the displayed text, so this replaces the
            // default address.
            Map<String, Object> dataMap = JsonFormat.formatJson(data.getStringExtra("data"), new String[] { "phone", "consigneename", "address" });
            tvAddress.setText(dataMap.get("address").toString());
        }
    }

    @Override
    public void onClick(int which, String text, Object mTag) {
        // The tag was set on the first dialog item from the request number, 1 for types and 2 for
        // contents. The which value is the index into the matching list.
        switch ((Integer) mTag) {
        case 1:
            serviceTypeId = (String) listServiceType.get(which).get("cateid");
            // Choosing a different type clears the content text, which blocks submission until a
            // new content is picked. serviceContentId keeps its old value until then.
            if (!text.equals(tvServiceType.getText().toString())) tvServiceContent.setText("");
            tvServiceType.setText(text);
            break;
        case 2:
            serviceContentId = (String) listServiceContent.get(which).get("cateid");
            tvServiceContent.setText(text);
            break;
        }
    }

    @Override
    public void onTimeSelect(Date date) {
        // Uses the same pattern that the submit step parses, so the two must change together.
        tvChooseTime.setText(Utils.formatDate(date.getTime(), "yyyy-MM-dd HH:mm", true));
    }
}
