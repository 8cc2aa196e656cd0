/*
 * Each geocode call starts its own thread, asks the platform Geocoder for at most one address at
 * the location, and posts the result to the listener through a main-thread handler.
 */
package com.fenlezo.android.framework.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.util.LogUtil;

import java.util.List;

/**
 * Reverse geocoding through the platform Geocoder, off the main thread; the listener gets the
 * address on the main thread, or null when there is none.
 */
public class MGeocoder {

	public interface OnResultListener {
		void onResult(MAddress address);
	}

	private final Context mContext;
	private final Handler mHandler = new Handler(Looper.getMainLooper());

	private MGeocoder(Context context) {
		mContext = context;
	}

	public static MGeocoder createInstance(Context context) {
		return new MGeocoder(context);
	}

	public void geocode(final Location location, final OnResultListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				MAddress address = null;
				// A null location skips the lookup, but the listener is still called, with null.
				if (location != null) {
					try {
						List<Address> list = new Geocoder(mContext).getFromLocation(location.getLatitude(),
								location.getLongitude(), 1);
						if (list != null && !list.isEmpty())
							address = new MAddress(list.get(0).getLocality());
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}
				final MAddress result = address;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onResult(result);
					}
				});
			}
		}).start();
	}
}
