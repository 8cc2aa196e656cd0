/*
 * Singleton store for the city table. init opens the database and fills an empty table from the
 * bundled asset in one transaction, and the read methods build fresh City lists from cursors.
 * Everything goes through the raw handle cached by initDatabase, so init or a read method must run
 * before getCount or saveList. Rows are always read in rowid order, which keeps the insert order
 * of the asset.
 */
package com.fenlezo.zhe800campus.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.models.City;
import com.fenlezo.zhe800campus.parser.ModelParser;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * City table seeded once from data/city.txt. The asset lists the 4 hot cities first, then all
 * cities by pinyin, which is the row order CitySelectActivity and CityAdapter expect.
 */
public class CityTable extends Bean {
	private final static String TABLE_NAME = "city";
	private final static String ID = "id";
	private final static String NAME = "name";
	private final static String PINYIN = "pinyin";
	private final static String LATITUDE = "latitude";
	private final static String LONGITUDE = "longitude";

	/**
	 * Raw database handle, taken lazily from the framework's db by initDatabase.
	 */
	private SQLiteDatabase da;

	private static class CityTableHolder {
		/**
		 * The instance is created on the first getInstance call, and class initialisation makes
		 * that happen only once.
		 */
		private static CityTable instance = new CityTable();
	}

	private CityTable() {
	}

	public static CityTable getInstance() {
		return CityTableHolder.instance;
	}

	@Override
	public void createTable() {
		String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " TEXT, " + NAME + " TEXT, " + PINYIN + " TEXT, "
				+ LATITUDE + " TEXT, " + LONGITUDE + " TEXT);";
		db.execSql(sql);
	}

	public void init() {
		initDatabase();
		// Seeding happens only while the table is empty, so a second init or a later launch does
		// not duplicate rows.
		if (getCount() == 0) {
			saveList(parseCityList());
		}
	}

	private List<City> parseCityList() {
		String json = null;
		try {
			InputStream is = Application.getInstance().getAssets().open("data/city.txt");
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();
			json = new String(buffer, "UTF-8");
		} catch (IOException e) {
			LogUtil.d("access file txt get wrong");
			e.printStackTrace();
		}
		return (List<City>) ModelParser.parseAsJSONArray(json, 110);
	}

	private void initDatabase() {
		if (da == null) {
			da = db.getDb();
		}
	}

	private void saveList(List<City> cities) {
		try {
			// All inserts share one transaction: if any insert throws, none are kept and the table
			// stays empty, so the next init tries again.
			da.beginTransaction();
			String sql = "INSERT INTO " + TABLE_NAME + " (" + ID + ", " + NAME + ", " + PINYIN + ", " + LATITUDE + ", " + LONGITUDE
					+ ") values (?, ?, ?, ?, ?)";
			for (City city : cities) {
				da.execSQL(sql, new Object[] { city.id, city.name, city.pinyin, city.latitude, city.longitude });
			}
			da.setTransactionSuccessful();
		} finally {
			// endTransaction in finally commits only when setTransactionSuccessful was reached;
			// otherwise it rolls back.
			da.endTransaction();
		}
	}

	/**
	 * A new list in table order on every call, so callers may add to it.
	 */
	public List<City> getCityList() {
		initDatabase();
		Cursor c = da.rawQuery("SELECT * FROM " + TABLE_NAME + " ORDER BY rowid", null);
		return paserCity(c);
	}

	/**
	 * Matches the name with or without the "市" a geocoder appends ("北京市" finds 北京). Null
	 * when no city matches.
	 */
	public City getCityByName(String name) {
		if (TextUtils.isEmpty(name)) {
			return null;
		}
		initDatabase();
		// With rowid order and LIMIT 1, the earliest row wins when more than one row matches.
		String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + NAME + "=? OR " + NAME + "||'市'=? ORDER BY rowid LIMIT 1";
		List<City> list = paserCity(da.rawQuery(sql, new String[] { name, name }));
		return list.isEmpty() ? null : list.get(0);
	}

	private List<City> paserCity(Cursor c) {
		List<City> list = new ArrayList<City>();
		try {
			while (c.moveToNext()) {
				// Columns are read by position, which follows the CREATE TABLE order id, name,
				// pinyin, latitude, longitude because the queries use SELECT *.
				City city = new City(c.getString(0), c.getString(1));
				city.pinyin = c.getString(2);
				city.latitude = c.getString(3);
				city.longitude = c.getString(4);
				list.add(city);
			}
		} finally {
			c.close();
		}
		return list;
	}

	private int getCount() {
		Cursor c = da.rawQuery("SELECT count(1) FROM " + TABLE_NAME, null);
		// count(1) always yields exactly one row, so moveToFirst needs no check.
		c.moveToFirst();
		int count = c.getInt(0);
		c.close();
		return count;
	}
}
