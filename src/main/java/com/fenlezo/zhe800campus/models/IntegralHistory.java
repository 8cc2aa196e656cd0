/*
 * Holds one history entry of description, score and time. The time comes from create_time, and
 * missing keys give an empty string or 0.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class IntegralHistory implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String description, historyTime;

    public int score;

    public IntegralHistory(JSONObject json) throws JSONException {
	description = json.optString("description");
	score = json.optInt("score");
	historyTime = json.optString("create_time");
    }
}
