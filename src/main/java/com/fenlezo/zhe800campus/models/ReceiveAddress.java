/*
 * Holds one address entry of id, name, parentid and pinyin. All keys are read with optString, so
 * missing ones become empty strings rather than causing a failure.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ReceiveAddress implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String id, name, parentid, pinyin;

    public ReceiveAddress() {

    }

    public ReceiveAddress(JSONObject json) throws JSONException {
	id = json.optString("id");
	name = json.optString("name");
	parentid = json.optString("parentid");
	pinyin = json.optString("pinyin");

    }
}
