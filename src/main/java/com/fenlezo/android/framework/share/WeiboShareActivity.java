/*
 * Loads the stored token for the account type on create; when there is none or it has expired, the
 * subclass starts authentication. share builds form params from a Message and posts them
 * asynchronously through the shared NetworkService. The callback runs on the main thread and
 * treats only status 200 as success.
 */
package com.fenlezo.android.framework.share;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.net.HttpRequester;
import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.beans.Preferences;

import java.util.HashMap;
import java.util.Map;

/**
 * Posts a Message to the share account in the "weibo_extra" extra. On start check() takes the kept
 * token, or asks the subclass to authenticate() when there is none; an authentication screen started
 * with request code 0 comes back to check(), or closes this one when it did not succeed.
 */
public abstract class WeiboShareActivity extends Activity {

	protected Weibo mWeibo;

	public abstract void initView();

	public abstract void authenticate();

	public abstract void onPostSuccess(String info);

	public abstract void onPostFailure(String info);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// As on the authentication screen, the extra must be set, or check() fails on mWeibo.
		mWeibo = (Weibo) getIntent().getSerializableExtra("weibo_extra");
		initView();
		check();
	}

	protected void check() {
		String token = Preferences.getInstance().get(Weibo.TOKEN_PREFIX + mWeibo.type);
		// Preferences.get returns "" for a missing or expired key, so an expired token leads to
		// authenticate() just as a missing one does.
		if (token.length() == 0)
			authenticate();
		else
			mWeibo.token = token;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request code 0 is handled, so authenticate() must use it for the result to come
		// back here; a canceled or failed authentication closes this screen.
		if (requestCode == 0) {
			if (resultCode == RESULT_OK)
				check();
			else
				finish();
		}
	}

	/**
	 * POST https://provider/share/add; the answer comes to onPostSuccess or onPostFailure.
	 */
	protected void share(Message message) {
		Map<String, Object> params = new HashMap<String, Object>();
		// An empty token is still sent when none was loaded; the post is not skipped.
		params.put("access_token", mWeibo.token == null ? "" : mWeibo.token);
		// status is put even when comment is null; NetworkService then sends it as an empty value.
		params.put("status", message.comment);
		put(params, "url", message.url);
		put(params, "pic", message.imageUrl);
		put(params, "title", message.title);
		put(params, "summary", message.summary);
		put(params, "site", message.site);
		put(params, "fromurl", message.fromurl);
		// nswb is always sent, as 0 when unset.
		params.put("nswb", String.valueOf(message.nswb));
		HttpRequester requester = new HttpRequester();
		requester.setParams(params);
		ServiceManager.getNetworkService().post("https://" + mWeibo.getHost() + "/share/add",
				new NetworkService.ICallback() {
					@Override
					public void onResponse(int httpStatus, String body) {
						// Any status other than 200, including 0 for no answer, counts as failure;
						// the body is not read.
						if (httpStatus == 200)
							onPostSuccess("分享成功");
						else
							onPostFailure("分享失败");
					}
				}, requester);
	}

	/**
	 * Leaves an optional field out entirely instead of sending it empty.
	 */
	private static void put(Map<String, Object> params, String key, String value) {
		if (value != null)
			params.put(key, value);
	}
}
