package com.fenlezo.android.framework.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;
import android.widget.ImageView;

import com.fenlezo.android.framework.Application;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageFetcherTest {

	private HttpServer server;

	@After
	public void tearDown() {
		server.stop(0);
		System.clearProperty("api.host");
	}

	@Test
	public void secondRequestIsServedFromCacheOnItsOwnView() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
		final byte[] body = png.toByteArray();
		final AtomicInteger hits = new AtomicInteger();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			hits.incrementAndGet();
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
			ex.close();
		});
		server.start();
		System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());

		String url = "http://images.example/tp/a.png";
		ImageFetcher fetcher = new ImageFetcher(RuntimeEnvironment.getApplication());
		ImageView first = new ImageView(RuntimeEnvironment.getApplication());
		ImageView other = new ImageView(RuntimeEnvironment.getApplication());
		fetcher.loadImage(url, first);
		waitFor(() -> first.getDrawable() != null);
		assertNull(other.getDrawable());
		assertTrue(fetcher.hasImageCache(url));

		ImageFetcher fresh = new ImageFetcher(RuntimeEnvironment.getApplication());
		ImageView second = new ImageView(RuntimeEnvironment.getApplication());
		fresh.loadImage(url, second);
		waitFor(() -> second.getDrawable() != null);
		assertNotNull(second.getDrawable());
		assertNull(other.getDrawable());
		assertEquals(1, hits.get());
	}

	static void waitFor(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(done.getAsBoolean());
	}
}
