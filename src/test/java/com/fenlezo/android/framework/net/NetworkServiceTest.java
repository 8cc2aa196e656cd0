/*
 * Exercises the network service from ServiceManager in three ways: an async get whose callback
 * must run on the main looper with status and body, a form post with a cookie, and a blocking
 * getSync. The server echoes method, path, Host, Cookie and body into seen, so one string shows
 * what left the client. That includes the host name from the URL arriving as the Host header even
 * though the request is answered by LocalServer.
 */
package com.fenlezo.android.framework.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import com.fenlezo.android.framework.LocalServer;
import com.fenlezo.android.framework.ServiceManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class NetworkServiceTest {
	private LocalServer server;
	/**
	 * Holds the last request as the handler saw it; each new request overwrites it.
	 */
	private final AtomicReference<String> seen = new AtomicReference<>();

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void callbackRunsOnMainThreadWithBody() throws Exception {
		server = new LocalServer(ex -> LocalServer.reply(ex, 200, "hello " + ex.getRequestURI()));
		AtomicReference<String> result = new AtomicReference<>();
		ServiceManager.getNetworkService().get("http://m.api.deals.example/deals?id=3", (status, body) ->
				result.set(status + " " + body + " " + (Looper.myLooper() == Looper.getMainLooper())));
		LocalServer.await(() -> result.get() != null);
		assertEquals("200 hello /deals?id=3 true", result.get());
	}

	@Test
	public void apiHostTakesAnyHostAndSchemeToLocalServer() throws Exception {
		server = new LocalServer(ex -> {
			seen.set(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("Host")
					+ " " + ex.getRequestHeaders().getFirst("Cookie") + " " + LocalServer.body(ex));
			LocalServer.reply(ex, 200, "{}");
		});
		HttpRequester requester = new HttpRequester();
		Map<String, Object> params = new HashMap<>();
		// A non-ASCII value checks that the form body is UTF-8 percent-encoded, so the character
		// arrives as %E5%A5%BD.
		params.put("content", "好");
		requester.setParams(params);
		requester.setCookie("session=abc");
		AtomicReference<Integer> status = new AtomicReference<>();
		// Even with an https URL, the query stays on the path and the parameters go in the body,
		// as the echoed string shows.
		ServiceManager.getNetworkService().post("https://passport.shop.example/m/users?x=1", (s, body) -> status.set(s), requester);
		LocalServer.await(() -> status.get() != null);
		assertEquals(200, (int) status.get());
		assertEquals("POST /m/users?x=1 passport.shop.example session=abc content=%E5%A5%BD", seen.get());

		// getSync returns the body directly on the calling thread, and afterwards seen holds the
		// GET.
		String body = ServiceManager.getNetworkService().getSync("http://stats.example/collect");
		assertEquals("{}", body);
		assertTrue(seen.get().startsWith("GET /collect stats.example"));
	}
}
