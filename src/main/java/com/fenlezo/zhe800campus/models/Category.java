/*
 * Holds a category's id, display name and URL name, built either from explicit values or from a
 * JSON object.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Category implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;

    public String name, id, urlName;

    public Category(String nameVal, String idVal, String urlNameVal) {
	name = nameVal;
	id = idVal;
	urlName = urlNameVal;

    }

    public Category() {

    }

    /**
     * All three keys are required, and the name is read from category_name.
     */
    public Category(JSONObject json) throws JSONException {
	id = json.getString("id");
	name = json.getString("category_name");
	urlName = json.getString("url_name");
    }
}
