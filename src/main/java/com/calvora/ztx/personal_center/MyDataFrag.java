/*
 * Shows the user's profile: portrait, nickname, sex, age, community, signature and a home-page
 * label. initEvent scales the layout, registers row clicks and requests the profile;
 * onConnComplete parses it and sends each text to the message handler, while the portrait goes
 * through Utils.loadImage. Signature and edit rows open child screens for a result, and any
 * RESULT_OK from them triggers the same request again. Leaving by the back button or any key sets
 * RESULT_OK on the host activity before finishing.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.common.Cons;
import com.calvora.ztx.common.ImageLoad;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

/**
 * 我的资料首页
 */
public class MyDataFrag extends BaseFragment {
    /**
     * Request code other screens can use when opening this one for a result.
     */
    public final static int REQUEST_CODE = 34;
    private ImageView ivPortrait;
    private TextView tvNickName, tvNickName1, tvSex, tvAge, tvCommunity, tvSignature, tvHomePage;


    @Override
    public int inflater() {
        return R.layout.lay_my_data;
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void initView() {

        this.tvNickName = (TextView) this.findViewById(R.id.tv_nickname);
        this.tvNickName1 = (TextView) this.findViewById(R.id.tv_nickname1);
        this.tvSex = (TextView) this.findViewById(R.id.tv_sex);
        this.tvAge = (TextView) this.findViewById(R.id.tv_age);
        this.tvCommunity = (TextView) this.findViewById(R.id.tv_community);
        this.tvSignature = (TextView) this.findViewById(R.id.tv_signature);
        this.tvHomePage = (TextView) this.findViewById(R.id.tv_home_page);
        this.ivPortrait = (ImageView) this.findViewById(R.id.iv_portrait);
    }

    @Override
    protected void initEvent(Bundle savedInstanceState) {

        this.setTopBarListener();

        this.compatibleScale(new int[]{R.id.rl_portrait_group}, new int[]{230});
        this.compatibleScaleHeight(new int[]{R.id.lin_temp}, new int[]{765});
        this.compatibleScaleHeight(new int[]{R.id.lin_nickname, R.id.lin_home_page, R.id.lin_signature, R.id.lin_qr_code}, 196);
        this.compatibleScaleHeight(new int[]{R.id.lin_compile}, 150);


        this.setOnClick(new int[]{
                R.id.lin_nickname,
                R.id.lin_home_page,
                R.id.lin_signature,
                R.id.lin_qr_code,
                R.id.lin_compile
        });

        this.openUrl("https://api.estate.example/index.php/app/user/myinfo/index", new String[]{"sess_id"}, new String[]{this.getSessId()}, null, null, true, true);

    }

    @Override
    public void onLeftClickListener() {
        // RESULT_OK is set before finish so the caller can refresh its own copy of the profile.
        getActivity().setResult(Activity.RESULT_OK, null);
        finish();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        getActivity().setResult(Activity.RESULT_OK, null);
        finish();
        // Every key code takes this path and is reported as handled.
        return true;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {

        // The fields are nested under "myInfo", so the response is parsed once for that object and
        // again for its six fields.
        Map<String, Object> map = JsonFormat.formatJson(result, new String[]{"myInfo"});
        map = JsonFormat.formatJson(map.get("myInfo"),
                new String[]{
                        "photo",
                        "nickname",
                        "sex",
                        "age",
                        "signature",
                        "community_name"
                });

        // The photo value is loaded as a URL into the portrait at the T_300 thumbnail setting.
        Utils.loadImage(map.get("photo"), this.ivPortrait, ImageLoad.LoadType.URL, Cons.THUMBNAIL.T_300);

        sendMessage(tvNickName, map.get("nickname"), null, MessageHandler.WHAT_SET_TEXT);
        // The nickname fills two views: tvNickName and tvNickName1.
        sendMessage(tvNickName1, map.get("nickname"), null, MessageHandler.WHAT_SET_TEXT);

        // "0" shows the secret text, "2" the woman text, and any other value the literal 男.
        if (map.get("sex").equals("0")) {
            sendMessage(tvSex, this.getString(R.string.text_secret), null, MessageHandler.WHAT_SET_TEXT);
        } else if (map.get("sex").equals("2")) {
            sendMessage(tvSex, this.getString(R.string.text_woman), null, MessageHandler.WHAT_SET_TEXT);
        } else {
            sendMessage(tvSex, "男", null, MessageHandler.WHAT_SET_TEXT);
        }
        // An empty age is shown as "0".
        sendMessage(tvAge, Utils.isEmpty(map.get("age")) ? "0" : map.get("age"), null, MessageHandler.WHAT_SET_TEXT);
        sendMessage(tvSignature, map.get("signature"), null, MessageHandler.WHAT_SET_TEXT);
        sendMessage(tvCommunity, map.get("community_name"), null, MessageHandler.WHAT_SET_TEXT);

        // A nickname of "abc" gives "abc的主页"; an empty nickname leaves the label blank.
        sendMessage(tvHomePage, isEmpty(map.get("nickname")) ? "" : map.get("nickname") + "的主页", null, MessageHandler.WHAT_SET_TEXT);

    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.lin_signature:
                // Signature and edit screens are opened for a result so onActivityResult can
                // reload after a change; the QR code screen is opened without one.
                startFragmentForResult(new SignatureFrag(), SignatureFrag.REQUEST_CODE);
                break;
            case R.id.lin_qr_code:
                this.replaceFragment(new QRCodeFrag(), true);
                break;
            case R.id.lin_compile:
                startFragmentForResult(new CompileDataFrag(), CompileDataFrag.REQUEST_CODE);
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the result code is checked, so RESULT_OK from any child screen reloads the profile.
        if (resultCode == Activity.RESULT_OK) {
            //重新加载数据
            this.openUrl("https://api.estate.example/index.php/app/user/myinfo/index", new String[]{"sess_id"}, new String[]{this.getSessId()}, null, null, true, true);
        }
    }
}
