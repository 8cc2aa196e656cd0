/*
 * Shared test harness: it starts one local API server per JVM and points api.host at it, walks the
 * launch from SplashActivity to MainTabActivity, switches tabs, logs in, and turns recorded
 * activity starts into live activities. It has two waits: idle advances the looper clock and runs
 * whatever falls due, while await spins the looper without moving the clock until a condition
 * holds, within a wall-clock limit. startMain and login call server first, so the property is set
 * before app code runs.
 */
package com.fenlezo.zhe800campus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.RadioButton;

import com.fenlezo.android.framework.auth.Session2;
import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SplashActivity;
import com.fenlezo.zhe800campus.config.Tao800API;
import com.fenlezo.zhe800campus.utils.PreferencesUtils;

import localapi.LocalApiServer;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/** The host's part in tests: the local server, the start from the launcher, tabs, login and waits on the main looper. */
public final class AppHost {
	/**
	 * The bottom buttons are found by a tag equal to their label text, in tab order, so index 0 to
	 * 3 maps to these strings.
	 */
	private static final int[] TAB_LABELS = { R.string.tab_label_today_boutique, R.string.tab_label_guang_pianyi,
			R.string.tab_label_integral, R.string.tab_label_usercenter };
	/**
	 * Guarded by the synchronized server(); kept for the whole JVM and never stopped here.
	 */
	private static LocalApiServer server;

	private AppHost() {
	}

	/** The local API server, started once per JVM on a free port; api.host points at it. */
	public static synchronized LocalApiServer server() {
		if (server == null) {
			try {
				// Port 0 lets the system choose a free port; baseUrl reports the one taken.
				server = LocalApiServer.start(0);
			} catch (Exception e) {
				// Wrapped unchecked so callers need no throws clause; the field stays null, so the
				// next call tries again.
				throw new IllegalStateException(e);
			}
			System.setProperty("api.host", server.baseUrl());
		}
		return server;
	}

	/** Launches SplashActivity as the launcher does (guide already seen) and follows it to the main screen. */
	public static MainTabActivity startMain() {
		server();
		// Marks the guide as seen so the splash goes on to the main screen.
		PreferencesUtils.putString("has_guide", "true");
		return follow(launch().get(), MainTabActivity.class);
	}

	/** SplashActivity started with the MAIN/LAUNCHER intent, resumed. */
	static ActivityController<SplashActivity> launch() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
				.setClassName("com.fenlezo.zhe800campus", SplashActivity.class.getName());
		return Robolectric.buildActivity(SplashActivity.class, intent).setup();
	}

	/** Lets time pass until {@code from} starts an activity of {@code type}, then builds and returns it. */
	static <T extends Activity> T follow(Activity from, Class<T> type) {
		// Up to 300 steps of 100 ms of looper time, 30 s in all, checking after each step.
		for (int ms = 0; ms < 30000; ms += 100) {
			idle(100);
			// peek leaves the intent queued so that next can consume and build it.
			Intent started = shadowOf(from).peekNextStartedActivity();
			if (started != null && started.getComponent() != null
					&& started.getComponent().getClassName().equals(type.getName())) {
				return next(from);
			}
		}
		throw new AssertionError(from.getClass().getSimpleName() + " did not start " + type.getSimpleName());
	}

	/** Taps the bottom button of tab {@code index} and returns that tab's current activity. */
	public static Activity tab(MainTabActivity main, int index) {
		RadioButton button = (RadioButton) main.findViewById(R.id.main_radio)
				.findViewWithTag(main.getString(TAB_LABELS[index]));
		button.performClick();
		// Runs the tab switch the click caused before the current activity is read.
		idle(0);
		// the real TabHost gives the tab its parent, which Robolectric's activity shadow does not report
		Activity tab = main.getCurrentActivity();
		shadowOf(tab).setParent(main);
		return tab;
	}

	/** Logs in through Session2.doLogin as the login screen does, and waits until logged in. */
	public static void login(String name, String password) {
		server();
		// An array so the anonymous callback can set the flag that await polls.
		final boolean[] done = new boolean[1];
		Session2.doLogin(Tao800API.PASSPORT_LOGIN_URL, "zhe800.com", name, password, new Session2.IBaseCallBack() {
			public void onSuccess(String json) {
				done[0] = true;
			}

			public void onFail(String message) {
				throw new AssertionError("login failed: " + message);
			}

			public void connectTimeout() {
				throw new AssertionError("login: no answer");
			}
		});
		await(() -> done[0]);
	}

	/** Builds, creates, starts, resumes and shows the activity that {@code from} (or anything) started last. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T next(Activity from) {
		// Consumes the recorded start, so a later call sees the one after it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || intent.getComponent() == null) {
			throw new AssertionError("no activity started from " + from.getClass().getSimpleName() + ": " + intent);
		}
		try {
			// The class comes from the intent, so T is unchecked; a wrong T fails at the caller's
			// assignment.
			Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
			T activity = Robolectric.buildActivity(type, intent).setup().get();
			idle(0);
			return activity;
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	/** Runs the main looper (no clock advance) until the condition holds; 15 s at most. */
	public static void await(BooleanSupplier done) {
		// A wall-clock limit, not looper time: 15000 ms from now.
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			// Runs due messages without moving the clock, then sleeps 10 ms so other threads can
			// post their results.
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/** Advances the clock by {@code ms}, running the main looper's messages that fall due. */
	public static void idle(long ms) {
		ShadowLooper.idleMainLooper(ms, TimeUnit.MILLISECONDS);
	}
}
