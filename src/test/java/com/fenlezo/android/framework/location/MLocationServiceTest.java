/*
 * Runs MLocationService with two locate types and records what the listener gets on the
 * Robolectric main looper. One test gives the shadow LocationManager a network fix before
 * submitting and expects exactly that fix, delivered once. The other gives no fix and, after the
 * clock has run for MLocationService.TIMEOUT, expects a single null.
 */
package com.fenlezo.android.framework.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.fenlezo.android.framework.Application;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MLocationServiceTest {

	/**
	 * Every listener call appends here, so its size counts deliveries.
	 */
	private final List<Location> got = new ArrayList<>();

	private void locate() {
		MLocationService.create(RuntimeEnvironment.getApplication())
				.setLocateTypes(MLocateFactory.LocateType.baidu_location, MLocateFactory.LocateType.amap_location)
				.setMLocationListener(got::add).submit();
	}

	@Test
	public void fixReachesListener() {
		Location fix = new Location(LocationManager.NETWORK_PROVIDER);
		fix.setLatitude(39.9);
		fix.setLongitude(116.4);
		fix.setTime(System.currentTimeMillis());
		// Set before locate() so the fix exists from the start of the request.
		shadowOf(manager()).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
		locate();
		// Runs queued main-thread work so that anything posted there reaches the listener before
		// the assertions.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals(39.9, got.get(0).getLatitude(), 1e-9);
	}

	@Test
	public void noFixGivesNull() {
		locate();
		// Advances the looper clock by exactly the timeout so a delayed task can fire; a single
		// null means the listener hears of the failure once.
		shadowOf(Looper.getMainLooper()).idleFor(MLocationService.TIMEOUT, TimeUnit.MILLISECONDS);
		assertEquals(1, got.size());
		assertNull(got.get(0));
	}

	private LocationManager manager() {
		return (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
	}
}
