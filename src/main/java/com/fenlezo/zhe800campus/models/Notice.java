/*
 * Holds a notice item's id, title, prices and URLs. Every key is required, and image_url is taken
 * from image_middle_android_url.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Notice implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String id, title, wap_url, image_url;
    public int price, list_price;

    public Notice() {

    }

    public Notice(JSONObject json) throws JSONException {
	id = json.getString("id");
	title = json.getString("title");
	// Prices are ints, so getInt throws if a value is missing or cannot be read as a number.
	price = json.getInt("price");
	list_price = json.getInt("list_price");
	wap_url = json.getString("wap_url");
	image_url = json.getString("image_middle_android_url");

    }
}
