/*
 * submit posts the lookup to the main thread, which scans the GPS, network and passive providers
 * in that order. The newest cached fix is reported at once; failing that, one update is requested
 * from the first enabled non-passive provider, and a timer on the same handler reports null if
 * none arrives within TIMEOUT. A done flag lets the listener hear only once, whichever comes
 * first.
 */
package com.fenlezo.android.framework.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.util.LogUtil;

/**
 * One location fix for a listener: the newest last-known fix of the platform providers, else a
 * single update from the first enabled provider, else (or after TIMEOUT) null.
 */
public class MLocationService {

	public static final long TIMEOUT = 30 * 1000L;

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER,
			LocationManager.PASSIVE_PROVIDER };

	private final LocationManager mManager;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private MLocateFactory.LocateType[] mTypes;
	private MLocationListener mListener;

	private MLocationService(Context context) {
		mManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public static MLocationService create(Context context) {
		return new MLocationService(context);
	}

	/**
	 * The sources to ask, in order. Each is served by the platform providers.
	 */
	public MLocationService setLocateTypes(MLocateFactory.LocateType... types) {
		mTypes = types;
		return this;
	}

	public MLocationService setMLocationListener(MLocationListener listener) {
		mListener = listener;
		return this;
	}

	/**
	 * The listener must be set first, since every outcome of the lookup calls it.
	 */
	public void submit() {
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				locate();
			}
		});
	}

	private void locate() {
		Location best = null;
		String enabled = null;
		try {
			for (String provider : PROVIDERS) {
				if (mManager.getAllProviders().contains(provider)) {
					Location last = mManager.getLastKnownLocation(provider);
					// Compared by fix time, so a stale GPS fix loses to a fresher network one.
					if (last != null && (best == null || last.getTime() > best.getTime()))
						best = last;
					// Passive may supply a cached fix but is never chosen to request updates.
					if (enabled == null && !LocationManager.PASSIVE_PROVIDER.equals(provider)
							&& mManager.isProviderEnabled(provider))
						enabled = provider;
				}
			}
		} catch (SecurityException e) {
			// A missing permission ends the scan; whatever was found before it is still used.
			LogUtil.e(e);
		}
		// A cached fix answers at once however old; with no fix and no enabled provider the
		// listener gets null.
		if (best != null || enabled == null) {
			mListener.onLocationChanged(best);
			return;
		}
		final LocationListener single = new LocationListener() {
			private boolean done;

			@Override
			public void onLocationChanged(Location location) {
				if (done)
					return;
				done = true;
				mManager.removeUpdates(this);
				// mHandler belongs to this service, so this clears only its own pending timeout.
				mHandler.removeCallbacksAndMessages(null);
				mListener.onLocationChanged(location);
			}

			@Override
			public void onStatusChanged(String provider, int status, Bundle extras) {
			}

			@Override
			public void onProviderEnabled(String provider) {
			}

			@Override
			public void onProviderDisabled(String provider) {
			}
		};
		try {
			mManager.requestLocationUpdates(enabled, 0, 0, single, Looper.getMainLooper());
		} catch (SecurityException e) {
			LogUtil.e(e);
			mListener.onLocationChanged(null);
			return;
		}
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// The timeout goes through the same path with null, so done blocks it after a real
				// fix, and otherwise it removes the updates.
				single.onLocationChanged((Location) null);
			}
		}, TIMEOUT);
	}
}
