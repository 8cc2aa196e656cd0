/*
 * Wraps the user JSON and reads it with opt accessors, so a missing field gives an empty string,
 * false or null instead of throwing; only the constructor throws, on text that isn't a JSON
 * object.
 */
package com.fenlezo.android.framework.base;

import com.fenlezo.android.framework.thirdpartner.ThirdPartner;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A user as the passport answers it (id, name, phone_number, active, partner{nickname}).
 */
public class BaseUser {
	private final JSONObject json;
	/**
	 * Starts true for every parsed user, changes only through setLogin and is not part of toJson.
	 */
	private boolean login = true;

	public BaseUser(String userJson) throws JSONException {
		json = new JSONObject(userJson);
	}

	public String getId() {
		return json.optString("id");
	}

	public String getName() {
		return json.optString("name");
	}

	public String getPhoneNumber() {
		// isNull is checked first so that a JSON null gives an empty string.
		return json.isNull("phone_number") ? "" : json.optString("phone_number");
	}

	public ThirdPartner getPartner() {
		JSONObject partner = json.optJSONObject("partner");
		return partner == null ? null : new ThirdPartner(partner.optString("nickname"));
	}

	public boolean isActive() {
		return json.optBoolean("active");
	}

	public void setActive(boolean active) {
		try {
			json.put("active", active);
		} catch (JSONException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * False once the server has said the session is gone.
	 */
	public boolean isLogin() {
		return login;
	}

	public void setLogin(boolean login) {
		this.login = login;
	}

	public String toJson() {
		return json.toString();
	}
}
