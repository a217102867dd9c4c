/*
 * Shows one community notice. The notice id from the arguments and the session id are posted to
 * request the detail. The content field of the JSON reply is loaded into a swipe-refresh web view.
 * The top bar's back button walks back through web history before leaving the fragment.
 */
package com.calvora.ztx.service;

import android.os.Bundle;

import com.calvora.ztx.common.BaseFragment;
import com.calvora.ztx.util.JsonFormat;
import com.calvora.ztx.view.SwipeRefreshWebView;
import com.calvora.ztx.view.TopBar;
import com.ztx.mfqq.R;

import java.io.IOException;
import java.util.Map;

public class CommunityNotifyDetailFrag extends BaseFragment implements TopBar.onTopBarClickListener {

    protected SwipeRefreshWebView webView;

    @Override
    protected void initEvent(Bundle savedInstanceState) {
        setTopBarListener();

        Map<String,Object> args = getArgument(new String[]{"i_noticeid"});
        openUrl("https://api.community.example/index.php/app/service/notify/notifydetail",new String[]{"noticeid","sess_id"},new String[]{args.get("i_noticeid").toString(),getSessId()},null,null,true,true);
    }

    @Override
    public void initView() {

        webView = (SwipeRefreshWebView) findViewById(R.id.web_view);
    }

    @Override
    public int inflater() {
        return R.layout.lay_communitynotify_detail;
    }

    @Override
    public void onConnError(String result, int which) {

    }

    @Override
    public void onConnComplete(String result, int which) throws IOException {
        Map<String,Object> data = JsonFormat.formatJson(result,new String[]{"content","title","notice_time","is_emergency","effective_time"});
        // The reply's content is handed to the web view as page data rather than as a URL.
        webView.loadData(data.get("content"));
    }

    @Override
    public void onBackground(int which) {

    }

    @Override
    public void onLeftClickListener() {
        // Pages opened from links inside the notice are undone first; the fragment pops only when
        // no web history is left.
        if(webView.getWebView().canGoBack()){
            webView.getWebView().goBack();
        }else{
            popBackStack();
        }
    }
}
