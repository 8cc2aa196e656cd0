/*
 * Shows how BaseListActivity retries a page that times out. A local server answers /deals, delays
 * the first slowAnswers requests past the client's socket timeout and counts every request in
 * hits. The shared HTTP client's timeout is cut to 300 ms for the test and restored afterwards.
 * load pumps the main looper until the activity reports data or an error.
 */
package com.fenlezo.zhe800campus.activities.abstracts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.fenlezo.android.framework.ServiceManager;
import com.sun.net.httpserver.HttpServer;

import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * A page that times out is asked again up to 3 times without telling the screen; the 4th timeout
 * reaches loadError with the SocketTimeoutException itself.
 */
@RunWith(RobolectricTestRunner.class)
public class BaseListActivityTimeoutTest {

	/**
	 * Records only the outcome: handled counts handlerData calls and error keeps what reached
	 * loadError.
	 */
	public static class PagedActivity extends BaseListActivity {
		int handled;
		Throwable error;

		@Override
		protected void handlerData(List allData, List loadData, boolean isLastPage) {
			handled++;
		}

		@Override
		protected void loadError(String msg, Throwable ex, int requestPage) {
			error = ex;
		}

		@Override
		protected void handleTitleBarEvent(int id) {
		}
	}

	private HttpServer server;
	private final AtomicInteger hits = new AtomicInteger();
	private volatile int slowAnswers; // this many first requests answer after the client gave up
	/**
	 * Kept so tearDown can restore the shared client's timeout for later tests.
	 */
	private HttpParams clientParams;
	private int soTimeout;

	@Before
	public void setUp() throws Exception {
		// Port 0 lets the system pick a free port.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		// A cached pool lets a retry be served while an earlier slow answer is still sleeping.
		server.setExecutor(Executors.newCachedThreadPool());
		server.createContext("/deals", exchange -> {
			// Every request is counted; the first slowAnswers sleep 1000 ms, well past the 300 ms
			// timeout.
			if (hits.incrementAndGet() <= slowAnswers) {
				try {
					Thread.sleep(1000);
				} catch (InterruptedException ignored) {
				}
			}
			byte[] body = "[]".getBytes();
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		// api.host points at this server; the deals URL given to reLoadData names another host,
		// and the hit counts show where requests arrive.
		System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());
		clientParams = ServiceManager.getNetworkService().getHttpClient().getParams();
		soTimeout = HttpConnectionParams.getSoTimeout(clientParams);
		HttpConnectionParams.setSoTimeout(clientParams, 300);
	}

	@After
	public void tearDown() {
		HttpConnectionParams.setSoTimeout(clientParams, soTimeout);
		server.stop(0);
		System.clearProperty("api.host");
	}

	private PagedActivity load() throws InterruptedException {
		PagedActivity activity = Robolectric.buildActivity(PagedActivity.class).create().get();
		activity.reLoadData("http://m.api.deals.example/deals", 106);
		long end = System.currentTimeMillis() + 20000;
		// Runs posted results on the main looper until one outcome arrives, giving up after 20 s;
		// the sleep lets the network threads move on.
		while (activity.handled == 0 && activity.error == null && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		return activity;
	}

	@Test
	public void threeTimeoutsAreRetriedSilently() throws Exception {
		// Three slow answers and a fast fourth: four hits, one page handled, no error.
		slowAnswers = 3;
		PagedActivity activity = load();
		assertEquals(1, activity.handled);
		assertEquals(null, activity.error);
		assertEquals(4, hits.get());
	}

	@Test
	public void theFourthTimeoutReachesLoadError() throws Exception {
		// Every answer is slow, so after four hits the timeout itself reaches loadError.
		slowAnswers = 100;
		PagedActivity activity = load();
		assertEquals(0, activity.handled);
		assertTrue(activity.error instanceof SocketTimeoutException);
		assertEquals(4, hits.get());
	}
}
