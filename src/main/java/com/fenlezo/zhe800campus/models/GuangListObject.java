/*
 * Holds one tag entry read from JSON, or a minimal entry made from just a tag id and name.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class GuangListObject implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;
    public int text_layout, display_order, hot_level;

    public String url_name, page_title, tag_name, tag_id, tag_image, seo_name,
	    page_desc, page_keywords;

    public Boolean is_sale;

    public GuangListObject() {

    }

    /**
     * Sets only tag_id and tag_name; is_sale stays null.
     */
    public GuangListObject(String id, String tagName) {
	tag_id = id;
	tag_name = tagName;
    }

    /**
     * Every key is optional, so missing strings become empty and missing numbers become 0.
     * tag_image is read from android_tag_image.
     */
    public GuangListObject(JSONObject json) throws JSONException {
	text_layout = json.optInt("text_layout");
	url_name = json.optString("url_name");
	page_title = json.optString("page_title");
	tag_name = json.optString("tag_name");
	tag_id = json.optString("tag_id");
	display_order = json.optInt("display_order");
	tag_image = json.optString("android_tag_image");
	seo_name = json.optString("seo_name");
	page_desc = json.optString("page_desc");
	hot_level = json.optInt("hot_level");
	page_keywords = json.optString("page_keywords");
	// optBoolean returns a primitive that is then boxed. As a result, is_sale is never null after
	// this constructor and is false when the key is absent.
	is_sale = json.optBoolean("is_sale");

    }
}
