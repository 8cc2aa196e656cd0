/*
 * Registers with the Database before calling createTable(), so the table is made again whenever
 * the helper is rebuilt; createTable must therefore cope with running more than once.
 */
package com.fenlezo.android.framework.store;

import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.ServiceManager;

/**
 * A table in the default database. The constructor opens the database and makes the table.
 */
public abstract class Bean {
	protected Database db;

	public Bean() {
		db = ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE);
		db.addBean(this);
		createTable();
	}

	public abstract void createTable();
}
