/*
 * Checks that DataRequest answers a repeated URL from its cache while the cache time lasts, goes
 * to the server again on renew(), and skips the cache when the time is zero. The server counts its
 * hits and puts the count in each body, so the final list of answers shows which calls reached it.
 */
package com.fenlezo.android.framework.data;

import static org.junit.Assert.assertEquals;

import com.fenlezo.android.framework.LocalServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
@Config(application = com.fenlezo.android.framework.Application.class)
public class DataRequestTest {

	@Test
	public void cachedWithinItsTimeAndFetchedAgainByRenew() throws Exception {
		AtomicInteger hits = new AtomicInteger();
		LocalServer server = new LocalServer(ex -> LocalServer.reply(ex, 200, "answer " + hits.incrementAndGet()));
		List<String> answers = new ArrayList<>();
		IConsumer consumer = new IConsumer() {
			@Override
			public void onDataResponse(String data) {
				answers.add(data);
			}

			@Override
			public void onDataError(String message, Throwable throwable) {
				answers.add("error " + message);
			}
		};
		try {
			// nanoTime makes the URL unique per run, so no cached entry left by another test can
			// answer the first request.
			String url = "http://service.example/basedata/school?keyword=" + System.nanoTime();
			DataRequest.create().setParams(url).setCacheTime(60000).setConsumer(consumer).submit();
			LocalServer.await(() -> answers.size() == 1);
			// Same URL inside the 60000 ms window, so it is answered from cache and the body still
			// reads answer 1.
			DataRequest.create().setParams(url).setCacheTime(60000).setConsumer(consumer).submit();
			LocalServer.await(() -> answers.size() == 2);
			// renew() goes past the cache even though the entry is still fresh, which gives answer
			// 2.
			DataRequest.create().setParams(url).setCacheTime(60000).setConsumer(consumer).renew();
			LocalServer.await(() -> answers.size() == 3);
			// A cache time of 0 fetches again and gives answer 3.
			DataRequest.create().setParams(url).setCacheTime(0).setConsumer(consumer).submit();
			LocalServer.await(() -> answers.size() == 4);
		} finally {
			server.stop();
		}
		assertEquals(List.of("answer 1", "answer 1", "answer 2", "answer 3"), answers);
	}
}
