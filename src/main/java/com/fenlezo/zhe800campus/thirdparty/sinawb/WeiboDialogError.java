/*
 * Throwable raised when the authorisation page fails; it carries no extra data.
 */
package com.fenlezo.zhe800campus.thirdparty.sinawb;

/**
 * 授权页面出错
 */
public class WeiboDialogError extends Throwable {

	private static final long serialVersionUID = 1L;
}
