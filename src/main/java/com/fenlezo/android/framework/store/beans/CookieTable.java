/*
 * Singleton table of name/value cookies per domain, keyed on (domain, name). saveCookie parses one
 * Set-Cookie header, and getCookieByDomain rebuilds a Cookie header from the stored rows.
 */
package com.fenlezo.android.framework.store.beans;

import android.database.Cursor;

import com.fenlezo.android.framework.store.Bean;

/**
 * Cookies received from the servers, kept per domain.
 */
public class CookieTable extends Bean {
	private static final String TABLE_NAME = "cookie";

	private static class CookieTableHolder {
		/**
		 * Created on the first getInstance(), which opens the default database and makes the table
		 * through Bean.
		 */
		private static CookieTable instance = new CookieTable();
	}

	private CookieTable() {
	}

	public static CookieTable getInstance() {
		return CookieTableHolder.instance;
	}

	@Override
	public void createTable() {
		db.execSql("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (domain TEXT, name TEXT, value TEXT, PRIMARY KEY (domain, name))");
	}

	/**
	 * Keeps the cookie of a Set-Cookie header ("name=value; Path=/...") under the domain.
	 */
	public boolean saveCookie(String domain, String setCookie) {
		// Attributes after the first ';', such as Path or Expires, are dropped, so stored cookies
		// carry no expiry; e.g. "sid=ab=c; Path=/" stores name sid and value ab=c.
		String pair = setCookie.split(";", 2)[0];
		int eq = pair.indexOf('=');
		// A pair with no '=' or with an empty name is rejected without touching the table.
		if (eq <= 0) {
			return false;
		}
		// REPLACE overwrites any earlier value of the same name on that domain.
		return db.execSql("REPLACE INTO " + TABLE_NAME + " (domain, name, value) VALUES (?,?,?)", domain,
				pair.substring(0, eq).trim(), pair.substring(eq + 1).trim());
	}

	public boolean removeByDomain(String domain) {
		return db.execSql("DELETE FROM " + TABLE_NAME + " WHERE domain = ?", domain);
	}

	/**
	 * The Cookie header value for the domain ("a=1; b=2"), "" when none is kept.
	 */
	public String getCookieByDomain(String domain) {
		StringBuilder sb = new StringBuilder();
		// Matches the domain exactly; rows stored under a parent domain are not included.
		Cursor cursor = db.getDb().rawQuery("SELECT name, value FROM " + TABLE_NAME + " WHERE domain = ?", new String[]{domain});
		try {
			while (cursor.moveToNext()) {
				if (sb.length() > 0) {
					sb.append("; ");
				}
				sb.append(cursor.getString(0)).append('=').append(cursor.getString(1));
			}
		} finally {
			cursor.close();
		}
		return sb.toString();
	}
}
