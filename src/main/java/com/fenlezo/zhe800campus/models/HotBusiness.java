/*
 * Holds a business's id, name and image URL. These come either from JSON, where all three keys are
 * required, or are given directly to the second constructor.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 首页热招商家MODEL
 */
public class HotBusiness implements Serializable {
	private static final long serialVersionUID = -3166225077376326722L;
	public String id, name, imgUrl;

	public HotBusiness(JSONObject json) throws JSONException {
		id = json.getString("id");
		name = json.getString("name");
		imgUrl = json.getString("imgUrl");
	}
	
	public HotBusiness(String id, String businessName, String imgUrl) {
		this.id = id;
		this.name = businessName;
		this.imgUrl = imgUrl;
	}
}
