/*
 * Parses start info from JSON, or wraps a bare image URL. Unlike Banner, it is not Serializable.
 */
package com.fenlezo.zhe800campus.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Startinfo {
	public String id, title, wapUrl, value, detail, imgLittleUrl, defaultImage,
			imgMiddleUrl, imgLargestUrl, updateTime;
	public int type, showModel;

	public Startinfo() {
		
	}
	
	public Startinfo(String imgUrl) {
		imgLargestUrl = imgUrl;
	}
	
	/**
	 * id, type, wap_url, value, detail, update_time and the middle and largest image URLs are
	 * required and throw JSONException when missing. title, the little image URL, default_image
	 * and show_model are optional.
	 */
	public Startinfo(JSONObject json) throws JSONException {
		id = json.getString("id");
		title = json.optString("title");
		type = json.getInt("type");
		wapUrl = json.getString("wap_url");
		value = json.getString("value");
		detail = json.getString("detail");
		imgLittleUrl = json.optString("image_little_android_url");
		imgMiddleUrl = json.getString("image_middle_android_url");
		imgLargestUrl = json.getString("image_largest_android_url");
		defaultImage = json.optString("default_image");
		showModel = json.optInt("show_model");
		updateTime = json.getString("update_time");
	}
}
