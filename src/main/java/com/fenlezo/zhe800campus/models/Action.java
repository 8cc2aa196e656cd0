/*
 * Maps one status JSON object onto public fields. Every key is read with a get method, so a
 * missing or non-numeric value throws JSONException and no Action is built.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Action implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public int status;

    public String date;

    public String wap_url;
    public int activity_num;

    public Action() {
    }

    public Action(JSONObject json) throws JSONException {
        status = json.getInt("status");
        date = json.getString("date");
        wap_url = json.getString("wapurl");
        activity_num = json.getInt("activitynum");
    }
}
