/*
 * Parses a JSON string whose objects array becomes a list of GuangListObject.
 */
package com.fenlezo.zhe800campus.models;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GuangList {

    public ArrayList<GuangListObject> objects;

    /**
     * Leaves objects null.
     */
    public GuangList() {

    }

    /**
     * The list is created before parsing, so it is never null here. On a JSONException the list
     * keeps the entries added so far, and the error is only printed.
     */
    public GuangList(String content) {
	objects = new ArrayList<GuangListObject>();
	JSONObject jsonObject;
	try {
	    jsonObject = new JSONObject(content);
	    JSONArray jsonArray = jsonObject.getJSONArray("objects");
	    int size = jsonArray.length();
	    for (int i = 0; i < size; i++) {
	        objects.add(new GuangListObject(jsonArray.getJSONObject(i)));
	    }
	} catch (JSONException e) {
	    e.printStackTrace();
	}
    }
}
