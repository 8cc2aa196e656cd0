/*
 * Caches Deal objects in the SQLite table deal_sell, one row per dealId primary key. Each row
 * holds begin_time as the save time and the object Java-serialized and Base64-encoded. save writes
 * with REPLACE, so re-saving an id overwrites its row. paserDeal reads column 2 back into Deal
 * objects for every query method. Reads and deletes are synchronized on the singleton, except
 * getCount and removeAll. Unlike SellGroupTable.getAllDeal, decode errors from getAllDeal here
 * propagate to the caller.
 */
package com.fenlezo.zhe800campus.beans;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.models.Deal;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SellTipTable extends Bean {
	public final static String TABLE_NAME = "deal_sell";
	private final static String ID = "dealId";
	private final static String DEAL_SAVE_TIME = "deal_save_time";
	private final static String DEAL_DATA = "deal_data";

	@Override
	public void createTable() {
		StringBuilder buffer = new StringBuilder();
		// The dealId primary key lets the "replace into" in save overwrite an existing row for the
		// same id.
		buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (").append(ID).append(" TEXT PRIMARY KEY, ").append(DEAL_SAVE_TIME)
				.append(" TEXT, ").append(DEAL_DATA).append(" TEXT);");
		String createTable = buffer.toString();
		db.execSql(createTable);
	}

	private static class SellTipTableHolder {
		private static SellTipTable instance = new SellTipTable();
	}

	private SellTipTable() {
	}

	public static SellTipTable getInstance() {
		return SellTipTableHolder.instance;
	}

	/**
	 * Returns false after logging when serialization or the write fails, for example when the Deal
	 * is not Serializable.
	 */
	public boolean save(Deal deal) {
		boolean done = false;
		try {
			// 序列化
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			oos.writeObject(deal);
			oos.flush();
			// Closing the object stream before toByteArray flushes its buffered bytes into bao.
			oos.close();
			bao.close();
			String dealStream = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
			String sql = StringUtil.simpleFormat("replace into %s (dealId, deal_save_time, deal_data) values (?,?,?)", TABLE_NAME);
			// deal.begin_time goes into deal_save_time, and that is the value the time-based query
			// and delete compare against.
			done = db.execSql(sql, deal.id, deal.begin_time, dealStream);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return done;
	}

	/**
	 * An empty table yields the immutable empty list; a row that fails to decode throws out of
	 * this method.
	 */
	public synchronized List<Deal> getAllDeal() throws Exception {
		StringBuilder buffer = new StringBuilder();
		buffer.append("SELECT * FROM ").append(TABLE_NAME);
		String sql = buffer.toString();
		Cursor c = db.getDb().rawQuery(sql, null);
		return paserDeal(c);
	}

	public synchronized Deal getDealById(String id) throws Exception {
		StringBuilder buffer = new StringBuilder();
		buffer.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(ID).append("=?");
		String sql = buffer.toString();
		Cursor c = db.getDb().rawQuery(sql, new String[] { id });
		List<Deal> list = paserDeal(c);
		// Returns null when no row has this id.
		if (Tao800Util.isEmpty(list)) {
			return null;
		}
		return list.get(0);
	}

	/**
	 * 根据时间戳取deal集合
	 * 
	 * @param saveTime
	 *            时间戳
	 * @return
	 * @throws Exception
	 */
	public synchronized List<Deal> getDealListByTime(String saveTime) throws Exception {
		List<Deal> list = null;
		// An empty saveTime returns null, not an empty list.
		if (TextUtils.isEmpty(saveTime)) {
			list = null;
		} else {
			StringBuilder buffer = new StringBuilder();
			buffer.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(DEAL_SAVE_TIME).append("=").append("?");
			String sql = buffer.toString();
			Cursor c = db.getDb().rawQuery(sql, new String[] { saveTime });
			list = paserDeal(c);
		}
		return list;
	}

	// 解析deal的具体步骤
	private List<Deal> paserDeal(Cursor c) throws Exception {
		List<Deal> list = Collections.emptyList();
		if (c != null && c.moveToFirst()) {
			list = new ArrayList<Deal>(c.getCount());
			try {
				do {
					// Only deal_data at index 2 is decoded, using Base64.DEFAULT to match save;
					// the other columns are not read back.
					String dealStream = c.getString(2);
					ByteArrayInputStream bain = new ByteArrayInputStream(Base64.decode(dealStream, Base64.DEFAULT));
					ObjectInputStream ois = new ObjectInputStream(bain);
					Object object = ois.readObject();
					bain.close();
					ois.close();
					list.add((Deal) object);
				} while (c.moveToNext());
			} finally {
				// The cursor is closed on every path, including a failed readObject.
				c.close();
			}
		} else {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public synchronized boolean removeByTime(String saveTime) {
		String sql = StringUtil.simpleFormat("DELETE FROM %s WHERE deal_save_time=?", TABLE_NAME);
		return db.execSql(sql, saveTime);
	}

	public synchronized boolean removeById(String dealId) {

		String sql = StringUtil.simpleFormat("DELETE FROM %s WHERE dealId=?", TABLE_NAME);
		return db.execSql(sql, dealId);
	}

	public int getCount() {
		String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
		// COUNT(*) always yields one row, so the count is 0 for an empty table rather than an
		// error.
		Cursor c = db.getDb().rawQuery(sql, null);
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}

	public boolean removeAll() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("DELETE FROM ").append(TABLE_NAME);
		String sql = buffer.toString();
		return db.execSql(sql);
	}
}
