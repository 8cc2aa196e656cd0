/*
 * Holds a school's id and name from the "id" and "name" keys of a JSON object; a missing key
 * yields an empty string, not an exception.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户学校
 */
public class UserSchool implements Serializable {
	private static final long serialVersionUID = -3166225077376326722L;
	public String schoolId;
	public String schoolName;

	public UserSchool() {

	}

	public UserSchool(JSONObject object) throws JSONException {
		this.schoolId = object.optString("id");
		this.schoolName = object.optString("name");
	}
}
