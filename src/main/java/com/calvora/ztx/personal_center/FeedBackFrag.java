/*
 * Collects free-text feedback and posts it to the feedback endpoint with type "0". The top bar's
 * right button starts disabled, and afterTextChanged enables it only while the text contains a
 * non-blank character. A completed post shows a toast, hides the keyboard and closes the screen.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.EditText;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.InputHelper;
import com.calvora.ztx.util.MessageHandler;
import com.calvora.ztx.view.TopBar;
import com.ztx.mfqq.R;

import java.io.IOException;

/**
 * 意见反馈界面
 */
public class FeedBackFrag extends BaseFragment implements TextWatcher {

    private TopBar topBar;
    private EditText etFeedback;


    @Override
    protected void initEvent(Bundle savedInstanceState) {
        topBar.setOnTopBarClickListener(this);
        topBar.setTextColor(getResources().getColorStateList(R.color.bg_selector_state_white_to_a8dcf6));
        // Stays disabled until afterTextChanged sees text that is not blank.
        topBar.setRightTextEnable(false);
        etFeedback.addTextChangedListener(this);
    }

    @Override
    public void initView() {
        topBar = (TopBar) findViewById(R.id.topbar);
        etFeedback = (EditText) findViewById(R.id.et_feedback);
    }

    @Override
    public int inflater() {
        return R.layout.lay_feedback;
    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        sendMessage(null, getString(R.string.text_feedback_submit_success), null, MessageHandler.WHAT_TOAST);
        // The keyboard is hidden before popping so it does not stay open over the previous screen.
        // The back button does the same.
        InputHelper.hideInput(etFeedback);
        popBackStack();
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        InputHelper.hideInput(etFeedback);
        popBackStack();
    }

    @Override
    public void onRightClickListener() {
        // The text is sent as typed, without trimming, even though the enable check trims it.
        openUrl("https://api.community.example/index.php/app/user/aboutus/feedback", new String[]{"sess_id", "type", "content"},
                new String[]{getSessId(), "0", etFeedback.getText().toString()},
                null, null, true, true);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Whitespace-only input such as three spaces keeps the button disabled. A single visible
        // character enables it, and deleting it disables the button again.
        if (s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()))
            topBar.setRightTextEnable(true);
        else
            topBar.setRightTextEnable(false);
    }
}
