/*
 * Test helper that serves requests from a local HTTP server on a free port and points the api.host
 * system property at it; stop undoes both. await polls a condition while running the Robolectric
 * main looper, so callbacks posted there, such as onPostExecute, get to run.
 */
package com.fenlezo.android.framework;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.function.BooleanSupplier;

/** An HttpServer on 127.0.0.1 that api.host points at, and a wait that runs the main looper. */
public class LocalServer {
	public final HttpServer server;

	public LocalServer(HttpHandler handler) throws IOException {
		// Port 0 lets the system choose a free port, which is read back when api.host is set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", handler);
		server.start();
		System.setProperty("api.host", "http://127.0.0.1:" + server.getAddress().getPort());
	}

	public void stop() {
		server.stop(0);
		System.clearProperty("api.host");
	}

	public static void reply(HttpExchange ex, int status, String body) throws IOException {
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		// The length sent is the byte count of the UTF-8 body, not its character count.
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}

	public static String body(HttpExchange ex) throws IOException {
		return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
	}

	public static void await(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				// Gives up after 15 seconds of polling.
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
	}
}
