/*
 * Opens a web page whose title and URL come from the starting Intent and loads it through
 * BaseWebViewActivity. initExtra has to run before the title bar is built and before reLoad, since
 * both use the fields it fills. finish opens the main tabs first when the page came from a push id
 * or from the splash screen.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseWebViewActivity;

public class CommonWebViewActivity extends BaseWebViewActivity {
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setView(R.layout.layer_common_webview);
    mWebView = (WebView) findViewById(R.id.common_webview);
    mPBar = (ProgressBar) findViewById(R.id.progress_bar);
    initExtra();
    setTitleBar(R.drawable.ic_global_back, mTitle, -1);
    registerListener();
    reLoad(mCurrentUrl);
  }

  private void initExtra() {
    Intent intent = getIntent();
    mTitle = intent.getStringExtra("webview_title");
    mCurrentUrl = intent.getStringExtra("webview_url");
    isFromSplash = intent.getBooleanExtra("from_splash", false);
  }

  @Deprecated
  private void filterToNative() {
    // When the URL contains "type=tonative", the WebViewClient is cleared.
    if (!TextUtils.isEmpty(mCurrentUrl) && mCurrentUrl.contains("type=tonative")) {
      mWebView.setWebViewClient(null);
    }
  }

  private void registerListener() {

  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  /**
   * 标题条响应点击事件
   * 
   * @param index
   */
  @Override
  protected void handleTitleBarEvent(int index) {
    switch (index) {
      case 3:
        finish();
        break;
    }
  }

  @Override
  public void finish() {
    // Either a push id or the splash flag sends the user to the main tabs instead of only closing.
    if (!TextUtils.isEmpty(mPushId) || isFromSplash) {
      MainTabActivity.invoke(this);
    }
    super.finish();
  }

  /**
   * This overload takes the title before the URL and leaves from_splash unset, which reads as
   * false in initExtra.
   */
  public static void invoke(Activity context, String title, String url) {
    Intent intent = new Intent(context, CommonWebViewActivity.class);
    intent.putExtra("webview_url", url);
    intent.putExtra("webview_title", title);
    context.startActivity(intent);
  }

  /**
   * 启动网页
   * 
   * @param context
   * @param url
   * @param title
   * @param isFromSplash
   */

  public static void invoke(Activity context, String url, String title, boolean isFromSplash) {
    // The argument order here is URL, title and splash flag, unlike the two-argument overload
    // above.
    Intent intent = new Intent(context, CommonWebViewActivity.class);
    intent.putExtra("webview_url", url);
    intent.putExtra("from_splash", isFromSplash);
    intent.putExtra("webview_title", title);
    context.startActivity(intent);
  }
}
