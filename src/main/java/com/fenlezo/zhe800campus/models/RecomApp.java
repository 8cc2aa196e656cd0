/*
 * Holds one recommended app's listing from JSON. Every key is required, so a single missing key
 * throws JSONException. The appurl, iconurl and packagename keys feed downloadUrl, iconUrl and
 * packageName, and version and size are kept as strings.
 */
package com.fenlezo.zhe800campus.models;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class RecomApp implements Serializable {
    private static final long serialVersionUID = -3166225077376326722L;
    public String name, summary, description, vendor, downloadUrl, iconUrl,
	    version, size, packageName;

    public RecomApp(JSONObject json) throws JSONException {
	name = json.getString("name");
	summary = json.getString("summary");
	description = json.getString("description");
	vendor = json.getString("vendor");
	downloadUrl = json.getString("appurl");
	iconUrl = json.getString("iconurl");
	version = json.getString("version");
	size = json.getString("size");
	packageName = json.getString("packagename");
    }
}
