/*
 * Checked exception for Weibo API failures, with no extra fields.
 */
package com.fenlezo.zhe800campus.thirdparty.sinawb;

/**
 * 新浪微博接口异常
 */
public class WeiboException extends Exception {

	private static final long serialVersionUID = 1L;
}
