/*
 * Wraps a SQLiteOpenHelper that getDb() creates lazily and rebuilds whenever
 * Application.getInstance() returns a different context. Beans register through addBean, and each
 * rebuild runs their createTable() again. All reads and writes go through getDb(), and execSql
 * turns failures into false.
 */
package com.fenlezo.android.framework.store;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.util.LogUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * A SQLite database of the app. Its version is the app's versionCode, so installing a newer
 * version calls the upgrade listener.
 */
public class Database {

	public interface DatabaseOnUpgradeListener {
		void onUpgrade(SQLiteDatabase db);
	}

	private final String name;
	/**
	 * Kept for the life of the Database, so each rebuilt helper can make every bean's table again.
	 */
	private final List<Bean> beans = new ArrayList<Bean>();
	private DatabaseOnUpgradeListener onUpgradeListener;
	private SQLiteOpenHelper helper;
	private Context helperContext;

	Database(String name) {
		this.name = name;
	}

	public void setOnUpgradeListener(DatabaseOnUpgradeListener listener) {
		onUpgradeListener = listener;
	}

	public synchronized SQLiteDatabase getDb() {
		Context context = Application.getInstance();
		// Compares by identity, so a new Application object forces a new helper.
		if (helper == null || helperContext != context) {
			// (Re)opened for the current application; the tables of the beans on it are made again.
			helperContext = context;
			// onCreate does nothing, because the tables come from the beans' createTable().
			helper = new SQLiteOpenHelper(context, name, null, versionCode(context)) {
				@Override
				public void onCreate(SQLiteDatabase db) {
				}

				@Override
				public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
					if (onUpgradeListener != null) {
						// The listener receives only the database; without a listener an upgrade
						// leaves the schema as it is.
						onUpgradeListener.onUpgrade(db);
					}
				}
			};
			// Each createTable() calls back into getDb() on this thread; the lock is reentrant and
			// helper is already set, so that call goes straight to getWritableDatabase().
			for (Bean bean : beans) {
				bean.createTable();
			}
		}
		// Opening the file here is what runs onUpgrade, on the first call after versionCode rises.
		return helper.getWritableDatabase();
	}

	/**
	 * Runs sql with the bind arguments; false when SQLite refuses it.
	 */
	public boolean execSql(String sql, Object... bindArgs) {
		try {
			// Args bind to the ? marks in order; any exception, not only an SQL error, is logged
			// and reported as false.
			getDb().execSQL(sql, bindArgs);
			return true;
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		}
	}

	synchronized void addBean(Bean bean) {
		beans.add(bean);
	}

	private static int versionCode(Context context) {
		try {
			// A versionCode below 1 is raised to 1, since SQLiteOpenHelper rejects lower versions;
			// a failed lookup also gives 1.
			return Math.max(1, context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (Exception e) {
			return 1;
		}
	}
}
