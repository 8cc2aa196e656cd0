/*
 * Holds the params map and Cookie header value that NetworkService.execute reads; setParams keeps
 * the caller's map itself, so later changes to it show in the request.
 */
package com.fenlezo.android.framework.net;

import java.util.Map;

/**
 * What a request carries besides its url: the params (query of a GET, form of a POST, multipart
 * when a value is a java.io.File) and the Cookie header.
 */
public class HttpRequester {
	private Map<String, Object> params;
	private String cookie;

	public Map<String, Object> getParams() {
		return params;
	}

	public void setParams(Map<String, Object> params) {
		this.params = params;
	}

	public String getCookie() {
		return cookie;
	}

	public void setCookie(String cookie) {
		this.cookie = cookie;
	}
}
