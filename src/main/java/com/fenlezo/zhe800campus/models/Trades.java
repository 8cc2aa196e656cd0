/*
 * Parses one trade record from JSON, flattening its nested topics and image_url objects into
 * public fields.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Trades implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String id, deal, title, discount, create_time, url, create_url,
	    score, trade_id;

    public String image_url_small, image_url_big, image_url_normal;

    public int read_status, list_price, price;

    public boolean has_posted;

    /**
     * Top-level keys are optional and default to empty strings or 0.
     */
    public Trades(JSONObject json) throws JSONException {
	id = json.optString("id");
	deal = json.optString("deal");
	title = json.optString("title");
	list_price = json.optInt("list_price");
	discount = json.optString("discount");
	read_status = json.optInt("read_status");
	title = json.optString("title");
	price = json.optInt("price");
	trade_id = json.optString("trade_id");
	score = json.optString("score");
	create_time = json.optString("create_time");

	// topics is required: getJSONObject throws JSONException when it is missing, and the trade is
	// not built.
	JSONObject obj_topics = json.getJSONObject("topics");
	has_posted = obj_topics.optBoolean("has_posted");
	url = obj_topics.optString("url");
	create_url = obj_topics.optString("create_url");

	// image_url is required in the same way, while each of its small, big and normal URLs is
	// optional.
	JSONObject object_img = json.getJSONObject("image_url");

	image_url_small = object_img.optString("small");
	image_url_big = object_img.optString("big");
	image_url_normal = object_img.optString("normal");
    }
}
