/*
 * Parses one banner entry from JSON into public fields, or wraps a bare image URL.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Banner implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;
    public String id, title, wapUrl, value, detail, imgLittleUrl,
	    imgMiddleUrl, imgLargestUrl, reMark;
    public int type, status, showModel;
    
    public Banner() {
    	
    }
    
    /**
     * Only imgLargestUrl is set; every other field keeps its default of null or 0.
     */
    public Banner(String imgUrl) {
    	imgLargestUrl = imgUrl;
    }

    /**
     * id, banner_type, wap_url, value, detail and the middle and largest image URLs are required
     * and throw JSONException when absent. The other keys fall back to an empty string or 0.
     */
    public Banner(JSONObject json) throws JSONException {
	id = json.getString("id");
	title = json.optString("title");
	type = json.getInt("banner_type");
	status = json.optInt("status");
	wapUrl = json.getString("wap_url");
	value = json.getString("value");
	detail = json.getString("detail");
	imgLittleUrl = json.optString("image_little_android_url");
	imgMiddleUrl = json.getString("image_middle_android_url");
	imgLargestUrl = json.getString("image_largest_android_url");
	showModel = json.optInt("show_model");
	reMark = json.optString("ext");
    }
}
