/*
 * Drives Session2 login, auto-login and logout against a LocalServer whose handler plays the
 * sessions endpoint, then checks the callback text, the login state and the cookie stored per
 * domain. The handler and the test share the live flag: a good login sets it, and a DELETE clears
 * it. Only while it is set does a request that carries the issued cookie get the user back. Each
 * step goes through call(), which turns the callback into a string and waits for it, so the
 * assertions run in order against one server.
 */
package com.fenlezo.android.framework.auth;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.framework.LocalServer;
import com.fenlezo.android.framework.store.beans.CookieTable;
import com.sun.net.httpserver.HttpExchange;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.net.ServerSocket;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class Session2Test {
	private static final String URL = "https://passport.fenlezo.com/m/sessions";
	private static final String USER = "{\"id\":\"7\",\"name\":\"小明\",\"active\":true,\"partner\":null}";

	/**
	 * True between a successful login and the next DELETE; the handler reads it to decide whether
	 * a cookie-only request still belongs to a live session.
	 */
	private final AtomicBoolean live = new AtomicBoolean();

	/**
	 * Branch order matters: DELETE always ends the session. Otherwise the form body is compared as
	 * a set of key=value pairs, so parameter order does not matter, while an extra or missing
	 * field falls through to the cookie check. Anything left gets 401 with the message the failure
	 * assertions expect.
	 */
	private void passport(HttpExchange ex) throws IOException {
		String cookie = ex.getRequestHeaders().getFirst("Cookie");
		if (ex.getRequestMethod().equals("DELETE")) {
			live.set(false);
			LocalServer.reply(ex, 200, "{\"status\":0}");
		} else if (java.util.Set.of(LocalServer.body(ex).split("&")).equals(java.util.Set.of("login_name=ming", "password=secret"))) {
			live.set(true);
			// This is the cookie the client must store under its domain and send back on
			// auto-login.
			ex.getResponseHeaders().add("Set-Cookie", "session=tok7; Path=/");
			LocalServer.reply(ex, 200, USER);
		} else if (live.get() && "session=tok7".equals(cookie)) {
			LocalServer.reply(ex, 200, USER);
		} else {
			LocalServer.reply(ex, 401, "{\"message\":\"用户名或密码错误\"}");
		}
	}

	/**
	 * Maps each outcome to its own prefixed string, so one equality assertion tells success,
	 * failure and timeout apart.
	 */
	private static Session2.IBaseCallBack into(AtomicReference<String> result) {
		return new Session2.IBaseCallBack() {
			public void onSuccess(String json) {
				result.set("ok " + json);
			}

			public void onFail(String message) {
				result.set("fail " + message);
			}

			public void connectTimeout() {
				result.set("timeout");
			}
		};
	}

	/**
	 * Starts the request with an empty holder and blocks in LocalServer.await until some callback
	 * has filled it, then returns that text.
	 */
	private static String call(java.util.function.Consumer<AtomicReference<String>> call) throws InterruptedException {
		AtomicReference<String> result = new AtomicReference<>();
		call.accept(result);
		LocalServer.await(() -> result.get() != null);
		return result.get();
	}

	@Test
	public void loginKeepsCookieByDomainAutoLoginSendsItLogoutEndsIt() throws Exception {
		LocalServer server = new LocalServer(this::passport);
		try {
			// A wrong password must fail before any login has happened, leaving no session.
			assertEquals("fail 用户名或密码错误", call(r -> Session2.doLogin(URL, "zhe800.com", "ming", "wrong", into(r))));
			assertFalse(Session2.isLogin());

			assertEquals("ok " + USER, call(r -> Session2.doLogin(URL, "zhe800.com", "ming", "secret", into(r))));
			assertTrue(Session2.isLogin());
			assertEquals("7", Session2.getLoginUser().getId());
			assertEquals("session=tok7", CookieTable.getInstance().getCookieByDomain("zhe800.com"));
			// Cookies are kept per domain: a domain that never got one yields the empty string,
			// not null.
			assertEquals("", CookieTable.getInstance().getCookieByDomain("shop.example"));

			// Auto-login sends no credentials, so it can succeed only through the stored cookie
			// while the live flag is set.
			assertEquals("ok " + USER, call(r -> Session2.autoLogin(URL, "zhe800.com", into(r))));

			assertEquals("{\"status\":0}", call(r -> Session2.doLogout(URL, "zhe800.com", new Session2.ILogoutCallback() {
				public void logoutSuccess(String json) {
					r.set(json);
				}

				public void logoutFail() {
					r.set("fail");
				}
			})));
			// After logout both the user and the domain's cookie are gone, so auto-login now falls
			// to the 401 branch.
			assertNull(Session2.getLoginUser());
			assertEquals("", CookieTable.getInstance().getCookieByDomain("zhe800.com"));
			assertEquals("fail 用户名或密码错误", call(r -> Session2.autoLogin(URL, "zhe800.com", into(r))));
		} finally {
			server.stop();
		}
	}

	@Test
	public void connectTimeoutWhenNothingListens() throws Exception {
		int port;
		// Binds a free port and closes it at once, so nothing is listening there when the login is
		// made and the connectTimeout callback is expected.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// The property is cleared in finally so later tests are not left pointing at the dead
		// port.
		System.setProperty("api.host", "http://127.0.0.1:" + port);
		try {
			assertEquals("timeout", call(r -> Session2.doLogin(URL, "zhe800.com", "ming", "secret", into(r))));
		} finally {
			System.clearProperty("api.host");
		}
	}
}
