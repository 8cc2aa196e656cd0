/*
 * Keeps the running application object in a static field set in onCreate, so code without a
 * Context can reach it; until onCreate runs, getInstance returns null. It also reports the version
 * name and prunes old cache entries.
 */
package com.fenlezo.android.framework;

import android.content.Context;

import com.fenlezo.android.framework.data.DataProducer;
import com.fenlezo.android.framework.util.LogUtil;

import java.io.File;

public class Application extends android.app.Application {
	private static Application instance;

	/** The activity in front, set by the base activities. */
	public Context currentContext;

	public static Application getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}

	public String getVersionName() {
		try {
			return getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			LogUtil.e(e);
			return "";
		}
	}

	/**
	 * Deletes cached images and cached data requests older than the given days.
	 */
	public void clearExpiredCache(int days) {
		// The 24L makes the product long; 7 days gives a cutoff 604,800,000 ms before now.
		long before = System.currentTimeMillis() - days * 24L * 3600 * 1000;
		File[] files = new File(getCacheDir(), "images").listFiles();
		if (files != null) {
			for (File f : files) {
				if (f.lastModified() < before) {
					f.delete();
				}
			}
		}
		DataProducer.getInstance().clearBefore(before);
	}
}
