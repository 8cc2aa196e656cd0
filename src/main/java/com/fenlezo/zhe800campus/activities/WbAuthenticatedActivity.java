/*
 * Runs the web-based OAuth login for a share account whose type is read from the inherited mWeibo
 * field, inside the inherited mWebView. initView builds the screen: it wires a progress bar to
 * page loading, clears every stored cookie so the login page starts without an earlier session,
 * and sets a title chosen by account type. The left title button reloads the page and the right
 * one closes the screen. Callers start it for a result with request code 0, so the outcome comes
 * back to the caller's onActivityResult.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenlezo.android.framework.share.Weibo;
import com.fenlezo.android.framework.share.WeiboAuthenticatedActivity;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.utils.Tao800Util;

public class WbAuthenticatedActivity extends WeiboAuthenticatedActivity implements View.OnClickListener {

	private ProgressBar mPBar;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setTheme must run before super.onCreate so the overlay theme is in place before any
		// content view is inflated; low-memory devices get the variant without animation.
		if(Tao800Util.isThresholdMemory()){
			setTheme(R.style.ContentOverlayNoAnimation);
		}else{
			setTheme(R.style.ContentOverlay);
		}
		super.onCreate(savedInstanceState);
	}

	@Override
	public void initView() {
		setContentView(R.layout.layer_auth);
		
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);
		mWebView = (WebView)findViewById(R.id.web_oauth);
		mWebView.setVerticalScrollBarEnabled(false);
		mWebView.setHorizontalScrollBarEnabled(false);
		mWebView.getSettings().setJavaScriptEnabled(true);	
		mWebView.setWebChromeClient(new OAuthWebChromeClient());
		
		// Removing all cookies forces a fresh login instead of reusing a remembered account; a
		// failure here is only logged and the view setup continues.
		try{
			CookieSyncManager.createInstance(this);
			CookieManager cookieManager = CookieManager.getInstance();
			cookieManager.removeAllCookie();
		}catch(Exception e){
			LogUtil.e(e);
		}
		
		((TextView)findViewById(R.id.tv_title_name)).setText(getShareTitle());
		
		registerListener();
	}
	
	/**
	 * Binding types get the "绑定" prefix plus the platform name, login types 7, 9 and 10 replace it
	 * with the platform name plus "登录", and any other type gives an empty title.
	 */
	private String getShareTitle(){
		String title="绑定";
		switch (mWeibo.type) {
		case 1:
			title+=getString(R.string.app_name_sina);
			break;
		case 3:
			title+=getString(R.string.app_name_kaixin);
			break;
		case 8:
			title+=getString(R.string.app_name_qqspace);
			break;
		case 2:
			title+=getString(R.string.app_name_tencent);
			break;
		case 4:
			title+=getString(R.string.app_name_renren);
			break;
		case 7:
			title=getString(R.string.app_name_taobao)+"登录";
			break;
		case 9:
			title=getString(R.string.app_name_qq)+"登录";
			break;
		case 10:
			title=getString(R.string.app_name_sina_weibo)+"登录";
			break;
		default:
			title="";
			break;
		}
		
		return title;
	}

	private void registerListener() {
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.title_right_tv).setOnClickListener(this);
	}

	/**
	 * The failure text from the base class is shown as a toast and the screen stays open, so the
	 * user can retry.
	 */
	@Override
	public void onAuthenticationFailure(String info) {
		Tao800Util.showToast(this,info);
	}

	@Override
	public void onClick(View v) {
		// The left button reloads the login page instead of going back; only the right button
		// closes the screen.
		if(v.getId() ==R.id.iv_left)
			mWebView.reload();
		else if(v.getId()==R.id.title_right_tv){
			finish();
		}
	}
	
	class OAuthWebChromeClient extends WebChromeClient {

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is made visible on every progress step and hidden only when progress reaches
			// 100, so each new load shows it again.
			mPBar.setVisibility(View.VISIBLE);
			mPBar.setProgress(newProgress);
			if(100 == newProgress){
				mPBar.setVisibility(View.GONE);
			}
		}

	}

	@Override
	public void finish() {
		super.finish();
	}

	/**
	 * Uses the same "weibo_extra" key that WbShareActivity.authenticate uses when it starts this
	 * screen directly.
	 */
	public static void invoke(Activity context, Weibo weibo) {
		Intent intent = new Intent(context, WbAuthenticatedActivity.class);		
		intent.putExtra("weibo_extra", weibo);
		context.startActivityForResult(intent, 0);
	}

}
