/*
 * Builds an ordered list of name-value pairs; getParamList returns the live list, so later appends
 * and clear show up in it.
 */
package com.fenlezo.zhe800campus.config;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Request parameters in the order they are appended. A null value is kept as "", since
 * Tao800API.parseGetUrl encodes every value.
 */
public class ParamBuilder {
	private List<NameValuePair> params = new ArrayList<NameValuePair>();

	public void append(String key, String value) {
		// Duplicate keys are kept as separate pairs, in the order they were appended.
		params.add(new BasicNameValuePair(key, value == null ? "" : value));
	}

	public void append(String key, int value) {
		// An int is stored as its decimal text, so 20 becomes "20".
		append(key, String.valueOf(value));
	}

	public List<NameValuePair> getParamList() {
		return params;
	}

	public void clear() {
		params.clear();
	}
}
