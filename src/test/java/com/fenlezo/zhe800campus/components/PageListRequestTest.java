/*
 * Exercises PageListRequest against a LocalServer that serves a full page of three numbers first
 * and a short page of two after it. parseData turns each JSON array into Integers, and the
 * listener records for every page the shared allData list, a copy of its contents at that moment,
 * the page number and the last-page flag. The server logs each raw query, so the tests can check
 * the key names and page numbers that were sent.
 */
package com.fenlezo.zhe800campus.components;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.fenlezo.android.framework.LocalServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Paged loading: each page's query under the caller's keys, the shared allData, the last page. */
@RunWith(RobolectricTestRunner.class)
public class PageListRequestTest {

	private LocalServer server;
	private final List<String> queries = new CopyOnWriteArrayList<>();
	private final List<Object[]> pages = new ArrayList<>(); // allData, copy of allData, page, isLastPage
	/**
	 * Turns a JSON array into Integers; a parse failure is rethrown and fails the test.
	 */
	private final PageListRequest request = new PageListRequest() {
		@Override
		protected List parseData(String result) {
			try {
				JSONArray array = new JSONArray(result);
				List<Object> list = new ArrayList<>();
				for (int i = 0; i < array.length(); i++)
					list.add(array.getInt(i));
				return list;
			} catch (JSONException e) {
				throw new IllegalStateException(e);
			}
		}
	};

	@Before
	public void setUp() throws Exception {
		server = new LocalServer(exchange -> {
			String query = exchange.getRequestURI().getRawQuery();
			queries.add(query);
			// page 1 is full (3 of 3), page 2 holds 2
			boolean first = query.contains("limit=1&") || query.startsWith("page=1&");
			LocalServer.reply(exchange, 200, first ? "[1,2,3]" : "[4,5]");
		});
		// With 3 per page, the first answer of 3 is a full page and the answer of 2 is the last.
		request.setPageSize(3);
		request.setPageResponseListener(new PageListResponse() {
			public boolean onStartRequest(int page) {
				return true;
			}

			public void onPageResponse(List allData, List pageData, int page, boolean isLastPage) {
				// allData is one list that keeps growing, so a copy records what it held at this
				// page while the original shows identity across pages.
				pages.add(new Object[] { allData, new ArrayList<Object>(allData), page, isLastPage });
			}

			public void onError(String msg, Throwable ex, int page) {
				// Any error fails the test at once.
				throw new AssertionError(ex);
			}
		});
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void awaitPages(int count) throws InterruptedException {
		LocalServer.await(() -> pages.size() >= count);
		// Polling only waits for at least count pages; the equality also rules out extra ones.
		assertEquals(count, pages.size());
	}

	@Test
	public void asksPageOneThenTwoUnderTheCallersKeysAndMarksTheShortPageLast() throws Exception {
		// limit carries the page number and offset carries the page size, as the recorded queries
		// show.
		request.setPageIndexKey("limit");
		request.setPageCountKey("offset");
		// The base URL already has a query, so the page keys are joined to it with &.
		request.setBaseUrl("http://m.api.deals.example/deals?cat=1");
		request.reload();
		awaitPages(1);
		request.nextPage();
		awaitPages(2);

		// Only the page number changes between the two requests.
		assertEquals(List.of("cat=1&limit=1&offset=3", "cat=1&limit=2&offset=3"), queries);
		assertEquals(List.of(1, 2, 3), pages.get(0)[1]);
		assertFalse((Boolean) pages.get(0)[3]);
		assertEquals(List.of(1, 2, 3, 4, 5), pages.get(1)[1]);
		assertEquals(2, pages.get(1)[2]);
		assertTrue((Boolean) pages.get(1)[3]);
		// Both pages report the same allData list.
		assertSame(pages.get(0)[0], pages.get(1)[0]);
	}

	@Test
	public void reloadStartsAgainAtPageOneWithAllDataEmptied() throws Exception {
		// With no keys set, the defaults page and per_page are used.
		request.setBaseUrl("http://m.api.deals.example/deals");
		request.reload();
		awaitPages(1);
		request.nextPage();
		awaitPages(2);
		request.reload();
		awaitPages(3);

		// The third request starts again at page 1.
		assertEquals("page=1&per_page=3", queries.get(2));
		assertEquals(1, request.getCurrentLoadingPage());
		assertEquals(List.of(1, 2, 3), pages.get(2)[1]);
		// allData is emptied and refilled, not replaced: the same list holds only the new first
		// page.
		assertSame(pages.get(0)[0], pages.get(2)[0]);
	}
}
