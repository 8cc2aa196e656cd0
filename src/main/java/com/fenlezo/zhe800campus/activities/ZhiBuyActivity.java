/*
 * Shows a fixed mobile page in a web view with back, forward and refresh buttons, relying on
 * fields and hooks from BaseWebViewActivity. onCreate assigns the inherited views, registers the
 * clicks and loads the start URL. The setWebViewBack override swaps each arrow icon between normal
 * and grey by whether the page history can move that way. The title bar's back event and the
 * device back key both leave the screen.
 */
package com.fenlezo.zhe800campus.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.abstracts.BaseWebViewActivity;

/**
 * 值得买
 */
public class ZhiBuyActivity extends BaseWebViewActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setView(R.layout.layer_zhi_buy);
		setTitleBar(R.drawable.ic_global_back, "值得买", -1);

		// These inherited fields must be set before registerListener and reLoad, which use them.
		mForward = (ImageView) findViewById(R.id.forward);
		mBackward = (ImageView) findViewById(R.id.backward);
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mWebView = (WebView) findViewById(R.id.zhi_webview);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);		
		mCurrentUrl ="http://zhi.shop.example/touch/zhi?style=b&vt=4";

		registerListener();

		reLoad(mCurrentUrl);

	}

	private void registerListener() {
		mForward.setOnClickListener(this);
		mBackward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.backward:
			// Back and forward move only when history allows; any other clicked view goes to the
			// base class.
			if (mWebView.canGoBack()) mWebView.goBack();
			break;
		case R.id.forward:
			if (mWebView.canGoForward()) mWebView.goForward();
			break;
		case R.id.refresh:
			mWebView.reload();
			break;
		default:
			super.onClick(v);
		}
	}
	
	@Override
	protected void setWebViewBack() {
		super.setWebViewBack();
		// After the base class update, each arrow is drawn grey when its history direction is
		// empty.
		if(mWebView.canGoForward())
			mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward));
		else
			mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward_gray));
		
		if(mWebView.canGoBack())
			mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward));
		else
			mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward_gray));
	}

	@Override
	protected void handleTitleBarEvent(int event) {
		// 3: title bar back action
		if (event == 3)
			finish();
	}

	public static void invoke(Activity activity) {
		Intent intent =	new Intent(activity, ZhiBuyActivity.class);
		activity.startActivity(intent);
	}
	
	@Override
	public void onBackPressed() {
		// History is cleared before the inherited back handling runs, so the key leaves the screen
		// instead of stepping back through pages.
		mWebView.clearHistory();
		super.onBackPressed();
	}

}
