/*
 * Stores one row per package in a table keyed by package_name, through the framework Bean's db
 * helper. save inserts or overwrites a row, getAllApplicationInfo reads every row into new
 * objects, and removeDataByPackageName deletes one row.
 */
package com.fenlezo.zhe800campus.beans;

import android.database.Cursor;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.models.MyApplicationInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * Apps a logged-in user started downloading from the recommendation list, one row per package,
 * kept until the download is rewarded.
 */
public class MyApplicationInfoTable extends Bean {
	private final static String TABLE_NAME = "my_application_info";

	private static class MyApplicationInfoTableHolder {
		private static MyApplicationInfoTable instance = new MyApplicationInfoTable();
	}

	private MyApplicationInfoTable() {
	}

	public static MyApplicationInfoTable getInstance() {
		return MyApplicationInfoTableHolder.instance;
	}

	@Override
	public void createTable() {
		// package_name is the primary key, which lets save's REPLACE overwrite the earlier row for
		// the same package instead of adding a second one.
		db.execSql("CREATE TABLE IF NOT EXISTS " + TABLE_NAME
				+ " (package_name TEXT PRIMARY KEY, name TEXT, version TEXT, user_id TEXT);");
	}

	public boolean save(String packageName, MyApplicationInfo info) {
		// The key comes from the packageName argument, not from info.packageName, so the row is
		// filed under whatever the caller passes.
		String sql = StringUtil.simpleFormat("replace into %s (package_name, name, version, user_id) values (?,?,?,?)", TABLE_NAME);
		return db.execSql(sql, packageName, info.name, info.version, info.userId);
	}

	public List<MyApplicationInfo> getAllApplicationInfo() {
		List<MyApplicationInfo> list = new ArrayList<MyApplicationInfo>();
		// Columns are selected by name, so the getString indexes 0 to 3 match this list and not
		// the table's declared order.
		Cursor c = db.getDb().rawQuery("SELECT package_name, name, version, user_id FROM " + TABLE_NAME, null);
		try {
			while (c.moveToNext()) {
				MyApplicationInfo info = new MyApplicationInfo();
				info.packageName = c.getString(0);
				info.name = c.getString(1);
				info.version = c.getString(2);
				info.userId = c.getString(3);
				list.add(info);
			}
		} finally {
			c.close();
		}
		return list;
	}

	/**
	 * Deleting a package that has no row affects nothing; the result is whatever db.execSql
	 * reports.
	 */
	public boolean removeDataByPackageName(String packageName) {
		String sql = StringUtil.simpleFormat("DELETE FROM %s WHERE package_name=?", TABLE_NAME);
		return db.execSql(sql, packageName);
	}
}
