/*
 * Serializable so that it can travel in the "weibo_extra" intent extra between the share and
 * authentication screens; token is filled in after authentication.
 */
package com.fenlezo.android.framework.share;

import java.io.Serializable;

/**
 * A share account: its provider type (1 Sina, 2 Tencent, 3 Kaixin, 4 Renren, 7 Taobao, 8 QQ space,
 * 9 QQ, 10 Sina login) and, once authenticated, its token. The token is kept in Preferences under
 * "weibo_token_prefix" + type with its expiry.
 */
public class Weibo implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final String TOKEN_PREFIX = "weibo_token_prefix";

	/**
	 * type also forms the Preferences key, e.g. type 2 gives "weibo_token_prefix2".
	 */
	public int type;
	public String token;

	public Weibo(int type) {
		this.type = type;
	}

	/**
	 * The provider's API host for this type.
	 */
	String getHost() {
		// Types 1 and 10 share one host; any type not listed, such as 7 or 9, falls to the default
		// host.
		switch (type) {
		case 1:
		case 10:
			return "api.weibo.example";
		case 2:
			return "open.t.qq.example";
		case 3:
			return "api.kaixin.example";
		case 4:
			return "api.renren.example";
		case 8:
			return "graph.qzone.example";
		default:
			return "api.share.example";
		}
	}
}
