/*
 * Checks FileDownload against a LocalServer that serves a 100000-byte body for one path and a 404
 * for every other path. Progress and outcome come back as Message.what values on a main-looper
 * Handler, which appends them to whats. A good download must give two or more PROGRESS messages,
 * then a single DONE at the end, and must write the same bytes into the app's files dir. A missing
 * file gives FAILED alone.
 */
package com.fenlezo.android.framework.net;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.LocalServer;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class FileDownloadTest {

	private LocalServer server;
	/**
	 * The body is large so that the download reports several progress steps. Setting byte 7 means
	 * the content comparison does not rest on a file of zeros.
	 */
	private final byte[] apk = new byte[100000];
	private final List<Integer> whats = new ArrayList<>();
	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			whats.add(msg.what);
		}
	};

	@Before
	public void setUp() throws Exception {
		apk[7] = 42;
		server = new LocalServer(ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/download/app.apk");
			// A length of -1 declares no body, which suits the 404 because nothing is written.
			ex.sendResponseHeaders(found ? 200 : 404, found ? apk.length : -1);
			if (found)
				ex.getResponseBody().write(apk);
			ex.close();
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void reportsProgressThenDone() throws Exception {
		// The server matches only on the path, so the host in the URL does not matter to it.
		new FileDownload(RuntimeEnvironment.getApplication()).download("http://m.api.deals.example/download/app.apk", "app.apk", handler);
		waitForEnd();
		assertEquals(Integer.valueOf(FileDownload.DONE), whats.get(whats.size() - 1));
		assertTrue(whats.size() > 2);
		// Every message before the last must be PROGRESS, so DONE comes once and only at the end.
		assertTrue(whats.subList(0, whats.size() - 1).stream().allMatch(w -> w == FileDownload.PROGRESS));
		File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "app.apk");
		assertArrayEquals(apk, Files.readAllBytes(file.toPath()));
	}

	@Test
	public void missingFileFails() throws Exception {
		new FileDownload(RuntimeEnvironment.getApplication()).download("http://m.api.deals.example/download/none.apk", "none.apk", handler);
		waitForEnd();
		// A missing file must give FAILED with no PROGRESS before it.
		assertEquals(List.of(FileDownload.FAILED), whats);
	}

	/**
	 * Waits for either end message, so both tests can share it.
	 */
	private void waitForEnd() throws InterruptedException {
		LocalServer.await(() -> whats.contains(FileDownload.DONE) || whats.contains(FileDownload.FAILED));
	}
}
