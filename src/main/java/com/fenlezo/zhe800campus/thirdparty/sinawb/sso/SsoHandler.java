/*
 * Starts Weibo authorisation from an activity and routes the result to one stored listener.
 * authorize keeps the listener and opens the auth screen for a result. The activity must then
 * forward its onActivityResult to authorizeCallBack, which ignores any other request code.
 */
package com.fenlezo.zhe800campus.thirdparty.sinawb.sso;

import android.app.Activity;
import android.content.Intent;

import com.fenlezo.android.framework.share.Weibo;
import com.fenlezo.zhe800campus.activities.WbAuthenticatedActivity;
import com.fenlezo.zhe800campus.thirdparty.sinawb.SLWeibo;
import com.fenlezo.zhe800campus.thirdparty.sinawb.WeiboAuthListener;

/**
 * 新浪微博单点登录。Stands in for the Weibo client's single sign-on, which no Weibo app here can
 * give: authorize() goes straight to the web authorisation of WbAuthenticatedActivity, whose answer
 * (access_token, expires_in) comes back through authorizeCallBack to the listener.
 */
public class SsoHandler {

	/**
	 * Request code sent by authorize and matched in authorizeCallBack.
	 */
	public static final int REQUEST_CODE_SSO_AUTH = 32973;

	private Activity mActivity;
	private WeiboAuthListener mAuthListener;

	public SsoHandler(Activity activity, SLWeibo weibo) {
		mActivity = activity;
	}

	public void authorize(WeiboAuthListener listener) {
		mAuthListener = listener;
		Intent intent = new Intent(mActivity, WbAuthenticatedActivity.class);
		intent.putExtra("weibo_extra", new Weibo(1));
		mActivity.startActivityForResult(intent, REQUEST_CODE_SSO_AUTH);
	}

	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CODE_SSO_AUTH || mAuthListener == null)
			return;
		// RESULT_OK with data passes the result extras on. Any other outcome, including RESULT_OK
		// without data, is reported as a cancel.
		if (resultCode == Activity.RESULT_OK && data != null)
			mAuthListener.onComplete(data.getExtras());
		else
			mAuthListener.onCancel();
	}
}
