/*
 * Gives every account test the app's local server through AppHost, a session cleared in memory and
 * a fixed last-known network location. The helpers act on a screen and then idle the main looper,
 * so whatever a tap posted is visible to the next assertion. Server state is read through data()
 * and requests() under a lock on the collection, because the server may still be adding to it.
 * smsCode and fillWizard chain these helpers into the two flows the register tests share.
 */
package com.fenlezo.zhe800campus.account;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.widget.ListView;
import android.widget.TextView;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.UserCenterActivity;
import com.fenlezo.zhe800campus.activities.UserCheckActivity;
import com.fenlezo.zhe800campus.activities.UserCheckInfoActivity;
import com.fenlezo.zhe800campus.components.IntegralOperate;
import com.fenlezo.zhe800campus.host.AppHost;

import localapi.Data;
import localapi.Http;

import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.List;
import java.util.function.Supplier;
import java.util.stream.Collectors;

/** Shared set-up of the account tests: the local server, the user centre tab, typing, taps and waits. */
abstract class AccountTestBase {
	/**
	 * Set by userCentre; tests that take a screen with AppHost.next(main) must call userCentre
	 * first.
	 */
	MainTabActivity main;

	/** Each test starts as a new process: nobody signed in in memory; the device stands at Peking University. */
	@Before
	public void newProcess() throws Exception {
		AppHost.server();
		forget();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(39.99);
		here.setLongitude(116.31);
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
				.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
	}

	/** The process ends: the user and the points requests kept in memory are gone, what the app stored stays. */
	static void forget() throws Exception {
		// The pending points callbacks live in a static list and would otherwise carry over into
		// the next test.
		IntegralOperate.integralCallBacks.clear();
		// loginUser is a private static field of Session2, so reflection is used and the instance
		// argument to set is null.
		Field user = Session2.class.getDeclaredField("loginUser");
		user.setAccessible(true);
		user.set(null, null);
	}

	static Data data() {
		return AppHost.server().data();
	}

	/** The requests the server got whose path ends so. */
	static List<Http.Req> requests(String pathEnd) {
		// Copies the matching requests under the list's lock; later requests are not in the copy,
		// so callers poll.
		synchronized (AppHost.server().requests) {
			return AppHost.server().requests.stream().filter(r -> r.path.endsWith(pathEnd)).collect(Collectors.toList());
		}
	}

	UserCenterActivity userCentre() {
		main = AppHost.startMain();
		// The cast fixes tab index 3 as the user centre.
		UserCenterActivity centre = (UserCenterActivity) AppHost.tab(main, 3);
		return centre;
	}

	/** The user comes back to an activity: it is paused and resumed. */
	static void back(Activity a) {
		// Pause comes before resume, the order the system uses when the user returns; the idle
		// then runs what onResume posted.
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(a);
		ShadowInstrumentation.getInstrumentation().callActivityOnResume(a);
		AppHost.idle(0);
	}

	static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	static void tap(Activity a, int id) {
		a.findViewById(id).performClick();
		// idle(0) runs the tasks queued on the main looper, so toasts and started activities can
		// be asserted right after.
		AppHost.idle(0);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void awaitEquals(String expected, Supplier<String> actual) {
		try {
			// If polling gives up, assertEquals repeats the check so the failure shows the
			// expected and actual values instead of a bare timeout.
			AppHost.await(() -> expected.equals(actual.get()));
		} catch (AssertionError e) {
			assertEquals(expected, actual.get());
		}
	}

	static void awaitText(Activity a, int id, String expected) {
		awaitEquals(expected, () -> text(a, id));
	}

	static void awaitToast(String expected) {
		awaitEquals(expected, ShadowToast::getTextOfLatestToast);
	}

	/** Types the phone into the SMS code button's field, taps it and returns the code the server kept for that phone. */
	static String smsCode(Activity screen, String phone) {
		type(screen, R.id.edit_phone_num, phone);
		tap(screen, R.id.btn_verify_code);
		// The success toast means the server has handed out and stored the code, so the map can be
		// read.
		awaitToast(screen.getString(R.string.regist_get_verify_code_ok));
		synchronized (data()) {
			return data().smsCodes.get(phone);
		}
	}

	/** Waits for the list's rows and taps row {@code position}. */
	static void pick(Activity a, int listId, int position) {
		ListView list = (ListView) a.findViewById(listId);
		// Waits until the adapter has more rows than position, so position 0 needs at least one
		// row.
		AppHost.await(() -> list.getAdapter() != null && list.getAdapter().getCount() > position);
		list.performItemClick(null, position, 0);
		AppHost.idle(0);
	}

	/** Goes through the campus wizard: a name (once empty), the nearest school, its first department, year and grade. */
	static UserCheckInfoActivity fillWizard(UserCheckActivity check) {
		// The first tap with an empty name must be refused before the name is typed.
		tap(check, R.id.tv_user_name_next);
		assertEquals("请填写真实姓名", ShadowToast.getTextOfLatestToast());
		type(check, R.id.edt_user_name, "王同学");
		tap(check, R.id.tv_user_name_next);
		pick(check, R.id.list_user_school, 0);
		pick(check, R.id.list_user_department, 0);
		pick(check, R.id.list_user_enter_time, 0);
		pick(check, R.id.list_user_grade, 0);
		// After the grade row the wizard opens the summary screen.
		return AppHost.next(check);
	}

	/** The next activity started, which must be of that type; the intent when only that matters. */
	static Intent started(Class<?> type) {
		// Takes the next started activity off the queue, so a second call sees the one after it.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		// A null intent compares as a null class name, giving an assertion failure instead of a
		// NullPointerException.
		assertEquals(type.getName(), intent == null ? null : intent.getComponent().getClassName());
		return intent;
	}
}
