/*
 * Static settings read when requests and headers are built; they are not final, so readers see
 * whatever value is current at the time of the call.
 */
package com.fenlezo.android.framework;

public class Config {
	/** Client name sent as product/source in requests. */
	public static String CLIENT_TAG = "android_campus";
	/** Distribution channel. */
	public static String PARTNER_ID = "official";
	/** Product key of the version and push services. */
	public static String PRODUCT_TAG = "campus";
	public static String REMOTE_VERSION_URL = "http://m.api.deals.example/api/version";
	public static String DEFAULT_DATABASE = "campus.db";
}
