/*
 * Reports whether Weibo is authorised by checking that a stored token preference is non-empty.
 */
package com.fenlezo.zhe800campus.thirdparty.sinawb.utils;

import com.fenlezo.android.framework.store.beans.Preferences;

public class SinaUtil {

	/**
	 * 是否已授权新浪微博：是否存有未过期的 token（SsoHandler 或授权页面保存）
	 */
	public static boolean isDelegation() {
		return Preferences.getInstance().get("weibo_token_prefix1").length() > 0;
	}
}
