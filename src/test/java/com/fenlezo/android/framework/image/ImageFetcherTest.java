/*
 * Checks that ImageFetcher puts a downloaded image on the view it was given, and that a second
 * fetcher instance finds the same URL in a cache instead of downloading it again. The server hands
 * out one small PNG and counts its requests. The view other is never passed to any fetcher and
 * must stay empty throughout.
 */
package com.fenlezo.android.framework.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.widget.ImageView;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.LocalServer;

import java.io.ByteArrayOutputStream;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFetcherTest {

	/**
	 * Each test must assign this, because tearDown calls stop on it.
	 */
	private LocalServer server;

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void secondRequestIsServedFromCacheOnItsOwnView() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// Encodes a 4 by 4 bitmap as real PNG bytes so the fetcher's decoder gets valid input.
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		final AtomicInteger hits = new AtomicInteger();
		server = new LocalServer(ex -> {
			hits.incrementAndGet();
			// The declared length matches the body written next, and closing the exchange ends the
			// response.
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});

		String url = "http://images.example/tp/a.png";
		ImageFetcher fetcher = new ImageFetcher(RuntimeEnvironment.getApplication());
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		fetcher.loadImage(url, first);
		LocalServer.await(() -> first.getDrawable() != null);
		assertNull(other.getDrawable());
		assertTrue(fetcher.hasImageCache(url));

		// A new fetcher shares no fields with the first one, so a hit here comes from a cache
		// outside the instance; hits staying at 1 proves there was no second download.
		ImageFetcher fresh = new ImageFetcher(RuntimeEnvironment.getApplication());
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		fresh.loadImage(url, second);
		LocalServer.await(() -> second.getDrawable() != null);
		assertNotNull(second.getDrawable());
		assertNull(other.getDrawable());
		assertEquals(1, hits.get());
	}
}
