/*
 * Loads the authorize url into the subclass's WebView and checks every navigation for the redirect
 * url. checkRedirect takes the answer from the fragment, or from the query when there is no
 * fragment. It either reports failure or stores the token with an absolute expiry and returns it
 * to the caller.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.fenlezo.android.framework.store.beans.Preferences;

/**
 * OAuth (implicit grant) for the Weibo in the "weibo_extra" extra: the provider's authorize page
 * runs in mWebView (set by the subclass in initView); the token in the redirect's fragment is kept
 * in Preferences and the activity finishes with RESULT_OK.
 */
public abstract class WeiboAuthenticatedActivity extends Activity {

	public static final String CLIENT_ID = "YOUR_SHARE_APP_KEY";
	public static final String REDIRECT_URI = "http://www.shop.example";

	protected WebView mWebView;
	protected Weibo mWeibo;

	public abstract void initView();

	public abstract void onAuthenticationFailure(String info);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The extra must be present: getAuthorizeUrl reads mWeibo.getHost() and checkRedirect
		// reads its type.
		mWeibo = (Weibo) getIntent().getSerializableExtra("weibo_extra");
		// initView must assign mWebView before the client is attached below.
		initView();
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true keeps the WebView from loading the redirect page.
				return checkRedirect(url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				// A redirect that starts loading without passing through shouldOverrideUrlLoading
				// is caught here and stopped.
				if (checkRedirect(url))
					view.stopLoading();
				else
					super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				// Any load error is passed to the subclass as failure; the activity stays open.
				onAuthenticationFailure(description);
			}
		});
		mWebView.loadUrl(getAuthorizeUrl());
	}

	private String getAuthorizeUrl() {
		String path = "/oauth2/authorize?client_id=" + CLIENT_ID + "&redirect_uri=" + Uri.encode(REDIRECT_URI)
				+ "&response_type=token";
		// the WebView bypasses the network layer, so it follows the api.host setting here
		String apiHost = System.getProperty("api.host");
		if (apiHost != null && apiHost.length() > 0)
			return apiHost + path;
		return "https://" + mWeibo.getHost() + path;
	}

	/**
	 * True when url is the redirect (handled here).
	 */
	private boolean checkRedirect(String url) {
		// isFinishing() keeps a second callback for the same redirect from storing and finishing
		// twice.
		if (url == null || !url.startsWith(REDIRECT_URI) || isFinishing())
			return false;
		int mark = url.indexOf('#');
		if (mark < 0)
			mark = url.indexOf('?');
		// Putting the fragment after a dummy "?" lets Uri parse it as a query; e.g.
		// ...#access_token=abc&expires_in=3600 yields token abc and 3600.
		Uri answer = Uri.parse("http://answer/?" + (mark < 0 ? "" : url.substring(mark + 1)));
		String token = answer.getQueryParameter("access_token");
		if (token == null || token.length() == 0) {
			String error = answer.getQueryParameter("error_description");
			// error_description is preferred over error; both may be null.
			onAuthenticationFailure(error != null ? error : answer.getQueryParameter("error"));
			return true;
		}
		long expiresIn = 0;
		try {
			// A missing or non-numeric expires_in makes parseLong throw, and one day is used
			// instead.
			expiresIn = Long.parseLong(answer.getQueryParameter("expires_in"));
		} catch (NumberFormatException e) {
			expiresIn = 86400;
		}
		// Stored as absolute epoch seconds, which Preferences compares with the clock; e.g. 3600
		// received at second 1000000 keeps the token until 1003600.
		Preferences.getInstance().save(Weibo.TOKEN_PREFIX + mWeibo.type, token,
				System.currentTimeMillis() / 1000 + expiresIn);
		mWeibo.token = token;
		Intent data = new Intent();
		data.putExtra("weibo_extra", mWeibo);
		data.putExtra("access_token", token);
		data.putExtra("expires_in", String.valueOf(expiresIn));
		// The result reaches WeiboShareActivity.onActivityResult when that screen started this one
		// with request code 0.
		setResult(RESULT_OK, data);
		finish();
		return true;
	}
}
