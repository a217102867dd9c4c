/*
 * Shows one rental or sale listing built entirely from fragment arguments, with no network
 * request. initEvent reads the prefixed argument keys and loads the owner portrait. It fills an
 * auto-scrolling photo pager when photos exist. It turns the type code and the nested apartment
 * JSON into display text and writes that text and the contact lines into the views. The call
 * button dials the number read back from the phone field's text, so that text is the only source
 * of the number.
 */
package com.calvora.ztx.service;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.CircularImageView;
import com.calvora.ztx.view.ViewPagerIndicator;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//房屋出租详情
public class HouseRentDetailFrag extends BaseFragment {
    private TextView tvTitle, tvDate, tvApplyType, tvRent, tvDecorate, tvArea, tvHouseType,
            tvFloor, tvDescribe, tvContact, tvPhoneNum;
    private ViewPagerIndicator vp;
    private CircularImageView ivPortrait;


    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        // Keys carry type prefixes such as s_ and l_. Type, title, rent, decoration, area,
        // description, landlord, mobile and create time are all read with toString below, so each
        // of them must be present.
        Map<String, Object> map = getArgument(new String[]{"s_type", "s_landlord", "s_mobile", "s_title", "s_photo",
                "s_apartment", "s_rent", "s_area", "s_description", "s_floors", "s_decoration", "l_create_time", "s_head"});
        Utils.loadImage(map.get("s_head"), ivPortrait, ImageLoad.LoadType.URL, null);
        // The pager is set up only when photos exist. s_photo is a JSON array of URLs, and each
        // URL becomes a key loaded as a URL. Because the map is a HashMap, duplicate URLs appear
        // once and the array order is not kept.
        if (!Utils.isEmpty(map.get("s_photo"))) {
            Map<String, ImageLoad.LoadType> datum = new HashMap<>();
            List<String> photoList = JsonFormat.formatArray(map.get("s_photo"));
            for (String string : photoList) {
                datum.put(string, ImageLoad.LoadType.URL);
            }
            vp.setIndicator(true).setAutoScroll().setAdapter(datum);
        }
        // Codes 1, 2 and 3 become the whole-rent, joint-rent and sell-house strings; any other
        // code is shown as its raw value.
        String type = map.get("s_type").toString();
        switch (type) {
            case "1":
                type = getString(R.string.text_full_rent);
                break;
            case "2":
                type = getString(R.string.text_joint_rent);
                break;
            case "3":
                type = getString(R.string.text_sell_house);
                break;
        }
        // s_apartment is a nested JSON object. For example, room 3, hall 2 and bathroom 1 become
        // 3, text_room, 2, text_hall, 1 and text_rest joined into one string for the house-type
        // field.
        Map<String, Object> apartmentMap = JsonFormat.formatJson(map.get("s_apartment"), new String[]{"room", "hall", "bathroom"});
        // Views and strings pair up by position. Rent gets a per-month suffix, and an empty floor
        // value shows as blank instead of being read with toString.
        setText(new View[]{tvApplyType, tvTitle, tvRent, tvDecorate, tvArea, tvHouseType, tvFloor, tvDescribe},
                new String[]{type, map.get("s_title").toString(), map.get("s_rent").toString() + "/月",
                        map.get("s_decoration").toString(), map.get("s_area").toString(), apartmentMap.get("room").toString() + getString(R.string.text_room)
                        + apartmentMap.get("hall").toString() + getString(R.string.text_hall) + apartmentMap.get("bathroom").toString() + getString(R.string.text_rest)
                        , isEmpty(map.get("s_floors")) ? "" : map.get("s_floors").toString(), map.get("s_description").toString()});
        // Each value is paired with the format resource at the same position. The create time is a
        // Unix timestamp rendered as year, month, day, hour and minute.
        setTextFormat(new View[]{tvContact, tvPhoneNum, tvDate},
                new String[]{map.get("s_landlord").toString(), map.get("s_mobile").toString(),
                        Utils.formatUnixDate(map.get("l_create_time").toString(), "yyyy年MM月dd日 HH:mm", true)},
                new int[]{R.string.text_f_contact, R.string.text_f_phone, R.string.text_f_time_for_release});
        setOnClick(new int[]{R.id.tv_call});
        compatibleScaleHeight(new View[]{vp, findViewById(R.id.rl_owner_info_group)}, new int[]{730, 210});
        compatTextSize(new View[]{tvTitle, tvDate, tvApplyType, tvRent, tvDecorate, tvArea, tvHouseType,
                tvFloor, tvDescribe, tvPhoneNum, tvContact});
        compatTextSize(new int[]{R.id.tv_temp, R.id.tv_temp1, R.id.tv_temp2, R.id.tv_temp3, R.id.tv_temp4, R.id.tv_temp5, R.id.tv_temp6});
        compatibleScale(new int[]{R.id.rl_temp}, new int[]{160});

    }

    @Override
    public void initView() {
        tvTitle = (TextView) findViewById(R.id.tv_house_title);
        tvDate = (TextView) findViewById(R.id.tv_date);
        tvApplyType = (TextView) findViewById(R.id.tv_apply_type);
        tvRent = (TextView) findViewById(R.id.tv_rent);
        tvDecorate = (TextView) findViewById(R.id.tv_decorate);
        tvArea = (TextView) findViewById(R.id.tv_area);
        tvHouseType = (TextView) findViewById(R.id.tv_house_type);
        tvFloor = (TextView) findViewById(R.id.tv_floor);
        tvDescribe = (TextView) findViewById(R.id.tv_describe);
        tvContact = (TextView) findViewById(R.id.tv_contact);
        tvPhoneNum = (TextView) findViewById(R.id.tv_phone_num);
        ivPortrait = (CircularImageView) findViewById(R.id.iv_portrait);
        vp = (ViewPagerIndicator) findViewById(R.id.vp);
    }

    @Override
    public int inflater() {
        return R.layout.lay_houserent_details;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {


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
        // Only tv_call is registered, so no id check is needed. The number is everything after the
        // first ':' with spaces trimmed, e.g. 'Tel: 12345' yields '12345'; with no ':' indexOf
        // returns -1 and the whole text is used.
        String s = tvPhoneNum.getText().toString();
        Utils.callDial(getActivity(), s.substring(s.indexOf(":") + 1).trim());
    }
}
