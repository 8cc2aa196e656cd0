/*
 * Holds one points entry (id, score, description, title, key) filled from a JSON object; every key
 * is read with a strict getter, so any missing key makes the constructor throw JSONException.
 */
package com.fenlezo.zhe800campus.models;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户积分实体类
 */
public class UserIntegral {
	private static final long serialVersionUID = -3166225077376326722L;
	public int id;
	public int score;
	public String description;
	public String title;
	public String key;

	public UserIntegral() {

	}

	public UserIntegral(JSONObject object) throws JSONException {
		this.id = object.getInt("id");
		this.score = object.getInt("score");
		this.description = object.getString("description");
		this.title = object.getString("title");
		this.key = object.getString("key");
	}
}
