/*
 * Holds a user's school profile read from JSON. Fields start as empty strings, and optString keeps
 * them non-null because it returns an empty string for missing keys.
 */
package com.fenlezo.zhe800campus.models;

import android.text.TextUtils;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class UserCheckInfo implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String userSpreadCode = "";// 推广码

    public String userSchool = "";// 大学名

    public String userDepartment = "";// 院系名称

    public String userGrade = "";// 硕士、毕业、本科

    public String userEnterTime = "";// 入学年份

    public String userName = "";// 用户名

    public UserCheckInfo() {

    }

    public UserCheckInfo(JSONObject json) throws JSONException {
	userSpreadCode = json.optString("school_special_code");
	userSchool = json.optString("school_name");
	userDepartment = json.optString("department_name");
	userGrade = json.optString("education");
	userName = json.optString("name");
	// Only the first four characters of admission_date are kept; for example, a ten-character
	// value keeps characters 0 to 3. A non-empty value shorter than four characters throws
	// StringIndexOutOfBoundsException.
	if (!TextUtils.isEmpty(json.optString("admission_date"))) {
	    userEnterTime = json.optString("admission_date").substring(0, 4);
	}
    }
}
