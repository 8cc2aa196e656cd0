/*
 * Holds one deal built from a JSON object: text fields, two URLs, three image sizes under a nested
 * "image_url" object, and an int oos value. Every key, nested ones included, is read with a strict
 * getter, so any missing key makes the constructor throw JSONException and no partial object is
 * returned.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 值得买实体类
 */
public class ZhiDeal implements Serializable {
	private static final long serialVersionUID = -3166225077376326722L;
	public String id;
	public String title;
	public String price;
	public String priceTips;
	public String description;
	public String expire_time;
	public String begin_time;

	public String wap_url;
	public String deal_url;
	public String image_url_small;
	public String image_url_big;
	public String image_url_normal;

	public int oos;

	public ZhiDeal(JSONObject object) throws JSONException {
		this.id = object.getString("id");
		this.title = object.getString("title");
		// price is stored as a string exactly as read, so no numeric parsing happens here.
		this.price = object.getString("price");
		this.priceTips = object.getString("priceTips");
		this.description = object.getString("description");
		this.expire_time = object.getString("expire_time");
		this.begin_time = object.getString("begin_time");
		this.wap_url = object.getString("wap_url");
		this.deal_url = object.getString("deal_url");
		JSONObject object_img = object.getJSONObject("image_url");
		this.image_url_small = object_img.getString("small");
		this.image_url_big = object_img.getString("big");
		this.image_url_normal = object_img.getString("normal");
		this.oos = object.getInt("oos");
	}
}
