/*
 * Singleton table holding at most one user row, with the user's JSON and an auto-login flag.
 * saveUser replaces any other user but keeps the flag of the same id, and the flag methods act on
 * whatever row is stored.
 */
package com.fenlezo.android.framework.store.beans;

import android.database.Cursor;

import com.fenlezo.android.framework.base.BaseUser;
import com.fenlezo.android.framework.store.Bean;

/**
 * The signed-in user (one row) and whether to sign him in again at start.
 */
public class UserTable extends Bean {
	private static final String TABLE_NAME = "user";

	private static class UserTableHolder {
		private static UserTable instance = new UserTable();
	}

	private UserTable() {
	}

	public static UserTable getInstance() {
		return UserTableHolder.instance;
	}

	@Override
	public void createTable() {
		db.execSql("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (id TEXT PRIMARY KEY, user_data TEXT, auto_login INTEGER)");
	}

	/**
	 * Stores the user in place of any other; the auto-login flag of the same user is kept.
	 */
	public synchronized boolean saveUser(BaseUser user) {
		// Removes every other user first, so the table holds at most this id afterwards.
		db.execSql("DELETE FROM " + TABLE_NAME + " WHERE id <> ?", user.getId());
		// Creates the row with auto-login off only when the id is new; an existing row keeps its
		// flag.
		db.execSql("INSERT OR IGNORE INTO " + TABLE_NAME + " (id, auto_login) VALUES (?, 0)", user.getId());
		// Only the result of this last step is returned; a failure in the first two is only
		// logged.
		return db.execSql("UPDATE " + TABLE_NAME + " SET user_data = ? WHERE id = ?", user.toJson(), user.getId());
	}

	public boolean updateAutoLogin(boolean autoLogin) {
		// Has no WHERE clause and acts on the stored row; with an empty table it changes nothing
		// and still returns true.
		return db.execSql("UPDATE " + TABLE_NAME + " SET auto_login = ?", autoLogin ? 1 : 0);
	}

	/**
	 * True when a user is stored with auto-login on.
	 */
	public boolean isAutoLogin() {
		Cursor cursor = db.getDb().rawQuery("SELECT auto_login FROM " + TABLE_NAME, null);
		try {
			// An empty table gives false.
			return cursor.moveToFirst() && cursor.getInt(0) == 1;
		} finally {
			cursor.close();
		}
	}
}
