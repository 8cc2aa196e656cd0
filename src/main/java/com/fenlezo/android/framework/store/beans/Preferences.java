/*
 * Singleton key/value table whose rows carry an expiry. Expired rows stay in the table but read as
 * missing, and saving a key overwrites its row.
 */
package com.fenlezo.android.framework.store.beans;

import android.database.Cursor;

import com.fenlezo.android.framework.store.Bean;

/**
 * Key/value settings of the framework; a value may carry an expiry time in epoch seconds.
 */
public class Preferences extends Bean {
	private static final String TABLE_NAME = "preferences";

	private static class PreferencesHolder {
		private static Preferences instance = new Preferences();
	}

	private Preferences() {
	}

	public static Preferences getInstance() {
		return PreferencesHolder.instance;
	}

	@Override
	public void createTable() {
		db.execSql("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (pkey TEXT PRIMARY KEY, pvalue TEXT, expires INTEGER)");
	}

	public boolean save(String key, String value) {
		// An expiry of 0 means the value never expires.
		return save(key, value, 0);
	}

	/**
	 * @param expiresAt epoch seconds after which the value is gone; 0 keeps it for ever
	 */
	public boolean save(String key, String value, long expiresAt) {
		// REPLACE overwrites both the value and the expiry of an existing key.
		return db.execSql("REPLACE INTO " + TABLE_NAME + " (pkey, pvalue, expires) VALUES (?,?,?)", key, value, expiresAt);
	}

	/**
	 * The value, or "" when the key is missing or expired.
	 */
	public String get(String key) {
		return getDefault(key, "");
	}

	public String getDefault(String key, String def) {
		String value = def;
		// pkey is the primary key, so at most one row comes back.
		Cursor cursor = db.getDb().rawQuery("SELECT pvalue, expires FROM " + TABLE_NAME + " WHERE pkey = ?", new String[]{key});
		try {
			if (cursor.moveToFirst()) {
				long expires = cursor.getLong(1);
				// Compared in epoch seconds; e.g. expires 1003600 still returns the value at
				// second 1003599 and returns def from 1003600 on. A NULL stored value also yields
				// def.
				if ((expires == 0 || expires > System.currentTimeMillis() / 1000) && !cursor.isNull(0)) {
					value = cursor.getString(0);
				}
			}
		} finally {
			cursor.close();
		}
		return value;
	}
}
