/*
 * Reads device identifiers through the application object, so both calls need Application.onCreate
 * to have run.
 */
package com.fenlezo.android.framework.base;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.fenlezo.android.framework.Application;

public class DeviceInfo {

	/**
	 * The device's ANDROID_ID.
	 */
	public static String getDeviceId() {
		return Settings.Secure.getString(Application.getInstance().getContentResolver(), Settings.Secure.ANDROID_ID);
	}

	/**
	 * The Wi-Fi MAC address the platform reports, "" when it reports none.
	 */
	public static String getMacAddress() {
		WifiManager wifi = (WifiManager) Application.getInstance().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		// There may be no Wi-Fi service, no connection info or no address; any of these ends in an
		// empty string.
		WifiInfo info = wifi == null ? null : wifi.getConnectionInfo();
		String mac = info == null ? null : info.getMacAddress();
		return mac == null ? "" : mac;
	}
}
