/*
 * Caches one Database per name under the instance lock, so every Bean that asks for a name shares
 * the same object with its registered beans and upgrade listener.
 */
package com.fenlezo.android.framework.store;

import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {
	private final Map<String, Database> databases = new HashMap<String, Database>();

	/**
	 * Returns the database of that name. The file is opened on first use, so listeners set
	 * right after this call still see onUpgrade.
	 */
	public synchronized Database openDatabase(String name) {
		Database database = databases.get(name);
		if (database == null) {
			database = new Database(name);
			databases.put(name, database);
		}
		return database;
	}
}
