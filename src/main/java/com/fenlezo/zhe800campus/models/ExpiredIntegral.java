/*
 * Holds one record of description, times, income and score. Every key is read with an opt method,
 * so missing values become empty strings or 0 instead of making parsing fail.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ExpiredIntegral implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String description, begin_time, expire_time, end_time;

    public int income, score;

    public ExpiredIntegral(JSONObject json) throws JSONException {
	description = json.optString("description");
	begin_time = json.optString("begin_time");
	expire_time = json.optString("expire_time");
	end_time = json.optString("end_time");
	income = json.optInt("income");
	score = json.optInt("score");
    }
}
