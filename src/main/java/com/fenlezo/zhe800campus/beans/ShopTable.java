/*
 * Stores favorited shops in a SQLite table, one row per shop URL, with each Shop Java-serialized
 * and Base64-encoded into a text column. The single instance works through the db handle inherited
 * from Bean, and createTable has to have run before any query can find the table. save writes or
 * overwrites the row for a URL. getAllShop reads every row back through paserShop. hasFavorited,
 * getCount, removeShop and removeAll answer membership, size and deletion directly in SQL.
 */
package com.fenlezo.zhe800campus.beans;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.models.Shop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 收藏夹店铺表
 * 
 */
public class ShopTable extends Bean {

	public static final String TB_FAVORITE = "fav_shop";
	private static final String SHOP_URL = "shop_url";// key
	private static final String SHOP_DATA = "shop_data";// Value

	private ShopTable() {

	}

	/**
	 * 静态内部类实现单例
	 */
	private static class ShopTableHolder {
		/**
		 * Created when the holder class is first loaded, which happens on the first getInstance
		 * call; class initialization makes this happen once even under concurrent calls.
		 */
		private static ShopTable instance = new ShopTable();
	}

	public static ShopTable getInstance() {
		return ShopTableHolder.instance;
	}

	@Override
	public void createTable() {
		// shop_url is the primary key, so the table keeps at most one row per URL; IF NOT EXISTS
		// lets this run on every start without failing.
		String sql = "CREATE TABLE IF NOT EXISTS " + TB_FAVORITE + " (" + SHOP_URL + " TEXT PRIMARY KEY, " + SHOP_DATA + " TEXT);";
		db.execSql(sql);
	}

	/**
	 * 缓存我的收藏
	 * 
	 * @param shop
	 * @return
	 */
	public boolean save(Shop shop) {
		boolean isSaved = false;
		try {
			ByteArrayOutputStream bao = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(bao);
			// Shop and everything it references must be Serializable, otherwise this throws and
			// save returns false.
			oos.writeObject(shop);
			// Flushing pushes the buffered object bytes into bao before toByteArray reads them.
			oos.flush();
			oos.close();
			bao.close();
			String shopStream = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
			// replace into removes any row with the same shop_url before inserting, so favoriting
			// an already saved shop refreshes its data instead of breaking the primary key.
			String sql = StringUtil.simpleFormat("replace into %s (" + SHOP_URL + ", " + SHOP_DATA + ") values (?,?)", TB_FAVORITE);
			isSaved = db.execSql(sql, shop.mShopUrl, shopStream);
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return isSaved;
	}

	/**
	 * 获取全部店铺
	 * 
	 * @return
	 */
	public synchronized List<Shop> getAllShop() {
		// Stays null when paserShop throws, so callers see null in that case, while an empty table
		// yields an empty list.
		List<Shop> shopList = null;
		String sql = "SELECT * FROM " + TB_FAVORITE;
		Cursor cursor = db.getDb().rawQuery(sql, null);
		try {
			shopList = paserShop(cursor);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return shopList;
	}

	/**
	 * Every row must hold a Base64 serialized Shop. One bad row throws and the whole list is lost.
	 * The cursor is closed on every path.
	 */
	private List<Shop> paserShop(Cursor cursor) throws Exception {
		// The no-row result is the immutable empty list, so a caller that adds to it gets
		// UnsupportedOperationException.
		List<Shop> result = Collections.emptyList();
		if (cursor != null && cursor.moveToFirst()) {
			List<Shop> shops = new ArrayList<Shop>(cursor.getCount());
			try {
				do {
					String shopStr = cursor.getString(cursor.getColumnIndex(SHOP_DATA));
					ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(shopStr, Base64.DEFAULT));
					ObjectInputStream is = new ObjectInputStream(bis);
					Object object = is.readObject();
					bis.close();
					is.close();
					shops.add((Shop) object);
				} while (cursor.moveToNext());
			} finally {
				cursor.close();
			}
			return shops;
		}

		if (cursor != null) {
			cursor.close();
		}

		return result;
	}

	/**
	 * 判断这个店铺是否被收藏，如果被收藏返回true,如果没有被收藏返回false
	 * 
	 * @param shopUrl
	 * @return
	 */
	public boolean hasFavorited(String shopUrl) {
		String shop_url = null;
		boolean hasValue = false;
		// A null or empty URL returns false without touching the database.
		if (!TextUtils.isEmpty(shopUrl)) {
			String sql = "select " + SHOP_URL + " from " + TB_FAVORITE + " where " + SHOP_URL + " = ?";
			Cursor cursor = db.getDb().rawQuery(sql, new String[] { shopUrl });
			if (cursor != null) {
				try {
					// Because shop_url is the primary key, at most one row matches and the loop
					// runs zero or one time.
					while (cursor.moveToNext()) {
						shop_url = cursor.getString(0);
					}
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					cursor.close();
				}

			}

			hasValue = !TextUtils.isEmpty(shop_url);
		}
		return hasValue;
	}

	/**
	 * 删除某一个店铺
	 * 
	 * @param shop_url
	 * @return
	 */
	public synchronized boolean removeShop(String shop_url) {
		String sql = StringUtil.simpleFormat("DELETE FROM %s WHERE " + SHOP_URL + "=?", TB_FAVORITE);
		return db.execSql(sql, shop_url);
	}

	/**
	 * 收藏的店铺数量
	 * 
	 * @return
	 */
	public int getCount() {
		int count = 0;
		String sql = "SELECT COUNT(*) FROM " + TB_FAVORITE;
		Cursor cursor = db.getDb().rawQuery(sql, null);
		// COUNT(*) always yields exactly one row, so moveToFirst succeeds and an empty table gives
		// 0.
		cursor.moveToFirst();
		count = cursor.getInt(0);
		cursor.close();
		return count;
	}

	public boolean removeAll() {
		String sql = "DELETE FROM " + TB_FAVORITE;
		return db.execSql(sql);
	}
}
