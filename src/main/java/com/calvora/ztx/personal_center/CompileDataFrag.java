/*
 * Edits the user's profile. initEvent loads the current portrait, nickname, sex and birthday from
 * the editData endpoint with request id 1, and onConnComplete fills the views from that response.
 * Any other response is treated as a finished save, which shows a toast and reports RESULT_OK
 * under REQUEST_CODE. The camera, picker and date-popup callbacks fill two fields, address
 * (portrait path) and chooseTime (picked birthday), which are read only when the top bar's right
 * button saves through the same endpoint.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.calvora.ztx.act.ImagePickActivity;
import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.entity.ColorRes;
import com.calvora.ztx.util.ExternalFileHelper;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.calvora.ztx.view.IOSDialog;
import com.calvora.ztx.view.ProgressPopupWindow;
import com.calvora.ztx.view.TimePopupWindow;
import com.ztx.mfqq.R;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.Map;

/**
 * 编辑资料界面
 */
public class CompileDataFrag extends BaseFragment implements RadioGroup.OnCheckedChangeListener, IOSDialog.IOSOnClickListener, TimePopupWindow
        .OnTimeSelectListener {


    private EditText etNickname;
    private TextView tvBirthday;
    private ImageView ivPortrait;
    private RadioGroup rgSex;
    private RadioButton rbMan;
    private RadioButton rbWoman;
    private RadioButton rbSecret;
    /**
     * Local path of the portrait sent as the "file" part on save. It stays null until a photo is
     * taken or picked, so a save without a new image passes null for it.
     */
    private String address;

    /**
     * Request code for the camera intent, matched in onActivityResult. Picker results use
     * ImagePickActivity.CHOOSE_PHOTO instead.
     */
    private final int TAKE_PHOTO = 0x12;
    /**
     * Code under which a successful save is reported through setResult.
     */
    public static final int REQUEST_CODE = 0x44;
    /**
     * Date popup, built on the first birthday tap and reused after that.
     */
    private TimePopupWindow pwTime;
    /**
     * Epoch millis of the last date picked in the popup. It stays 0 when the shown birthday came
     * from the server, so the future-date check on save always passes for that birthday.
     */
    private long chooseTime;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();

        setOnClick(R.id.iv_choose_image, R.id.tv_birthday);
        rgSex.setOnCheckedChangeListener(this);

        compatTextSize(etNickname, rbMan, rbSecret, rbWoman);
        // The 1 is the request id that onConnComplete uses to tell this load apart from a save.
        openUrl("https://api.community.example/index.php/app/user/myinfo/editData", new String[]{"sess_id"}, new String[]{getSessId()}, null, null, 1, false, true);

    }

    @Override
    public void initView() {
        etNickname = (EditText) findViewById(R.id.et_nickname);
        tvBirthday = (TextView) findViewById(R.id.tv_birthday);
        ivPortrait = (ImageView) findViewById(R.id.iv_portrait);
        rgSex = (RadioGroup) findViewById(R.id.rg_sex);
        rbMan = (RadioButton) findViewById(R.id.rb_man);
        rbWoman = (RadioButton) findViewById(R.id.rb_woman);
        rbSecret = (RadioButton) findViewById(R.id.rb_secret);
    }

    @Override
    public int inflater() {
        return R.layout.lay_compile_data;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        if (which == 1) {
            // The defaultInfo object in the response holds the four profile fields read on the
            // next line.
            Map<String, Object> resultMap = JsonFormat.formatJson(result, new String[]{"defaultInfo"});
            Map<String, Object> map = JsonFormat.formatJson(resultMap.get("defaultInfo"), new String[]{"photo", "nickname", "sex", "birthday"});
            Utils.loadImage(map.get("photo"), ivPortrait, ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);

            sendMessage(etNickname, map.get("nickname"), null, MessageHandler.WHAT_SET_TEXT);
            sendMessage(tvBirthday, map.get("birthday"), null, MessageHandler.WHAT_SET_TEXT);

            // Sex codes match the ones onRightClickListener sends: 0 secret, 1 man, 2 woman. Code
            // 1 has no branch here, so nothing is checked or recolored for it.
            if (map.get("sex").equals("0")) {
                // setChecked is posted to the button's message queue. Checking it also fires
                // onCheckedChanged, which recolors all three buttons.
                rbSecret.post(new Runnable() {
                    @Override
                    public void run() {
                        rbSecret.setChecked(true);
                    }
                });
                // Recolors the chosen button and rbMan through the message handler, using the same
                // selected and unselected color pair that onCheckedChanged applies.
                sendMessage(rbSecret, null, new ColorRes(getResources().getColor(android.R.color.white), R.color.c_18b4ed), MessageHandler.WHAT_SET_COLOR);
                sendMessage(rbMan, null, new ColorRes(getResources().getColor(R.color.c_18b4ed), R.color.c_f5f5f5), MessageHandler.WHAT_SET_COLOR);
            } else if (map.get("sex").equals("2")) {
                rbWoman.post(new Runnable() {
                    @Override
                    public void run() {
                        rbWoman.setChecked(true);
                    }
                });
                sendMessage(rbWoman, null, new ColorRes(getResources().getColor(android.R.color.white), R.color.c_18b4ed), MessageHandler.WHAT_SET_COLOR);
                sendMessage(rbMan, null, new ColorRes(getResources().getColor(R.color.c_18b4ed), R.color.c_f5f5f5), MessageHandler.WHAT_SET_COLOR);
            }
        } else {
            // Reached for any request id other than 1, which here is the save started in
            // onRightClickListener.
            sendMessage(null, getString(R.string.text_update_success), null, MessageHandler.WHAT_TOAST);
            setResult(REQUEST_CODE, Activity.RESULT_OK, null);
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

            case R.id.iv_choose_image:
                // The two list items arrive in onClick(int, String, Object) as index 0 (take a
                // photo) and index 1 (pick one through ImagePickActivity).
                new IOSDialog(getActivity()).builder()
                        .addListItem(getString(R.string.text_take_photo), 0, CompileDataFrag.this)
                        .addListItem(getString(R.string.text_choose_photo), 0, CompileDataFrag.this)
                        .show();
                break;

            case R.id.tv_birthday:
                if (pwTime == null) {
                    pwTime = new TimePopupWindow(getActivity(), TimePopupWindow.Type.YEAR_MONTH_DAY);
                    pwTime.setOnTimeSelectListener(this);
                }
                // The popup opens at today's date every time, not at the birthday already shown.
                pwTime.showAtLocation(v, Gravity.BOTTOM, 0, 0, new Date());
                break;
        }
    }

    @Override
    public boolean isShowWindow(int which) {
        // A progress window is requested for every request this screen makes.
        return true;
    }

    @Override
    public void onProgressPopupShow(ProgressPopupWindow progressPopup, int which) {
        // Only request id 0 gets the uploading text. Other requests leave the window's message
        // unchanged.
        if (which == 0) {
            progressPopup.setMessage(getString(R.string.text_uploading));
        }
    }

    @Override
    public void onRightClickListener() {
        // Nickname and birthday must both be filled before saving. Portrait and sex may be left as
        // they are.
        if (TextUtils.isEmpty(etNickname.getText()) || TextUtils.isEmpty(tvBirthday.getText())) {
            sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
        } else if (chooseTime > System.currentTimeMillis()) {
            sendMessage(null, "好像还没出生!", null, MessageHandler.WHAT_TOAST);
        } else {
            // Stays null when no button is checked. Otherwise it is mapped to the same codes that
            // onConnComplete reads.
            String sex = null;
            switch (rgSex.getCheckedRadioButtonId()) {
                case R.id.rb_man:
                    sex = "1";
                    break;
                case R.id.rb_woman:
                    sex = "2";
                    break;
                case R.id.rb_secret:
                    sex = "0";
                    break;
            }
            // The birthday is parsed back from the yyyy-MM-dd text written by onTimeSelect or the
            // load, and the result is sent as a string. address travels as the file part.
            openUrl("https://api.community.example/index.php/app/user/myinfo/editData",
                    new String[]{"sess_id", "nickname", "sex", "birthday"},
                    new String[]{getSessId(), etNickname.getText().toString(), sex, Utils.parseUnixDate(tvBirthday.getText().toString(),
                            "yyyy-MM-dd") + ""},
                    new String[]{"file"},
                    new String[]{address},
                    true, true);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

        // The checked button gets the highlight background with white text. The other two get the
        // light background with highlight-colored text, so exactly one button looks selected.
        switch (checkedId) {
            case R.id.rb_man:
                rbMan.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
                rbMan.setTextColor(getResources().getColor(android.R.color.white));

                rbWoman.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
                rbWoman.setTextColor(getResources().getColor(R.color.c_18b4ed));
                rbSecret.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
                rbSecret.setTextColor(getResources().getColor(R.color.c_18b4ed));
                break;

            case R.id.rb_woman:
                rbWoman.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
                rbWoman.setTextColor(getResources().getColor(android.R.color.white));

                rbMan.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
                rbMan.setTextColor(getResources().getColor(R.color.c_18b4ed));
                rbSecret.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
                rbSecret.setTextColor(getResources().getColor(R.color.c_18b4ed));
                break;

            case R.id.rb_secret:
                rbSecret.setBackgroundColor(getResources().getColor(R.color.c_18b4ed));
                rbSecret.setTextColor(getResources().getColor(android.R.color.white));

                rbWoman.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
                rbWoman.setTextColor(getResources().getColor(R.color.c_18b4ed));
                rbMan.setBackgroundColor(getResources().getColor(R.color.c_f5f5f5));
                rbMan.setTextColor(getResources().getColor(R.color.c_18b4ed));
                break;

        }
    }

    @Override
    public void onClick(int which, String text, Object mTag) {
        switch (which) {
            case 0:
                // address is set before the camera starts, so the file the camera writes is the
                // same path later shown and uploaded. Every capture reuses portrait.png.
                File file = new File(address = ExternalFileHelper.getPath("portrait.png"));
                Uri uri = Uri.fromFile(file);
                Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                startActivityForResult(it, TAKE_PHOTO);
                break;

            case 1:
                Intent intent = new Intent(getActivity(), ImagePickActivity.class);
                // isSingle is passed as true, and only index 0 of the returned list is read.
                intent.putExtra("isSingle", true);
                startActivityForResult(intent, ImagePickActivity.CHOOSE_PHOTO);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A non-OK result changes nothing here. Because the camera path was stored in address when
        // the camera launched, a cancelled capture still leaves address pointing at portrait.png.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case TAKE_PHOTO:
                    ImageLoad.getInstance(3, ImageLoad.Type.FIFO).loadImage(address, ivPortrait, ImageLoad.LoadType.FILE, null);
                    break;

                case ImagePickActivity.CHOOSE_PHOTO:
                    // The first path in the picker's pickImage list becomes the portrait to show
                    // and upload.
                    address = data.getStringArrayListExtra("pickImage").get(0);
                    ImageLoad.getInstance(3, ImageLoad.Type.FIFO).loadImage(address, ivPortrait, ImageLoad.LoadType.FILE, null);
                    break;
            }
        }
    }

    @Override
    public void onTimeSelect(Date date) {
        // Kept only for the future-date check on save. The save itself parses the displayed text.
        chooseTime = date.getTime();
        tvBirthday.setText(Utils.formatDate(date.getTime(), "yyyy-MM-dd", true));
    }
}
