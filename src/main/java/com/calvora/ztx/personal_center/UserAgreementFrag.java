/*
 * Shows the membership agreement screen. The agreement layout is inflated and its one text view is
 * looked up. The top bar's left button pops this fragment off the back stack. When a request
 * completes, the text view is filled through the message handler rather than set directly.
 */
package com.calvora.ztx.personal_center;

import android.os.Bundle;
import android.widget.TextView;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.MessageHandler;
import com.ztx.mfqq.R;

import java.io.IOException;

/** 会员协议
 */
public class UserAgreementFrag extends BaseFragment {

     private TextView tvAgreement;

    /* (non-Javadoc)
     * @see com.calvora.ztx.common.BaseFragment#initEvent(android.os.Bundle)
     */
    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();
    }

    /* (non-Javadoc)
     * @see com.calvora.ztx.common.BaseFragment#initView()
     */
    @Override
    public void initView() {
        // Kept in a field so onConnComplete can target it; it stays null until initView runs.
        tvAgreement = (TextView) findViewById(R.id.tv_agreement);

    }

    /* (non-Javadoc)
     * @see com.calvora.ztx.common.BaseFragment#inflater()
     */
    @Override
    public int inflater() {
        return R.layout.lay_user_agreement;
    }

    /* (non-Javadoc)
     * @see com.calvora.ztx.common.BaseFragment#onConnError(java.lang.String, int)
     */
    @Override
    public void onConnError(String result, int which) {

    }

    /* (non-Javadoc)
     * @see com.calvora.ztx.common.BaseFragment#onConnComplete(java.lang.String, int)
     */
    @Override
    public void onConnComplete(String result, int which) throws IOException {
        sendMessage(tvAgreement, ",", null, MessageHandler.WHAT_SET_TEXT);
    }

    /* (non-Javadoc)
     * @see com.calvora.ztx.common.BaseFragment#onBackground(int)
     */
    @Override
    public void onBackground(int which) {

    }

    /* (non-Javadoc)
     * @see com.calvora.ztx.view.TopBar.onTopBarClickListener#onLeftClickListener()
     */
    @Override
    public void onLeftClickListener() {
        // Returns to the previous fragment instead of closing the hosting activity.
        popBackStack();
    }
}
