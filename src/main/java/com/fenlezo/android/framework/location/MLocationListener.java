/*
 * Receives the single result of one MLocationService request.
 */
package com.fenlezo.android.framework.location;

import android.location.Location;

public interface MLocationListener {
	/**
	 * On the main thread; location is null when no fix could be had.
	 */
	void onLocationChanged(Location location);
}
