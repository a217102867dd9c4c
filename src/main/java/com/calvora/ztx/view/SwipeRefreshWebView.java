/*
 * Puts a WebView inside a swipe-to-refresh layout so that the refresh spinner follows page loading
 * progress. A pull reloads what is on screen: a page opened by URL is loaded again by URL, and
 * content opened with loadData is taken back out of its data URL and loaded again. Both kinds of
 * load are posted to the WebView's queue, and the back key moves through the WebView's history
 * before the host sees it.
 */
package com.calvora.ztx.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.calvora.ztx.util.Utils;
import com.ztx.mfqq.R;

public class SwipeRefreshWebView extends SwipeRefreshLayout implements SwipeRefreshLayout.OnRefreshListener, View.OnKeyListener {

  private WebView mWb;
  private final Context mContext;
  /**
   * Used only as the prefix that onRefresh matches to recognise content loaded through loadData.
   */
  private final String mimeType = "text/html";
  public static final String mimeType_Charset = "text/html;charset=UTF-8";

  public SwipeRefreshWebView(Context context) {
    super(context);
    mContext = context;
    init();
  }

  public SwipeRefreshWebView(Context context, AttributeSet attrs) {
    super(context, attrs);
    mContext = context;
    init();
  }

  private void init() {
    setOnRefreshListener(this);
    // The spinner cycles through these four colors.
    setColorSchemeResources(R.color.c_18b4ed, R.color.c_19aa6b, R.color.c_ff7800, R.color.c_f72828);
    mWb = new WebView(mContext);
    mWb.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    mWb.setOnKeyListener(this);
    // Every link opens inside this WebView instead of being handed to another app.
    mWb.setWebViewClient(new WebViewClient() {
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        view.loadUrl(url);
        return true;
      }
    });
    mWb.setWebChromeClient(new WebChromeClient() {
      @Override
      public void onProgressChanged(WebView view, int newProgress) {
        // Progress 100 stops the spinner; any lower value starts it if it is not already showing,
        // so loads started by links also show the spinner.
        if (newProgress == 100)
          setRefreshing(false);
        else if (!isRefreshing())
          setRefreshing(true);
        super.onProgressChanged(view, newProgress);
      }
    });
    WebSettings webSettings = mWb.getSettings();
    webSettings.setJavaScriptEnabled(true);// 支持js
    webSettings.setDefaultTextEncodingName("UTF-8");
    addView(mWb);
  }

  /**
   * load a url
   *
   * @param url url object, normalized by Utils.checkUrl
   */
  public void loadUrl(Object url) {
    natureLoadUrl(url);
  }

  /**
   * load html content
   *
   * @param data html content
   */
  public void loadData(Object data) {
    natureLoadData(data);
  }

  private void natureLoadUrl(final Object url) {
    mWb.post(new Runnable() {
      @Override
      public void run() {
        mWb.loadUrl(Utils.checkUrl(url));
      }
    });
  }

  private void natureLoadData(final Object data) {
    mWb.post(new Runnable() {
      @Override
      public void run() {
        // Empty data is passed to loadData as null; the MIME string carries the charset, so the
        // encoding argument is null.
        mWb.loadData(Utils.isEmpty(data) ? null : data.toString(), mimeType_Charset, null);
      }
    });
  }

  @Override
  public void onRefresh() {
    String currentUrl = mWb.getUrl();
    // Example: a current URL of "data:text/html;charset=UTF-8,<p>x</p>" matches the prefix and
    // reloads "<p>x</p>".
    if (!Utils.isEmpty(currentUrl)) {
      // Pages loaded through loadData report a data:text/html URL; the content after the first
      // comma is loaded again. With a null or empty URL nothing loads, so the spinner is stopped.
      if (currentUrl.startsWith("data:" + mimeType, 0)) {
        //内容加载 data:text/html,
        natureLoadData(currentUrl.substring(currentUrl.indexOf(",") + 1));
      } else {
        natureLoadUrl(currentUrl);
      }
    } else {
      setRefreshing(false);
    }
  }

  public WebView getWebView() {
    return mWb;
  }

  @Override
  public boolean onKey(View v, int keyCode, KeyEvent event) {
    // Only key-down is handled, so one press goes back one page. When there is no history the key
    // is not consumed and the host receives it.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN && mWb.canGoBack()) {
      mWb.goBack();
      return true;
    }
    return false;
  }
}
