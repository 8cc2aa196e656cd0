/*
 * Lazily creates and hands out one shared instance each of the network, database and update
 * services. Each getter is synchronized on the class, so concurrent first calls still create only
 * one instance, and afterwards every caller gets that same object.
 */
package com.fenlezo.android.framework;

import com.fenlezo.android.framework.net.NetworkService;
import com.fenlezo.android.framework.store.DatabaseManager;
import com.fenlezo.android.framework.update.UpdateService;

public class ServiceManager {
	private static NetworkService networkService;
	private static DatabaseManager databaseManager;
	private static UpdateService updateService;

	public static synchronized NetworkService getNetworkService() {
		if (networkService == null) {
			networkService = new NetworkService();
		}
		return networkService;
	}

	public static synchronized DatabaseManager getDatabaseManager() {
		if (databaseManager == null) {
			databaseManager = new DatabaseManager();
		}
		return databaseManager;
	}

	public static synchronized UpdateService getUpdateService() {
		if (updateService == null) {
			updateService = new UpdateService();
		}
		return updateService;
	}
}
