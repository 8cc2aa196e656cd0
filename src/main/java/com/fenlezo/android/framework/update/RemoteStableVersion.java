/*
 * Parses the version answer's JSON into a Partner; a missing version_code or version object throws
 * JSONException, while the other fields fall back to an empty string or false.
 */
package com.fenlezo.android.framework.update;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The version answer's "version" object.
 */
public class RemoteStableVersion {

	public static class Partner {
		public int versionCode;
		public String versionName;
		public String description;
		public boolean mustUpdate;
		public String downloadUrl;
	}

	public static Partner parse(String body) throws JSONException {
		JSONObject version = new JSONObject(body).getJSONObject("version");
		Partner partner = new Partner();
		partner.versionCode = version.getInt("version_code");
		partner.versionName = version.optString("version_name");
		partner.description = version.optString("description");
		partner.mustUpdate = version.optBoolean("must_update");
		partner.downloadUrl = version.optString("download_url");
		return partner;
	}
}
