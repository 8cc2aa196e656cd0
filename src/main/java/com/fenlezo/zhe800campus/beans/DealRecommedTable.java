/*
 * Stores recommended Deal objects one per key in a SQLite table keyed by a save-time string. save
 * serializes a Deal with Java serialization, Base64-encodes the bytes and writes them with
 * REPLACE, so saving again under the same key overwrites the earlier deal; getDeal reverses this
 * for one key. Access goes through a lazily created singleton, and only getDeal and remove are
 * synchronized on it.
 */
package com.fenlezo.zhe800campus.beans;

import android.database.Cursor;
import android.text.TextUtils;
import android.util.Base64;

import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.StringUtil;
import com.fenlezo.zhe800campus.models.Deal;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Description:单品推荐接口列表
 *
 */

public class DealRecommedTable extends Bean {

    public static final String TABLE_NAME = "deal_recommed";

    private static final String DEAL_SAVE_TIME = "deal_save_time";
    private static final String DEAL_DATA = "deal_data";

    /**
     * Lazy, thread-safe singleton: the instance is built when the holder class is first loaded by
     * getInstance.
     */
    private static class DealRecommedTableHolder {
        private static DealRecommedTable instance = new DealRecommedTable();
    }

    private DealRecommedTable() {
    }

    public static DealRecommedTable getInstance() {
        return DealRecommedTableHolder.instance;
    }

    @Override
    public void createTable() {
        // deal_save_time is the primary key, which lets the REPLACE in save overwrite the row for
        // an existing key instead of adding a second one.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + DEAL_SAVE_TIME + " TEXT PRIMARY KEY, "
                + DEAL_DATA + " TEXT);";
        db.execSql(sql);
    }

    public boolean save(String saveTime, Deal deal) {
        boolean rb = false;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            // Any failure while serializing or writing is caught and logged, and save then returns
            // false.
            oos.writeObject(deal);
            oos.flush();
            oos.close();

            bao.close();

            // Base64 turns the binary stream into text for the TEXT column; getDeal decodes with
            // the same DEFAULT flag.
            String dealStream = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
            String sql = StringUtil.simpleFormat("replace into %s (" + DEAL_SAVE_TIME + ", " + DEAL_DATA + ") values (?,?)",
                    TABLE_NAME);
            rb = db.execSql(sql, saveTime, dealStream);
        } catch (Exception e) {
            LogUtil.e(e);
        }

        return rb;
    }

    public synchronized Deal getDeal(String saveTime) {
        Deal result = null;

        // A null or empty key skips the query, and null is returned.
        if (!TextUtils.isEmpty(saveTime)) {
            String sql = "SELECT * FROM " + TABLE_NAME + " WHERE " + DEAL_SAVE_TIME + "=?";
            Cursor cursor = db.getDb().rawQuery(sql, new String[]{saveTime});
            result = paserDeal(cursor);
        }
        return result;
    }

    private Deal paserDeal(Cursor cursor) {
        Deal result = null;
        if (cursor != null && cursor.moveToFirst()) {
            ByteArrayInputStream bis = null;
            ObjectInputStream ois = null;
            try {
                // Index 1 is deal_data, following the column order of createTable under SELECT *.
                String dealStream = cursor.getString(1);
                bis = new ByteArrayInputStream(Base64.decode(dealStream, Base64.DEFAULT));
                ois = new ObjectInputStream(bis);
                // Any decoding or deserialization error is logged and leaves the result null.
                result = (Deal) ois.readObject();
            } catch (Exception e) {
                LogUtil.e(e);
            } finally {
                try {
                    if (bis != null) {
                        bis.close();
                    }
                    if (ois != null) {
                        ois.close();
                    }
                } catch (IOException e) {
                    LogUtil.e(e);
                }
                // The cursor is closed after the streams on this path, and in the else branch when
                // no row matched.
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }

        return result;
    }

    public synchronized boolean remove(String saveTime) {
        String sql = StringUtil.simpleFormat("DELETE FROM %s WHERE " + DEAL_SAVE_TIME + "=?",
                TABLE_NAME);
        return db.execSql(sql, saveTime);
    }

    public int getCount() {
        // COUNT(*) returns exactly one row, so moveToFirst followed by getInt(0) reads the total
        // directly.
        String sql = "SELECT COUNT(*) FROM " + TABLE_NAME;
        Cursor cursor = db.getDb().rawQuery(sql, null);
        cursor.moveToFirst();
        int count = cursor.getInt(0);
        cursor.close();
        return count;
    }

    /**
     * 清除全部数据
     */
    public boolean removeAll() {
        String sql = "DELETE FROM " + TABLE_NAME;
        return db.execSql(sql);
    }
}
