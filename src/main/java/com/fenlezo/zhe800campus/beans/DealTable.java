/*
 * Keeps favorite deals in a SQLite table keyed by deal id, storing each Deal as Base64 text of its
 * Java serialization. save writes with REPLACE, so saving a deal again updates its stored copy.
 * getAllDeal decodes every row back into a Deal list, and hasFavorited checks whether a key
 * exists. removeDeal, getCount and removeAll manage the rows. Access goes through a lazily created
 * singleton, and only getAllDeal and removeDeal are synchronized on it.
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
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description:查看所有收藏商品
 */

public class DealTable extends Bean {

    public static final String TB_FAVORITE = "fav_deal";

    private static final String DEAL_ID = "deal_id";

    private static final String DEAL_DATA = "deal_data";

    private static class DealTableHolder {
        private static DealTable instance = new DealTable();
    }

    private DealTable() {
    }

    public static DealTable getInstance() {
        return DealTableHolder.instance;
    }

    @Override
    public void createTable() {
        // deal_id is the primary key, so the table holds at most one row per deal and REPLACE in
        // save overwrites it.
        String sql = "CREATE TABLE IF NOT EXISTS " + TB_FAVORITE + " (" + DEAL_ID + " TEXT PRIMARY KEY, "
                + DEAL_DATA + " TEXT);";
        db.execSql(sql);
    }

    public boolean save(Deal deal) {
        boolean rb = false;
        try {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            ObjectOutputStream oos = new ObjectOutputStream(bao);
            oos.writeObject(deal);
            oos.flush();
            oos.close();

            bao.close();

            String dealStream = Base64.encodeToString(bao.toByteArray(), Base64.DEFAULT);
            String sql = StringUtil.simpleFormat(
                    "replace into %s (" + DEAL_ID + ", " + DEAL_DATA + ") values (?,?)",
                    TB_FAVORITE);
            // The deal's id is the key; any serialization or write failure is logged and save
            // returns false.
            rb = db.execSql(sql, deal.id, dealStream);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return rb;
    }

    public synchronized List<Deal> getAllDeal() {
        // With no rows this returns an empty list, but if decoding any row throws, the exception
        // is caught here and null is returned instead.
        List<Deal> result = null;
        String sql = "SELECT * FROM " + TB_FAVORITE;
        Cursor cursor = db.getDb().rawQuery(sql, null);
        try {
            result = paserDeal(cursor);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    private List<Deal> paserDeal(Cursor cursor) throws Exception {
        List<Deal> list = Collections.emptyList();
        if (cursor != null && cursor.moveToFirst()) {
            list = new ArrayList<Deal>(cursor.getCount());
            try {
                do {
                    // The data column is found by name on each row, so decoding does not depend on
                    // column order.
                    int index = cursor.getColumnIndex(DEAL_DATA);
                    String dealStream = cursor.getString(index);
                    ByteArrayInputStream bis = new ByteArrayInputStream(Base64.decode(dealStream, Base64.DEFAULT));
                    ObjectInputStream ois = new ObjectInputStream(bis);
                    // One undecodable row throws out of the loop; finally closes the cursor, and
                    // the rows already decoded are discarded.
                    Object o = ois.readObject();
                    bis.close();
                    ois.close();
                    list.add((Deal) o);
                } while (cursor.moveToNext());
            } finally {
                cursor.close();
            }
        } else {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    public boolean hasFavorited(String dealId) {
        // Returns false for a null or empty id, when no row matches, or when reading the row
        // fails; the loop keeps the last id read, and the primary key allows at most one.
        boolean result = false;
        if (!TextUtils.isEmpty(dealId)) {
            String saveId = null;
            String sql = "select " + DEAL_ID + " from " + TB_FAVORITE + " where " + DEAL_ID + " = ?";
            Cursor cursor = db.getDb().rawQuery(sql, new String[]{dealId});
            if (cursor != null) {
                try {
                    while (cursor.moveToNext()) {
                        saveId = cursor.getString(0);
                    }
                } catch (Exception e) {
                    LogUtil.e(e);
                } finally {
                    cursor.close();
                }
            }
            if (!TextUtils.isEmpty(saveId)) {
                result = true;
            }
        }
        return result;
    }

    public synchronized boolean removeDeal(String dealId) {
        String sql = StringUtil.simpleFormat("DELETE FROM %s WHERE " + DEAL_ID + "=?", TB_FAVORITE);
        // Deleting an id that is absent changes no rows; the boolean comes from the db helper.
        return db.execSql(sql, dealId);
    }

    /**
     * 获取收藏总数量
     */
    public int getCount() {
        // COUNT(*) returns exactly one row, so the first column of the first row is the number of
        // saved favorites.
        String sql = "SELECT COUNT(*) FROM " + TB_FAVORITE;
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
        String sql = "DELETE FROM " + TB_FAVORITE;
        return db.execSql(sql);
    }
}
