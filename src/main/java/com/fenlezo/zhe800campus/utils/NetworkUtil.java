/*
 * Reads the active network from ConnectivityManager and reports whether it is connected, or what
 * type it is. A missing service and no active network are treated the same.
 */
package com.fenlezo.zhe800campus.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkUtil {

	public static boolean isConnected(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		// An active network can exist while still connecting, so isConnected is checked as well.
		return info != null && info.isConnected();
	}

	/**
	 * The ConnectivityManager type of the active network (1 = TYPE_WIFI), or -1 when there is none.
	 */
	public static int getNetType(Context context) {
		NetworkInfo info = getActiveNetwork(context);
		return info == null ? -1 : info.getType();
	}

	private static NetworkInfo getActiveNetwork(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		return cm == null ? null : cm.getActiveNetworkInfo();
	}
}
