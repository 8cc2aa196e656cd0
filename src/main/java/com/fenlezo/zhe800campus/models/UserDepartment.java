/*
 * Holds a department's id and name, read from the "id" and "name" keys of a JSON object; a missing
 * key leaves an empty string rather than null.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 用户院系
 */
public class UserDepartment implements Serializable {
	private static final long serialVersionUID = -3166225077376326722L;
	public String departmentId;
	public String departmentName;

	public UserDepartment() {

	}

	public UserDepartment(JSONObject object) throws JSONException {
		this.departmentId = object.optString("id");
		this.departmentName = object.optString("name");
	}
}
