/*
 * Edits the user's signature. The top bar's right action uploads the text, and the left action
 * hides the keyboard and closes the page. A successful upload shows a toast, hides the keyboard
 * and reports RESULT_OK under REQUEST_CODE to the fragment that opened this one.
 */
package com.calvora.ztx.personal_center;

import android.app.Activity;
import android.os.Bundle;
import android.widget.EditText;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;

/**
 * 用户签名
 */
public class SignatureFrag extends BaseFragment {

    /**
     * Code the caller compares in its result callback; it is sent back through setResult after a
     * successful upload.
     */
    public static final int REQUEST_CODE = 13;

    private EditText etSignature;


    @Override
    protected void initEvent(Bundle savedInstanceState) {
        // Wires the top bar so that onLeftClickListener and onRightClickListener receive its
        // clicks.
        setTopBarListener();
    }

    @Override
    public void initView() {
        etSignature = (EditText) findViewById(R.id.et_signature);
    }

    @Override
    public int inflater() {
        return R.layout.lay_signature;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        sendMessage(null, getString(R.string.text_publish_success), null, MessageHandler.WHAT_TOAST);
        // The keyboard is hidden and the result reported, but this method does not pop the page
        // itself.
        InputHelper.hideInput(etSignature);
        setResult(REQUEST_CODE, Activity.RESULT_OK, null);
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        InputHelper.hideInput(etSignature);
        popBackStack();
    }

    @Override
    public void onRightClickListener() {
        // Empty text is rejected with a toast and no request is sent; otherwise the text is
        // uploaded as typed.
        if (isEmpty(etSignature.getText()))
            sendMessage(null, getString(R.string.text_please_improvedInfo), null, MessageHandler.WHAT_TOAST);
        else
            openUrl("https://api.mall.example/index.php/app/user/myinfo/upSignature",
                    new String[]{"sess_id", "signature"},
                    new String[]{getSessId(), etSignature.getText().toString()},
                    null, null, true, true);
    }
}
