/*
 * Caches the current user's school record, a UserCheckInfo, in SQLite as a Java-serialized,
 * Base64-encoded text row. Each row is stamped with the save time in milliseconds. save empties
 * the table before inserting, so saves made through it leave at most one row. getUserCheckInfo
 * deserializes all rows through paserUserCheckInfo and returns the first record, or null when the
 * table is empty. Deserialization errors propagate to the caller.
 */
package com.fenlezo.zhe800campus.beans;

import android.database.Cursor;
import android.util.Base64;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.models.UserCheckInfo;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UserSchoolInfoTable extends Bean {
	public static final String TABLE_NAME = "user_school_info";
	private static final String USER_SCHOOL_SAVE_TIME = "user_school_save_time";
	private static final String USER_SCHOOL_DATA = "user_school_data";

	private UserSchoolInfoTable() {

	}

	/**
	 * 静态内部类实现单例
	 */
	private static class UserSchoolInfoTableHolder {
		private static UserSchoolInfoTable instance = new UserSchoolInfoTable();
	}

	public static UserSchoolInfoTable getInstance() {
		return UserSchoolInfoTableHolder.instance;
	}

	@Override
	public void createTable() {
		// No key column is declared, so uniqueness rests on the clearing step in save, not on the
		// schema.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + USER_SCHOOL_SAVE_TIME + " TEXT, " + USER_SCHOOL_DATA + " TEXT);";
		db.execSql(sql);
	}

	/**
	 * 保存用户学校信息
	 * 
	 * @param userCheckInfo
	 * @return true or false
	 */
	public boolean save(UserCheckInfo userCheckInfo) {
		boolean isSaved = false;
		// Removal runs before serialization, so a record that cannot be serialized leaves the
		// table empty and save returns false.
		if (getCount() != 0) {
			removeAll();
		}
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			// UserCheckInfo and its fields must be Serializable or writeObject throws, which is
			// logged and turns into a false result.
			oos.writeObject(userCheckInfo);
			oos.flush();
			oos.close();
			bao.close();
			String infoStream = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
			String sql = StringUtil.simpleFormat("replace into %s (" + USER_SCHOOL_SAVE_TIME + ", " + USER_SCHOOL_DATA + ") values (?,?)",
					TABLE_NAME);
			// The stamp is System.currentTimeMillis as a decimal string. It is written here, and
			// nothing in this class reads it.
			isSaved = db.execSql(sql, String.valueOf(System.currentTimeMillis()), infoStream);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return isSaved;
	}

	/**
	 * 
	 * 获取用户学校信息
	 * 
	 * @return
	 * @throws Exception
	 */
	public synchronized UserCheckInfo getUserCheckInfo() throws Exception {
		UserCheckInfo userCheckInfo = null;
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor cursor = db.getDb().rawQuery(sql, null);
		List<UserCheckInfo> userCheckInfoList = paserUserCheckInfo(cursor);
		// The parser returns an empty list, never null, for no rows, so this check is what turns
		// an empty table into a null result.
		if (!Tao800Util.isEmpty(userCheckInfoList)) {
			userCheckInfo = userCheckInfoList.get(0);
		}
		return userCheckInfo;
	}

	/**
	 * Every row must hold a Base64 serialized UserCheckInfo. Returns an empty list for no rows and
	 * closes the cursor on every path.
	 */
	private List<UserCheckInfo> paserUserCheckInfo(Cursor cursor) throws Exception {
		List<UserCheckInfo> result = Collections.emptyList();
		if (null != cursor && cursor.moveToFirst()) {
			// Capacity comes from the row count, normally one.
			List<UserCheckInfo> userCheckInfoList = new ArrayList<UserCheckInfo>(cursor.getCount());
			try {
				do {
					String infoStr = cursor.getString(cursor.getColumnIndex(USER_SCHOOL_DATA));
					ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(infoStr, Base64.DEFAULT));
					ObjectInputStream is = new ObjectInputStream(bis);
					Object object = is.readObject();
					bis.close();
					is.close();
					userCheckInfoList.add((UserCheckInfo) object);
				} while (cursor.moveToNext());
			} finally {
				cursor.close();
			}
			return userCheckInfoList;
		}

		if (cursor != null) {
			cursor.close();
		}

		return result;
	}

	/**
	 * 记录数量
	 * 
	 * @return
	 */
	public int getCount() {
		int count = 0;
		String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
		Cursor cursor = db.getDb().rawQuery(sql, null);
		// COUNT(*) always yields one row, so moveToFirst is safe and an empty table reads 0.
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 删除所有记录
	 * 
	 * @return
	 */
	public boolean removeAll() {
		// No WHERE clause, so every stored record is dropped, including rows not written through
		// save.
		String sql = "DELETE FROM " + TABLE_NAME;
		return db.execSql(sql);
	}
}
