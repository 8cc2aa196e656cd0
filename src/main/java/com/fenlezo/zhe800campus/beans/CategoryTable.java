/*
 * Keeps the category list in a SQLite table of three text columns (id, name, url_name), reached
 * through a lazily created singleton. init fills the table from a bundled JSON asset only when it
 * finds the table empty. replaceData swaps in a JSON list supplied by the caller, adding an all
 * entry at the front and an activity entry at the end. Reads go through getCategoryByUrlName and
 * getCategoryList, which both turn a cursor into Category objects with paserCategory. Public
 * methods that touch dataBase call initDatabase first so the cached handle is set before use.
 */
package com.fenlezo.zhe800campus.beans;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.store.Bean;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.zhe800campus.models.Category;
import com.fenlezo.zhe800campus.parser.ModelParser;
import com.fenlezo.zhe800campus.utils.Tao800Util;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Description:目录表
 *
 */

public class CategoryTable extends Bean {

    private static final String TABLE_NAME = "category";

    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String URL_NAME = "url_name";

    /**
     * The holder class is loaded, and the instance created, only when getInstance first runs,
     * which the JVM's class initialization makes thread-safe without locking.
     */
    private static class CategoryTableHolder {
        private static CategoryTable instance = new CategoryTable();
    }

    private CategoryTable() {
    }

    public static CategoryTable getInstance() {
        return CategoryTableHolder.instance;
    }

    @Override
    public void createTable() {
        // There is no primary key or uniqueness constraint, so inserting the same list twice
        // stores duplicate rows; init and replaceData insert only into an empty or just-cleared
        // table.
        String sql = "CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (" + ID + " TEXT, " + NAME + " TEXT, "
                + URL_NAME + " TEXT);";
        db.execSql(sql);
    }

    public void init() {
        initDatabase();
        // Seeding happens only on an empty table, so a list written earlier by replaceData
        // survives later init calls.
        if (getCount() == 0) {
            List<Category> list = parseCategoryList();
            saveList(list);
        }
    }

    private List<Category> parseCategoryList() {
        String json = null;
        try {
            // Reads the whole asset into memory and decodes it as UTF-8; on an IOException json
            // stays null and is passed to the parser as it is.
            InputStream is = Application.getInstance().getAssets().open("data/category.txt");
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);
            is.close();
            json = new String(buffer, "UTF-8");
        } catch (IOException ex) {
            LogUtil.d("access file txt get wrong");
            ex.printStackTrace();
        }
        // The same second argument is used in replaceData, so the asset and caller-supplied JSON
        // are parsed the same way into Category lists.
        return (List<Category>) ModelParser.parseAsJSONArray(json, 109);
    }

    /**
     * Handle taken lazily from the inherited db helper; initDatabase sets it once and later calls
     * reuse it.
     */
    private SQLiteDatabase dataBase;

    private void initDatabase() {
        if (dataBase == null) {
            dataBase = db.getDb();
        }
    }

    public void saveList(List<Category> categorys) {
        initDatabase();
        try {
            // All inserts share one transaction: if any insert throws, endTransaction runs without
            // setTransactionSuccessful and every row of this call is rolled back.
            dataBase.beginTransaction();
            String sql = "INSERT INTO " + TABLE_NAME + " (" + ID + ", " + NAME + ", " + URL_NAME
                    + ") values (?, ?, ?)";
            for (Category category : categorys) {
                dataBase.execSQL(sql, new Object[]{category.id, category.name, category.urlName});
            }
            dataBase.setTransactionSuccessful();
        } finally {
            dataBase.endTransaction();
        }
    }

    public Category getCategoryByUrlName(String urlName) {
        Category returnCategory = null;
        // Returns null for a null or empty urlName, when no handle is available, or when no row
        // matches; if several rows match, the first one the cursor returns wins.
        List<Category> list = Collections.emptyList();
        if (!TextUtils.isEmpty(urlName)) {
            initDatabase();
            if (dataBase != null) {
                Cursor cursor = dataBase.query(TABLE_NAME, null, URL_NAME + " = ?", new String[]{urlName}, null, null,
                        null);
                list = paserCategory(cursor);
                if (!Tao800Util.isEmpty(list)) {
                    returnCategory = list.get(0);
                }
            }
        }
        return returnCategory;
    }

    public List<Category> getCategoryList() {
        initDatabase();
        List<Category> list = Collections.emptyList();
        if (dataBase != null) {
            // No ORDER BY is given, so rows come back in whatever order SQLite returns them.
            Cursor cursor = dataBase.query(TABLE_NAME, null, null, null, null, null, null);
            list = paserCategory(cursor);
        }

        return list;
    }

    // 解析 category 表
    private List<Category> paserCategory(Cursor cursor) {
        List<Category> list = Collections.emptyList();
        // The cursor is closed on every path, including when it has no rows; an empty result is
        // the immutable Collections.emptyList, so callers cannot add to it.
        if (cursor != null && cursor.moveToFirst()) {
            list = new ArrayList<Category>(cursor.getCount());
            try {
                do {
                    Category category = new Category();
                    // Columns are read by position, which matches the id, name, url_name order
                    // from createTable because every query selects all columns.
                    category.id = cursor.getString(0);
                    category.name = cursor.getString(1);
                    category.urlName = cursor.getString(2);
                    list.add(category);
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

    public void replaceData(String categoryData) {
        if (!TextUtils.isEmpty(categoryData)) {
            // Cast to ArrayList because an entry is appended to the parsed list below.
            ArrayList<Category> categorys = (ArrayList<Category>) ModelParser.parseAsJSONArray(categoryData, 109);
            if (!Tao800Util.isEmpty(categorys)) {
                // If parsing yields a null or empty list nothing is cleared, so the previous
                // categories stay. Otherwise the saved order is 全部 first, then the parsed
                // categories, then 活动 last.
                categorys.add(new Category("活动", "-1", "huodong"));
                // The table is emptied before the insert so the new list fully replaces the old
                // rows; the delete and the insert transaction are separate steps.
                cleanTable();
                LogUtil.d("----------------muying---------------------");
                ArrayList<Category> cs = new ArrayList<Category>(categorys.size() + 1);
                cs.add(new Category("全部", "0", ""));
                cs.addAll(categorys);
                saveList(cs);
                categorys.clear();
            }
        }
    }

    public boolean cleanTable() {
        initDatabase();
        String sql = "DELETE FROM " + TABLE_NAME;
        return db.execSql(sql);
    }

    /**
     * Returns 0 if no database handle is available; the cursor is closed in finally even if the
     * query throws.
     */
    private int getCount() {
        Cursor cursor = null;
        int count = 0;
        initDatabase();
        try {
            if (dataBase != null) {
                String sql = "SELECT count(1) FROM " + TABLE_NAME;
                cursor = dataBase.rawQuery(sql, null);
                cursor.moveToFirst();
                count = cursor.getInt(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return count;
    }

}
