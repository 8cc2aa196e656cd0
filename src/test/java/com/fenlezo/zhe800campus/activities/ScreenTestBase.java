/*
 * Starts a LocalServer per test that answers passport login and sign-in check-ins and 404s
 * everything else, logging each request as method, path and body. Screens are launched from a
 * plain host activity so they get exactly the intent their own invoke method builds. login signs
 * in through Session2 against the same server and waits until the session counts as logged in.
 */
package com.fenlezo.zhe800campus.activities;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.fenlezo.android.framework.LocalServer;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.sun.net.httpserver.HttpExchange;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

/** Shared set-up of the screen tests: a passport / points server on 127.0.0.1 and screens started as their callers start them. */
abstract class ScreenTestBase {
	/**
	 * The user returned by a successful login; the tests check its id u1 and invite code inv42.
	 */
	static final String USER = "{\"id\":\"u1\",\"name\":\"ming\",\"phone_number\":\"13800000000\",\"active\":true,\"partner\":null,"
			+ "\"invite_code\":\"inv42\"}";
	/**
	 * Written by server threads while tests read it, hence the copy-on-write list.
	 */
	final List<String> requests = new CopyOnWriteArrayList<>();
	LocalServer server;

	@Before
	public void startServer() throws IOException {
		server = new LocalServer(this::answer);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void answer(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String body = LocalServer.body(ex);
		// Logged before routing, so refused logins and 404s are recorded too.
		requests.add(ex.getRequestMethod() + " " + path + " " + body);
		if (path.equals("/m/sessions")) {
			// Only the name ming with the password secret succeeds; both are matched as substrings
			// of the form body.
			if (body.contains("login_name=ming") && body.contains("password=secret")) {
				ex.getResponseHeaders().add("Set-Cookie", "session=tok1; Path=/");
				LocalServer.reply(ex, 200, USER);
			} else {
				// A 401 carrying the message that the login screen shows as a toast.
				LocalServer.reply(ex, 401, "{\"message\":\"用户名或密码错误\"}");
			}
		} else if (path.equals("/checkins")) {
			LocalServer.reply(ex, 200, "{\"status\":1,\"score\":\"5\",\"day\":\"3\",\"current_score\":\"105\",\"tomorrow_score\":\"6\"}");
		} else {
			LocalServer.reply(ex, 404, "{}");
		}
	}

	/** Lets invoke(...) start the screen from a plain activity, then builds the screen from that intent. */
	static <T extends Activity> T launch(Class<T> screen, Consumer<Activity> invoke) {
		// A plain activity hosts the call so its started intent can be captured.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		invoke.accept(host);
		Intent intent = shadowOf(host).getNextStartedActivity();
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	static void login() throws InterruptedException {
		// The callbacks do nothing; the wait on isLogin below is what shows the login worked.
		Session2.doLogin(Tao800API.PASSPORT_LOGIN_URL, "zhe800.com", "ming", "secret", new Session2.IBaseCallBack() {
			public void onSuccess(String json) {
			}

			public void onFail(String msg) {
			}

			public void connectTimeout() {
			}
		});
		LocalServer.await(Session2::isLogin);
	}
}
