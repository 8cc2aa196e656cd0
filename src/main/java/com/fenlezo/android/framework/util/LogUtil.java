/*
 * Logs under one fixed tag; String.valueOf lets null messages print as "null".
 */
package com.fenlezo.android.framework.util;

import android.util.Log;

public class LogUtil {
	private static final String TAG = "framework";

	public static void d(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void e(Throwable e) {
		Log.e(TAG, String.valueOf(e), e);
	}
}
