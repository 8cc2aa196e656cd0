/*
 * Keeps a tree of receive addresses (id, name, parentid, pinyin) in SQLite, seeded from a bundled
 * JSON asset. init opens the handle and counts rows; only on an empty table does it parse
 * data/receive_addr.txt from assets and bulk insert it inside one transaction. Lookups select
 * children by parentid, one row by id, or every row. Each lookup goes through paserReceiveAddress,
 * which reads columns by position in createTable's order. Methods first call initDatabase, which
 * caches the inherited handle in the field da.
 */
package com.fenlezo.zhe800campus.beans;

import android.content.res.AssetManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.models.ReceiveAddress;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ReceiveAddressTable extends Bean {
	private final static String TABLE_NAME = "receiveaddress";
	/**
	 * Column names; together with ID their order here matches the parser's indexes 0 to 3.
	 */
	public final static String NAME = "name";
	private final static String ID = "id";
	public final static String PARENTID = "parentid";
	public final static String PINYIN = "pinyin";

	/**
	 * 数据库使用对象
	 */
	private SQLiteDatabase da;

	private static class ReceiveAddressTableHolder {
		private static ReceiveAddressTable instance = new ReceiveAddressTable();
	}

	private ReceiveAddressTable() {
	}

	public static ReceiveAddressTable getInstance() {
		return ReceiveAddressTableHolder.instance;
	}

	@Override
	public void createTable() {
		StringBuilder buffer = new StringBuilder();
		buffer.append("CREATE TABLE IF NOT EXISTS ").append(TABLE_NAME).append(" (").append(ID).append(" TEXT, ").append(NAME).append(" TEXT, ")
				.append(PARENTID).append(" TEXT, ").append(PINYIN).append(" TEXT);");
		String createTable = buffer.toString();
		db.execSql(createTable);
	}

	/**
	 * initDatabase must run before getCount, which needs da. Seeding only when the count is 0
	 * keeps repeated init calls from adding duplicate rows, since the table has no key. A table
	 * holding any rows at all is left as it is.
	 */
	public void init() {
		initDatabase();
		int count = getCount();
		if (count == 0) {
			List<ReceiveAddress> list = parseReceiveAddressList();
			saveList(list);
		}
	}

	private List<ReceiveAddress> parseReceiveAddressList() {
		AssetManager am = Application.getInstance().getAssets();
		InputStream is;
		String json = null;
		try {
			is = am.open("data/receive_addr.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException e) {
			LogUtil.d("access file txt get wrong");
			e.printStackTrace();
		}
		return (List<ReceiveAddress>) ModelParser.parseAsJSONArray(json, 112);
	}

	/**
	 * Fills da from db.getDb() once; after that the same handle is reused for the singleton's
	 * lifetime.
	 */
	private void initDatabase() {
		if (da == null) {
			da = db.getDb();
		}
	}

	public void saveList(List<ReceiveAddress> receiveAddressList) {
		initDatabase();
		try {
			// One transaction covers the whole list: any failed insert rolls back all rows and the
			// exception reaches the caller.
			da.beginTransaction();
			StringBuilder buffer = new StringBuilder();
			buffer.append("INSERT INTO ").append(TABLE_NAME).append(" (").append(ID).append(", ").append(NAME).append(", ").append(PARENTID).append(", ")
					.append(PINYIN).append(") values (?, ?, ?, ?)");
			String insertSql = buffer.toString();
			for (ReceiveAddress receiveAddress : receiveAddressList) {
				da.execSQL(insertSql, new Object[] { receiveAddress.id, receiveAddress.name, receiveAddress.parentid, receiveAddress.pinyin });
			}
			da.setTransactionSuccessful();
		} finally {
			da.endTransaction();
		}
	}

	// /////////////////////////////根据父id获取下级地址列表
	public List<ReceiveAddress> getReceiveAddressByParentId(String parentId) {
		List<ReceiveAddress> receiveAddress = null;
		// Returns null for an empty parentId, but an empty list when the id has no children. The
		// query goes through db.getDb(), not da.
		if (!TextUtils.isEmpty(parentId)) {
			initDatabase();
			StringBuilder buffer = new StringBuilder();
			buffer.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(PARENTID).append("=?");
			String sql = buffer.toString();
			Cursor c = db.getDb().rawQuery(sql, new String[] { parentId });
			receiveAddress = paserReceiveAddress(c);
		}
		return receiveAddress;
	}
	/////////////////////////////////////获取所有省份列表
	public List<ReceiveAddress> getAllProvinces() {
		// Provinces are the rows whose parentid is "1".
		return getReceiveAddressByParentId("1");
	}

	////////////////////////////////获取地址名字列表
	public List<String> getAdressNameList(List<ReceiveAddress> receiveAddressList) {
		// Returns null, not an empty list, when Tao800Util.isEmpty reports the input empty. Names
		// keep the input order, and null names are kept too.
		if (Tao800Util.isEmpty(receiveAddressList)) {
			return null;
		}
		List<String> mAdressNameList = new ArrayList<String>();
		int size = receiveAddressList.size();
		for (int i = 0; i < size; i++) {
			ReceiveAddress adress = receiveAddressList.get(i);
			mAdressNameList.add(adress.name);
		}
		return mAdressNameList;
	}
	
	//////////////////////////////////////////根据id获取单个地址
	public ReceiveAddress getReceiveAddressById(String id) {
		ReceiveAddress receiveAddress = null;
		if (!TextUtils.isEmpty(id)) {
			initDatabase();
			StringBuilder buffer = new StringBuilder();
			buffer.append("SELECT * FROM ").append(TABLE_NAME).append(" WHERE ").append(ID).append("=?");
			String sql = buffer.toString();
			Cursor c = db.getDb().rawQuery(sql, new String[] { id });
			List<ReceiveAddress> temp = paserReceiveAddress(c);
			// temp is never null, because the parser returns an empty list when there are no rows.
			receiveAddress = temp.isEmpty() ? null : temp.get(0);
		}
		return receiveAddress;
	}

	public List<ReceiveAddress> getAllReceiveAddress() {
		initDatabase();
		List<ReceiveAddress> list = Collections.emptyList();
		// With no handle the method returns the immutable empty list.
		if (da != null) {
			Cursor c = da.query(TABLE_NAME, null, null, null, null, null, null);
			list = paserReceiveAddress(c);
		}
		return list;
	}

	// 数据库中取数据并生成地址列表
	private List<ReceiveAddress> paserReceiveAddress(Cursor c) {
		// The shared empty list is immutable; callers must not add to it.
		List<ReceiveAddress> list = Collections.emptyList();//Collections.emptyList()是产生一个空的List
		if (c != null && c.moveToFirst()) {
			list = new ArrayList<ReceiveAddress>(c.getCount());
			try {
				do {
					ReceiveAddress receiveAddress = new ReceiveAddress();
					receiveAddress.id = c.getString(0);
					receiveAddress.name = c.getString(1);
					receiveAddress.parentid = c.getString(2);
					receiveAddress.pinyin = c.getString(3);
					list.add(receiveAddress);
				} while (c.moveToNext());
			} finally {
				// The cursor is closed on every path, even if a row read throws.
				c.close();
			}
		} else {
			if (c != null) {
				c.close();
			}
		}
		return list;
	}

	public boolean cleanTable() {
		initDatabase();
		StringBuilder buffer = new StringBuilder();
		buffer.append("DELETE FROM ").append(TABLE_NAME);
		String sql = buffer.toString();
		// Once the table is emptied, the next init call sees a count of 0 and reseeds from the
		// asset.
		return db.execSql(sql);
	}

	private int getCount() {
		int count = 0;
		initDatabase();
		if (da != null) {
			StringBuilder buffer = new StringBuilder();
			// count(1) always yields exactly one row, so moveToFirst succeeds; with da null the
			// method returns 0.
			buffer.append("SELECT count(1) FROM ").append(TABLE_NAME);
			String sql = buffer.toString();
			Cursor c = da.rawQuery(sql, null);
			c.moveToFirst();
			count = c.getInt(0);
			c.close();
		}
		return count;
	}
}
