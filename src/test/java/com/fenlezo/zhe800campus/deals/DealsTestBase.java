/*
 * Shared static helpers and setup for the deal tests. A class initializer fixes the JVM's default
 * zone so that local time falls in the 18:00 hour, and a @Before brings the Android clock up to
 * real time. The other helpers read adapters, tap rows, swipe pull views and find started
 * activities and server requests. Each helper that acts idles afterwards, and each one that reads
 * waits through AppHost.await, so asynchronous loads have settled before assertions run.
 */
package com.fenlezo.zhe800campus.deals;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.adapters.BannerAdapter;
import com.fenlezo.zhe800campus.components.CustomViewPager;
import com.fenlezo.zhe800campus.components.PullToRefreshBase;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.Deal;

import org.junit.Before;

import localapi.Data;
import localapi.Http;

import java.time.Clock;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/** Shared steps of the deal-browsing tests: the clock at 18:xx local time, lists read as the user sees them, taps. */
abstract class DealsTestBase {
	static {
		// From 17:00 tomorrow's list opens, from 10:00 the preview slides, before 20:00 the coming deals; 18:xx suits all.
		int off = ((18 - ZonedDateTime.now(ZoneOffset.UTC).getHour()) % 24 + 24) % 24;
		// off is the hours to add to UTC to reach 18:00, first as 0..23; values above 14 become
		// negative so the offset stays within real zones. At 08:00 UTC off is 10; at 22:00 UTC it
		// is 20, which becomes -4.
		off = off > 14 ? off - 24 : off;
		// a named zone, which android.text.format.Time knows too ("Etc/GMT+6" is UTC-6)
		String zone = off == 0 ? "Etc/GMT" : "Etc/GMT" + (off > 0 ? "-" : "+") + Math.abs(off);
		TimeZone.setDefault(TimeZone.getTimeZone(zone));
		Data.clock = Clock.system(ZoneId.of(zone));
	}

	/** The framework's clock (Robolectric's, which starts near 1970) set to the real time that java.util.Date and the server read. */
	@Before
	public void realTime() {
		SystemClock.setCurrentTimeMillis(System.currentTimeMillis());
	}

	/** Logs out (Session2, as the account screen does) when someone is logged in. */
	static void logout() {
		if (!Session2.isLogin()) return;
		Session2.doLogout(Tao800API.PASSPORT_LOGIN_URL, "zhe800.com", new Session2.ILogoutCallback() {
			public void logoutSuccess(String json) {
			}

			public void logoutFail() {
			}
		});
		AppHost.await(() -> !Session2.isLogin());
	}

	/** The rows of a list or grid (headers and footers left out) once some have arrived. */
	static List<Object> rows(AdapterView<?> view) {
		// The wait ends only once the unwrapped adapter has at least one item; the items are then
		// copied by index.
		AppHost.await(() -> inner(view) != null && inner(view).getCount() > 0);
		List<Object> l = new ArrayList<>();
		for (int i = 0; i < inner(view).getCount(); i++) l.add(inner(view).getItem(i));
		return l;
	}

	static List<Object> rows(Activity a, int pullId) {
		return rows((AdapterView<?>) ((PullToRefreshBase<?>) a.findViewById(pullId)).getRefreshableView());
	}

	static List<String> titles(List<Object> deals) {
		List<String> l = new ArrayList<>();
		for (Object d : deals) l.add(((Deal) d).title);
		return l;
	}

	private static ListAdapter inner(AdapterView<?> view) {
		Object a = view.getAdapter();
		// A HeaderViewListAdapter is unwrapped so headers and footers are not counted; any other
		// adapter is used as is.
		return (ListAdapter) (a instanceof HeaderViewListAdapter h ? h.getWrappedAdapter() : a);
	}

	/** Taps row {@code pos} (headers left out) as the user does: the row's own click handler, else the list's. */
	static void tap(AdapterView<?> view, int pos) {
		// Positions passed in leave headers out, but performItemClick takes the full position, so
		// with 2 headers row 0 is clicked as position 2.
		int headers = view.getAdapter() instanceof HeaderViewListAdapter h ? h.getHeadersCount() : 0;
		// A fresh row view is built from the inner adapter rather than found on screen, so rows
		// outside the visible area can be tapped too.
		View row = inner(view).getView(pos, null, (ViewGroup) view);
		View clickable = clickable(row);
		if (clickable != null) clickable.performClick();
		else view.performItemClick(row, pos + headers, pos);
		AppHost.idle(0);
	}

	static void tap(Activity a, int pullId, int pos) {
		tap((AdapterView<?>) ((PullToRefreshBase<?>) a.findViewById(pullId)).getRefreshableView(), pos);
	}

	/**
	 * Depth-first: the view itself if it has a click listener, else the first such descendant in
	 * child order, else null.
	 */
	private static View clickable(View v) {
		if (v.hasOnClickListeners()) return v;
		if (v instanceof ViewGroup g) {
			for (int i = 0; i < g.getChildCount(); i++) {
				View c = clickable(g.getChildAt(i));
				if (c != null) return c;
			}
		}
		return null;
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		AppHost.idle(0);
	}

	/** Taps banner {@code index} of the carousel in {@code carousel} (an AdvertiseLayout), once the banners have arrived. */
	static void tapBanner(View carousel, int index) {
		CustomViewPager pager = (CustomViewPager) carousel.findViewById(R.id.vp_advertise);
		AppHost.await(() -> pager.getAdapter() != null);
		pager.setCurrentItem(index, false);
		((BannerAdapter) pager.getAdapter()).getItem(index).performClick();
		AppHost.idle(0);
	}

	static int bannerCount(View carousel) {
		CustomViewPager pager = (CustomViewPager) carousel.findViewById(R.id.vp_advertise);
		AppHost.await(() -> pager.getAdapter() != null);
		return pager.getAdapter().getCount();
	}

	/** A finger drag on a pull list or grid: up at the end of the list loads the next page, down at the top refreshes. */
	static void swipe(Activity a, int pullId, boolean up) {
		PullToRefreshBase<?> pull = (PullToRefreshBase<?>) a.findViewById(pullId);
		AbsListView list = pull.getRefreshableView();
		// Scrolls to the top for a pull down, or to six rows before the end for a pull up, 0 when
		// there are fewer rows.
		list.setSelection(up ? Math.max(0, list.getCount() - 6) : 0);
		AppHost.idle(100);
		// The drag runs from 20 px inside one edge toward the other in ten equal moves: on a 1000
		// px view a pull up starts at 980 with steps of -96 and ends at 20.
		float from = up ? pull.getHeight() - 20 : 20, step = (up ? -1 : 1) * (pull.getHeight() - 40) / 10f;
		long t = SystemClock.uptimeMillis();
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, from, 0));
		for (int i = 1; i <= 10; i++) pull.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 16, MotionEvent.ACTION_MOVE, 100, from + i * step, 0));
		pull.dispatchTouchEvent(MotionEvent.obtain(t, t + 200, MotionEvent.ACTION_UP, 100, from + 10 * step, 0));
		// Two seconds of idle time let the release settle and the load it starts complete.
		AppHost.idle(2000);
	}

	static Activity tab(MainTabActivity main, int index) {
		return AppHost.tab(main, index);
	}

	/** The activity {@code from} started last, built; it must be of {@code type}. */
	static <T extends Activity> T opened(Activity from, Class<T> type) {
		Activity next = AppHost.next(from);
		assertEquals(type, next.getClass());
		return type.cast(next);
	}

	static String loadedUrl(Activity a, int webViewId) {
		WebView wv = (WebView) a.findViewById(webViewId);
		AppHost.await(() -> shadowOf(wv).getLastLoadedUrl() != null);
		return shadowOf(wv).getLastLoadedUrl();
	}

	/** The last request the local server answered on a path ending with {@code end}. */
	static Http.Req request(String end) {
		// Scans a copy of the log from newest to oldest, so the latest matching request wins.
		List<Http.Req> all = new ArrayList<>(AppHost.server().requests);
		for (int i = all.size() - 1; i >= 0; i--) {
			if (all.get(i).path.endsWith(end)) return all.get(i);
		}
		throw new AssertionError("no request to " + end);
	}
}
