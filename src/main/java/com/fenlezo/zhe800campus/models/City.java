/*
 * Holds one city as text fields, built from an id, an id and name, or a JSON object in which any
 * missing key becomes an empty string.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class City implements Serializable {
	private static final long serialVersionUID = -3166225077376326722L;

	public String id, name, pinyin, latitude, longitude;

	public City(String id) {
		this.id = id;
	}

	public City(String id, String name) {
		this.id = id;
		this.name = name;
	}

	/**
	 * Every key is optional, as in ReceiveAddress.
	 */
	public City(JSONObject json) throws JSONException {
		// optString does not throw for a missing key, so building a City from JSON only fails if
		// the object itself is unusable.
		id = json.optString("id");
		name = json.optString("name");
		pinyin = json.optString("pinyin");
		latitude = json.optString("latitude");
		longitude = json.optString("longitude");
	}
}
