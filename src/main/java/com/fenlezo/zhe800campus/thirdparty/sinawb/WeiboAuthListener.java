/*
 * Receives the outcome of a Weibo authorisation: completion with result values, a page error, a
 * cancel, or an API exception.
 */
package com.fenlezo.zhe800campus.thirdparty.sinawb;

import android.os.Bundle;

/**
 * 新浪微博授权回调；onComplete 的 values 带 access_token 和 expires_in（秒）
 */
public interface WeiboAuthListener {

	void onComplete(Bundle values);

	void onError(WeiboDialogError e);

	void onCancel();

	void onWeiboException(WeiboException e);
}
