/*
 * Reads and writes single values in the application's default preferences, looked up afresh on
 * each call.
 */
package com.fenlezo.zhe800campus.utils;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.fenlezo.android.framework.Application;

/**
 * The app's own settings, in its default SharedPreferences. A missing key reads as "" or -1.
 */
public class PreferencesUtils {

	private static SharedPreferences getPreferences() {
		return PreferenceManager.getDefaultSharedPreferences(Application.getInstance());
	}

	public static String getString(String key) {
		// A missing key gives "", so callers cannot tell it apart from a stored empty string.
		return getPreferences().getString(key, "");
	}

	public static void putString(String key, String value) {
		// commit saves to disk before returning, so calls made on the main thread wait for the
		// write.
		getPreferences().edit().putString(key, value).commit();
	}

	public static int getInteger(String key) {
		return getPreferences().getInt(key, -1);
	}

	public static void putInteger(String key, int value) {
		getPreferences().edit().putInt(key, value).commit();
	}
}
