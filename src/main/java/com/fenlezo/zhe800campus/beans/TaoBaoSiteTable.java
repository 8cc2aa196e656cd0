/*
 * Caches a single Site object in SQLite as a Java-serialized, Base64-encoded text row next to a
 * caller-supplied time string. save clears any existing rows through getCount and removeAll before
 * inserting, so through save the table holds at most one row. getTaoBaoSite reads all rows through
 * paserSite and returns the first Site or null.
 */
package com.fenlezo.zhe800campus.beans;

import android.database.Cursor;
import android.util.Base64;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.models.Site;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class TaoBaoSiteTable extends Bean {
	public static final String TABLE_NAME = "taobao_site";
	private static final String SITE_SAVE_TIME = "site_save_time";
	private static final String SITE_DATA = "site_data";

	private TaoBaoSiteTable() {

	}

	/**
	 * 静态内部类实现单例
	 */
	private static class TaoBaoSiteTableHolder {
		private static TaoBaoSiteTable instance = new TaoBaoSiteTable();
	}

	public static TaoBaoSiteTable getInstance() {
		return TaoBaoSiteTableHolder.instance;
	}

	@Override
	public void createTable() {
		// With no primary key, the replace into in save acts as a plain insert; keeping one row
		// depends on save clearing the table first.
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + SITE_SAVE_TIME + " TEXT, " + SITE_DATA + " TEXT);";
		db.execSql(sql);
	}

	/**
	 * 保存site
	 * 
	 * @param systemTime
	 * @param taoBaoSite
	 * @return true or false
	 */
	public boolean save(String systemTime, Site taoBaoSite) {
		boolean isSaved = false;
		// The old row is deleted before serialization is tried, so a Site that fails to serialize
		// leaves the table empty and save returns false.
		if (getCount() != 0) {
			removeAll();
		}
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			oos.writeObject(taoBaoSite);
			oos.flush();
			oos.close();
			bao.close();
			String siteStream = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
			String sql = StringUtil.simpleFormat("replace into %s (" + SITE_SAVE_TIME + ", " + SITE_DATA + ") values (?,?)", TABLE_NAME);
			// systemTime is stored exactly as passed; nothing in this class reads it back.
			isSaved = db.execSql(sql, systemTime, siteStream);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return isSaved;
	}

	/**
	 * 
	 * 获取site
	 * 
	 * @return
	 * @throws Exception
	 */
	public synchronized Site getTaoBaoSite() throws Exception {
		Site site = null;
		String sql = "SELECT * FROM " + TABLE_NAME;
		Cursor cursor = db.getDb().rawQuery(sql, null);
		List<Site> siteList = paserSite(cursor);
		// paserSite never returns null, only an empty list, so this guards the no-row case before
		// taking index 0.
		if (!Tao800Util.isEmpty(siteList)) {
			site = siteList.get(0);
		}
		return site;
	}

	/**
	 * Returns an empty list when there are no rows. The cursor is closed on every path.
	 */
	private List<Site> paserSite(Cursor cursor) throws Exception {
		List<Site> result = Collections.emptyList();
		if (null != cursor && cursor.moveToFirst()) {
			// The list is sized from the row count, which is one after a normal save.
			List<Site> tbSites = new ArrayList<Site>(cursor.getCount());
			try {
				do {
					String siteStr = cursor.getString(cursor.getColumnIndex(SITE_DATA));
					ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(siteStr, Base64.DEFAULT));
					ObjectInputStream is = new ObjectInputStream(bis);
					Object object = is.readObject();
					bis.close();
					is.close();
					tbSites.add((Site) object);
				} while (cursor.moveToNext());
			} finally {
				cursor.close();
			}
			return tbSites;
		}

		if (cursor != null) {
			cursor.close();
		}

		return result;
	}

	/**
	 * site数量
	 * 
	 * @return
	 */
	public int getCount() {
		int count = 0;
		String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
		Cursor cursor = db.getDb().rawQuery(sql, null);
		// COUNT(*) always returns one row, so an empty table gives 0 and save skips removeAll.
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	/**
	 * 删除所有site
	 * 
	 * @return
	 */
	public boolean removeAll() {
		String sql = "DELETE FROM " + TABLE_NAME;
		return db.execSql(sql);
	}
}
