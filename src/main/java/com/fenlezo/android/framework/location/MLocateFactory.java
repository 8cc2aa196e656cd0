/*
 * Holds only the enum of source names that MLocationService.setLocateTypes accepts.
 */
package com.fenlezo.android.framework.location;

/**
 * The location sources a caller may name. Both name vendor SDKs that are not part of this build;
 * MLocationService serves each of them from the platform LocationManager.
 */
public class MLocateFactory {

	public enum LocateType {
		baidu_location, amap_location
	}
}
