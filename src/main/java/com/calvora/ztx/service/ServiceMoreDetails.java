/*
 * Shows one extra service page: reads the s_url and s_name arguments set by ServiceMore, puts the
 * name in the top bar and loads the url in the inherited webView; back steps through page history
 * before leaving.
 */
package com.calvora.ztx.service;

import android.os.Bundle;

import java.util.Map;

/**
 * 更多服务详情
 * 
 */
public class ServiceMoreDetails extends CommunityNotifyDetailFrag {

	@Override
	protected void initEvent(Bundle savedInstanceState) {
		setTopBarListener();
		Map<String, Object> argument = getArgument(new String[]{"s_url", "s_name"});
		//标题
		setTopBarTitle(argument.get("s_name").toString());
		//内容
		webView.loadUrl(argument.get("s_url"));
	}
	
	@Override
	public void onLeftClickListener() {
		if (webView.getWebView().canGoBack()) {
			webView.getWebView().goBack();
		} else {
			popBackStack();
		}
	}

}
