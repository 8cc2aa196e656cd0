/*
 * Helpers the points tests share, built on AppHost's server, waits and tracking of started
 * activities. A @Before step clears ReceiveAddressTable's database field, and mainAs clears
 * IntegralOperate's callbacks before logging a user in against the local server. tap, page,
 * awaitText, awaitDialog and awaitToast move through screens and wait on what they show, all
 * through AppHost.await. data exposes the server's stored records for checks, and sentUrls hooks
 * the app's HTTP client so that the full URL of each request, scheme included, is recorded.
 */
package com.fenlezo.zhe800campus.points;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.UserLoginActivity;
import com.fenlezo.zhe800campus.beans.ReceiveAddressTable;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.host.AppHost;

import localapi.Data;
import localapi.Http;

import org.apache.http.HttpHost;
import org.apache.http.protocol.ExecutionContext;
import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** Shared steps of the points tests: the main screen with a user logged in, taps, texts, dialogs and toasts. */
abstract class PointsTestBase {
	/**
	 * Tab indexes on the main screen: the points mall and the user centre.
	 */
	static final int MALL_TAB = 2, USER_TAB = 3;

	/** ReceiveAddressTable keeps the database of the first test's application; each test has its own. */
	@Before
	public void forgetThePastTestsDatabase() throws Exception {
		// Reached by reflection; setting it to null on the singleton makes the table drop the
		// database it kept from an earlier test.
		Field da = ReceiveAddressTable.class.getDeclaredField("da");
		da.setAccessible(true);
		da.set(ReceiveAddressTable.getInstance(), null);
	}

	/**
	 * The main screen with {@code user} logged in. Session2 and IntegralOperate keep statics between the tests
	 * of a class, so this waits for this login's own answer and drops points requests a past test left waiting.
	 */
	static MainTabActivity mainAs(String user) {
		IntegralOperate.integralCallBacks.clear();
		MainTabActivity main = AppHost.startMain();
		// A one-element array, so the anonymous callback can set the flag that the lambda below
		// reads.
		boolean[] done = new boolean[1];
		Session2.doLogin(Tao800API.PASSPORT_LOGIN_URL, "zhe800.com", user, "123456", new Session2.IBaseCallBack() {
			public void onSuccess(String json) {
				done[0] = true;
			}

			public void onFail(String message) {
				// A failed or unanswered login ends the test at once with its message.
				throw new AssertionError(message);
			}

			public void connectTimeout() {
				throw new AssertionError("no answer");
			}
		});
		AppHost.await(() -> done[0]);
		return main;
	}

	static Activity tab(MainTabActivity main, int index) {
		return AppHost.tab(main, index);
	}

	static Data data() {
		return AppHost.server().data();
	}

	/** Taps the view {@code id} of {@code screen} and returns the activity that the tap started. */
	static <T extends Activity> T tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		// Runs the work the click posted before asking AppHost for the next activity started from
		// screen.
		AppHost.idle(0);
		return AppHost.next(screen);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return text(screen.getWindow().getDecorView(), id);
	}

	/** Waits until view {@code id} of {@code screen} shows something containing {@code part}. */
	static void awaitText(Activity screen, int id, String part) {
		try {
			// On timeout the message gives the text actually shown and every request the server
			// answered.
			AppHost.await(() -> text(screen, id).contains(part));
		} catch (AssertionError e) {
			throw new AssertionError("no \"" + part + "\" in \"" + text(screen, id) + "\"; served:" + served());
		}
	}

	/** The requests the server has answered, for failure messages. */
	static String served() {
		StringBuilder sb = new StringBuilder();
		for (Http.Req r : AppHost.server().requests) {
			// One line per request: method, path and params separated by spaces, with the cookies
			// appended straight after the params.
			sb.append('\n').append(r.method).append(' ').append(r.path).append(' ').append(r.params).append(r.cookies);
		}
		return sb.toString();
	}

	static void awaitToast(String part) {
		// String.valueOf turns a missing toast into the text "null", so contains never meets a
		// null.
		AppHost.await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
	}

	/** Waits for a shown dialog whose view {@code id} contains {@code part} and returns it. */
	static Dialog awaitDialog(int id, String part) {
		AppHost.await(() -> {
			Dialog d = ShadowDialog.getLatestDialog();
			return d != null && d.isShowing() && d.findViewById(id) != null
					&& ((TextView) d.findViewById(id)).getText().toString().contains(part);
		});
		return ShadowDialog.getLatestDialog();
	}

	/** The list {@code listId} of page {@code page} of the pager {@code pagerId}, shown and loaded with {@code rows} rows. */
	static ListView page(FragmentActivity screen, int pagerId, int page, int listId, int rows) {
		((ViewPager) screen.findViewById(pagerId)).setCurrentItem(page);
		// The tag FragmentPagerAdapter gives each page's fragment is the pager id and page index
		// joined; for example, page 1 of a pager with id 7 gets android:switcher:7:1.
		String tag = "android:switcher:" + pagerId + ":" + page;
		// Both the fragment and its view have to exist before the list can be looked up inside it.
		AppHost.await(() -> screen.getSupportFragmentManager().findFragmentByTag(tag) != null
				&& screen.getSupportFragmentManager().findFragmentByTag(tag).getView() != null);
		Fragment f = screen.getSupportFragmentManager().findFragmentByTag(tag);
		ListView list = ((PullListView) f.getView().findViewById(listId)).getRefreshableView();
		// Waits for an exact count of data rows; too many rows and too few both keep the wait
		// going.
		AppHost.await(() -> rows(list) == rows);
		return list;
	}

	static int rows(ListView list) {
		// Gives -1 while the list has no adapter, so no expected count matches it; otherwise
		// headers and footers are taken off, so 9 items with 1 header and 1 footer give 7.
		return list.getAdapter() == null ? -1 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Row {@code i} (past the headers) as the list's adapter makes it. */
	static View row(ListView list, int i) {
		// Builds a new row view with no recycled view, so it works for rows off the screen too;
		// clicks reach whatever listeners the adapter set on it.
		return list.getAdapter().getView(list.getHeaderViewsCount() + i, null, list);
	}

	static boolean started(Activity from, Class<?> type) {
		Intent i = shadowOf(from).peekNextStartedActivity();
		// Peeks without taking the intent off the queue, so a later check still sees it.
		return i != null && i.getComponent().getClassName().equals(type.getName());
	}

	/** Types into the EditText {@code id} of {@code screen}. */
	static void type(Activity screen, int id, String value) {
		((EditText) screen.findViewById(id)).setText(value);
	}

	/** Hands the result {@code finished} set back to {@code caller}, as the system does when it closes. */
	static void returnTo(Activity caller, Activity finished) {
		assertTrue(finished.isFinishing());
		// Uses the finished activity's own intent as the request, together with the result code
		// and data it set.
		shadowOf(caller).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
		AppHost.idle(0);
	}

	/** Logs in through the login screen that {@code caller} opened for a result, and hands the result back. */
	static void loginThroughScreen(Activity caller, String user) {
		// The login screen has to be the next activity AppHost saw started from caller.
		UserLoginActivity login = AppHost.next(caller);
		type(login, R.id.edit_usename, user);
		type(login, R.id.edit_passwrod, "123456");
		login.findViewById(R.id.btn_login).performClick();
		AppHost.await(login::isFinishing);
		returnTo(caller, login);
	}

	/** Scheme, host and path of each request the app sends from now on (the server sees no scheme). */
	static List<String> sentUrls() {
		// Copy-on-write, since the interceptor may add from the client's threads while the test
		// reads the list.
		List<String> sent = new CopyOnWriteArrayList<>();
		ServiceManager.getNetworkService().getHttpClient().addRequestInterceptor((request, context) -> sent.add(
				((HttpHost) context.getAttribute(ExecutionContext.HTTP_TARGET_HOST)).toURI() + request.getRequestLine().getUri()));
		return sent;
	}
}
