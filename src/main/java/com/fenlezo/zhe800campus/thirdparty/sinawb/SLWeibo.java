/*
 * Keeps one shared app key and redirect URL. Every getInstance call overwrites both on the single
 * instance, so the last caller's values win.
 */
package com.fenlezo.zhe800campus.thirdparty.sinawb;

/**
 * 新浪微博应用信息：app key 和授权回调地址
 */
public class SLWeibo {

	private static SLWeibo mInstance;

	public String appKey;
	public String redirectUrl;

	public static synchronized SLWeibo getInstance(String appKey, String redirectUrl) {
		if (mInstance == null)
			mInstance = new SLWeibo();
		mInstance.appKey = appKey;
		mInstance.redirectUrl = redirectUrl;
		return mInstance;
	}
}
