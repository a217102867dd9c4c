/*
 * Lets a user publish a rental or sale listing from a form of text fields, a gender toggle, a
 * rent-type radio group, a decoration picker and a photo pager. Photos come from the camera or an
 * image picker through startActivityForResult and are shown in the pager. On release the form is
 * checked, the pager's file paths become repeated photo[] uploads, and everything is posted with
 * the session id. The sex and address fields carry state between the click handlers and the result
 * callback. A successful reply sends the chosen rent type back to the caller under REQUEST_CODE.
 */
package com.calvora.ztx.service;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.calvora.ztx.act.ImagePickActivity;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.util.ExternalFileHelper;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.IOSDialog;
import com.calvora.ztx.view.ProgressPopupWindow;
import com.calvora.ztx.view.TypeFaceTextView;
import com.calvora.ztx.view.ViewPagerIndicator;
import com.ztx.mfqq.R;

import java.io.File;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * 发布出租
 */
public class ApplyReleaseFrag extends BaseFragment implements IOSDialog.IOSOnClickListener,RadioGroup.OnCheckedChangeListener{
    /**
     * Request code handed to setResult after a successful post, so the screen that opened this one
     * can recognise the reply.
     */
    public static final int REQUEST_CODE = 15;
    /**
     * The release check requires most of these fields; hall, rest and describe may be left empty
     * and are sent with defaults.
     */
    private EditText etName,etPhoneNum,etRoom,etHall,etRest,etAllTier,etNoTier,
                     etSquare,etMoney,etTitle,etDescribe;
    private RadioGroup rgRentType;
    private TextView tvDecorate,tvSir,tvLady;
    private RadioButton rbFullRent,rbJointRent,rbSellHouse;

    /**
     * Holds the chosen photos; its list of paths is read back on release to build the file upload
     * arrays.
     */
    private ViewPagerIndicator vp;
    //textView的对象
    private TypeFaceTextView tvPlusSign;

    private View rlAddImage;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
        //设置vp中的小加号
        tvPlusSign = new TypeFaceTextView(getActivity());
        tvPlusSign.setText(R.string.text_ic_plus_sign_bg);
        tvPlusSign.setTextColor(getResources().getColor(R.color.c_18b4ed));
        tvPlusSign.setOnClickListener(this);
        tvPlusSign.setClickable(true);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
        tvPlusSign.setLayoutParams(lp);
        tvPlusSign.setPadding(25, 0, 0, 25);
        tvPlusSign.setTextSize(30);
        // Hidden until the first successful photo result in onActivityResult.
        tvPlusSign.setVisibility(View.GONE);
        // Needs vp from initView, so initView must run before initEvent.
        vp.addView(tvPlusSign);

        // tvPlusSign already has its listener set above, so it is not listed here.
        setOnClick(new int[]{R.id.rl_add_image,R.id.btn_release,R.id.rl_decorate,R.id.tv_sir,R.id.tv_lady});
        vp.setIndicator(true);
        rgRentType.setOnCheckedChangeListener(this);
    }

    @Override
    public void initView() {
        etName = (EditText) findViewById(R.id.et_name);
        etPhoneNum= (EditText) findViewById(R.id.et_phone_num);
        etRoom= (EditText) findViewById(R.id.et_room);
        etHall= (EditText) findViewById(R.id.et_hall);
        etRest= (EditText) findViewById(R.id.et_rest);
        etAllTier= (EditText) findViewById(R.id.et_all_tier);
        etNoTier= (EditText) findViewById(R.id.et_no_tier);
        etSquare= (EditText) findViewById(R.id.et_square);
        etMoney= (EditText) findViewById(R.id.et_money);
        etTitle= (EditText) findViewById(R.id.et_title);
        etDescribe= (EditText) findViewById(R.id.et_describe);
        tvDecorate= (TextView) findViewById(R.id.tv_decorate);
        rgRentType = (RadioGroup) findViewById(R.id.rg_rent_type);

        vp = (ViewPagerIndicator) findViewById(R.id.vp);
        rlAddImage = findViewById(R.id.rl_add_image);

        rbFullRent = (RadioButton) findViewById(R.id.rb_full_rent);
        rbJointRent = (RadioButton) findViewById(R.id.rb_joint_rent);
        rbSellHouse = (RadioButton) findViewById(R.id.rb_sell_house);

        tvSir = (TextView) findViewById(R.id.tv_sir);
        tvLady = (TextView) findViewById(R.id.tv_lady);
    }

    @Override
    public int inflater() {
        return R.layout.lay_apply_release;
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        sendMessage(null,getString(R.string.text_release_success), null, MessageHandler.WHAT_TOAST);
        Intent intent = new Intent();
        intent.putExtra("rentType",getRentType());
        setResult(REQUEST_CODE,Activity.RESULT_OK,intent);
    }

    @Override
    public void onBackground(int which) {

    }

    //图片地址
    private String address;
    //拍照
    private final int TAKE_PHOTO = 18;

    //性别
    private int sex = 0;
    /**
     * 点击事件
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            //添加图片弹出对话窗
            case R.id.rl_add_image:
                 // Item order fixes the index passed to the dialog callback: 0 takes a photo and 1
                 // picks from the gallery. No tag is set, which is how the callback tells this
                 // dialog apart from the decoration one.
                 new IOSDialog(getActivity()).builder().
                     addListItem(getString(R.string.text_take_photo), 0, ApplyReleaseFrag.this).
                     addListItem(getString(R.string.text_choose_photo), 0, ApplyReleaseFrag.this).show();
                break;
            //性别选择
            case R.id.tv_sir:
                // 0 marks the first option and matches the field's initial value, so releasing
                // without tapping either option sends 0. The two cases swap highlight styles
                // between the buttons.
                sex = 0;
                tvSir.setTextColor(getResources().getColor(android.R.color.white));
                tvSir.setBackgroundResource(R.drawable.bg_corner_6_solid_18b4ed);
                tvLady.setTextColor(getResources().getColor(R.color.c_676767));
                tvLady.setBackgroundResource(android.R.color.transparent);
                break;
            case R.id.tv_lady:
                sex = 1;
                tvLady.setTextColor(getResources().getColor(android.R.color.white));
                tvLady.setBackgroundResource(R.drawable.bg_corner_6_solid_18b4ed);
                tvSir.setTextColor(getResources().getColor(R.color.c_676767));
                tvSir.setBackgroundResource(android.R.color.transparent);
                break;
            //装修弹出对话窗
            case R.id.rl_decorate:
                String[] array = getResources().getStringArray(R.array.text_array_decorate_degree);
               IOSDialog iosDialog= new IOSDialog(getActivity()).builder();
                // The tag lets the shared dialog callback put the chosen item into tvDecorate
                // instead of starting a photo action.
                iosDialog.setTag("decorate");
                for(String str:array){
                    iosDialog.addListItem(str, 0, ApplyReleaseFrag.this);
                }
                iosDialog.show();
                break;
            //发布
            case R.id.btn_release:
                // Any one empty required field aborts the release with a toast and sends no
                // request.
                if(TextUtils.isEmpty(tvDecorate.getText())||TextUtils.isEmpty(etTitle.getText())||
                   TextUtils.isEmpty(etRoom.getText())||TextUtils.isEmpty(etMoney.getText())||
                   TextUtils.isEmpty(etSquare.getText())||TextUtils.isEmpty(etAllTier.getText())||TextUtils.isEmpty(etNoTier.getText())||
                   TextUtils.isEmpty(etName.getText())||TextUtils.isEmpty(etPhoneNum.getText())){

                    sendMessage(null,getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
                    return;
                }
                String rentType = getRentType();
                // This local list shadows the camera path field of the same name.
                List<String> address = vp.getViewPagerAddress();
                String [] fileValues = new String[address.size()];
                String [] fileKeys = new String[address.size()];

                // Every file gets the same repeated key photo[], so n photos give two arrays of
                // length n; with no photos both arrays are empty.
                for(int i=0;i<address.size();i++){
                    fileValues[i] = address.get(i);
                    fileKeys[i] = "photo[]";
                }

                // Names and values are listed in matching order, so a field added to one array
                // needs its value at the same position in the other. Empty hall and rest are sent
                // as 0 and an empty description as an empty string. Floor is built as this floor,
                // the separator, then total floors, for example 3/18 on Android, where the
                // separator is a slash.
                openUrl("https://api.community.example/index.php/app/service/rentalhouse/add", new String[]{"sess_id","title","room","hall",
                        "bathroom","rent","type","area","description","decoration","floor","landlord","mobile","sex"},
                        new String[]{getSessId(),etTitle.getText().toString(),
                        etRoom.getText().toString(),
                        TextUtils.isEmpty(etHall.getText().toString())?"0":etHall.getText().toString(),
                        TextUtils.isEmpty(etRest.getText().toString())?"0":etRest.getText().toString(),
                        etMoney.getText().toString(),
                        rentType,
                        etSquare.getText().toString(),
                        TextUtils.isEmpty(etDescribe.getText().toString())?"":etDescribe.getText().toString(),
                        tvDecorate.getText().toString(),
                        etNoTier.getText().toString()+ File.separator+etAllTier.getText().toString(),
                        etName.getText().toString(),
                        etPhoneNum.getText().toString(),
                        String.valueOf(sex)
                },fileKeys,fileValues,true,true);
                break;
            default:
                new IOSDialog(getActivity()).builder().
                   addListItem(getString(R.string.text_take_photo), 0, ApplyReleaseFrag.this).
                   addListItem(getString(R.string.text_choose_photo), 0, ApplyReleaseFrag.this).show();
                break;
        }
    }

    @Override
    public void onProgressPopupShow(ProgressPopupWindow progressPopupWindow, int which) {
        // An empty message means the progress popup shows no text for any request from this
        // screen.
        progressPopupWindow.setMessage("");
    }

    @Override
    public boolean isShowWindow(int which) {
        // The popup is wanted for every request, whatever which is.
        return true;
    }

    /**
     * 获取租房类型
     * @return
     */
    private String getRentType(){
        // Full rent maps to 1, joint rent to 2 and sale to 3. Starting at 1 means that when no
        // button is checked (id -1), or the id is unknown, full rent is still sent.
        String rentType = "1";//整租
        switch (rgRentType.getCheckedRadioButtonId()){
            //整租
            case R.id.rb_full_rent:
                rentType = "1";
                break;
            //合租
            case R.id.rb_joint_rent:
                rentType = "2";
                break;
            //出售房
            case R.id.rb_sell_house:
                rentType = "3";
                break;
        }
        return rentType;
    }

    /**
     * 对话框点击事件
     */
    @Override
    public void onClick(int which, String strItem, Object tag) {
        // tag is checked for null first because the photo dialogs are built without one; only the
        // decoration dialog carries decorate.
        if(tag!=null&&tag.equals("decorate")){
            tvDecorate.setText(strItem);
        }else{
            // Without external storage neither photo action starts.
            if(!ExternalFileHelper.checkSDCard())
                return;
            switch (which) {
                case 0:
                    // The path is stored in the address field because the camera writes to
                    // EXTRA_OUTPUT and onActivityResult reads it back from there. The file name is
                    // the current time in milliseconds plus .png.
                    address = ExternalFileHelper.getPath(System.currentTimeMillis() + ".png");
                    System.out.println("地址"+address);
                    File file = new File(address);
                    Uri uri = Uri.fromFile(file);
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                    startActivityForResult(intent, TAKE_PHOTO);
                    break;
                case 1:
                    intent = new Intent(getActivity(), ImagePickActivity.class);
                    // The picker's result comes back as a string list under pickImage.
                    startActivityForResult(intent, ImagePickActivity.CHOOSE_PHOTO);
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results change nothing. Any OK result, whichever request it answers,
        // swaps the add-image area for the pager and shows the plus sign.
        if(resultCode==Activity.RESULT_OK){
            tvPlusSign.setVisibility(View.VISIBLE);
            rlAddImage.setVisibility(View.GONE);
            vp.setVisibility(View.VISIBLE);

            switch (requestCode){
                //选择相册
                case ImagePickActivity.CHOOSE_PHOTO:
                    // A LinkedHashMap keeps the pager in the order the picker returned the paths.
                    Map<String, ImageLoad.LoadType> map  = new LinkedHashMap<String, ImageLoad.LoadType>();
                    List<String> address = data.getStringArrayListExtra("pickImage");
                    for (String str : address) {
                        map.put(str, ImageLoad.LoadType.FILE);
                    }
                    vp.setAdapter(map);
                    break;
                //拍照
                case TAKE_PHOTO:
                    map  = new LinkedHashMap<String, ImageLoad.LoadType>();
                    // this.address is the camera path saved before the capture. The prefix is
                    // needed because the list declared in the case above is still in scope across
                    // the whole switch block.
                    map.put(this.address, ImageLoad.LoadType.FILE);
                    vp.setAdapter(map);
                    break;
            }
        }
    }

    /**
     * 顶部左侧按钮点击事件
     */
    @Override
    public void onLeftClickListener() {
        // Returns to the previous fragment without posting anything.
        popBackStack();
    }

    /**
     * 租房类型切换事件
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Each case gives the checked button the filled style and white text and resets the other
        // two to the outlined grey style, so only the checked button looks selected.
        switch (checkedId){
            case R.id.rb_full_rent:
                rbFullRent.setBackgroundResource(R.drawable.bg_stroke_white_1_corner_6_solid_18b4ed);
                rbFullRent.setTextColor(getResources().getColor(android.R.color.white));
                rbJointRent.setBackgroundResource(R.drawable.bg_stroke_c9c9c9_2_corner_6_solid_white);
                rbJointRent.setTextColor(getResources().getColor(R.color.c_999999));
                rbSellHouse.setBackgroundResource(R.drawable.bg_stroke_c9c9c9_2_corner_6_solid_white);
                rbSellHouse.setTextColor(getResources().getColor(R.color.c_999999));
                break;
            case R.id.rb_joint_rent:
                rbJointRent.setBackgroundResource(R.drawable.bg_stroke_white_1_corner_6_solid_18b4ed);
                rbJointRent.setTextColor(getResources().getColor(android.R.color.white));
                rbFullRent.setBackgroundResource(R.drawable.bg_stroke_c9c9c9_2_corner_6_solid_white);
                rbFullRent.setTextColor(getResources().getColor(R.color.c_999999));
                rbSellHouse.setBackgroundResource(R.drawable.bg_stroke_c9c9c9_2_corner_6_solid_white);
                rbSellHouse.setTextColor(getResources().getColor(R.color.c_999999));
                break;
            case R.id.rb_sell_house:
                rbSellHouse.setBackgroundResource(R.drawable.bg_stroke_white_1_corner_6_solid_18b4ed);
                rbSellHouse.setTextColor(getResources().getColor(android.R.color.white));
                rbJointRent.setBackgroundResource(R.drawable.bg_stroke_c9c9c9_2_corner_6_solid_white);
                rbJointRent.setTextColor(getResources().getColor(R.color.c_999999));
                rbFullRent.setBackgroundResource(R.drawable.bg_stroke_c9c9c9_2_corner_6_solid_white);
                rbFullRent.setTextColor(getResources().getColor(R.color.c_999999));
                break;
        }
    }
}
