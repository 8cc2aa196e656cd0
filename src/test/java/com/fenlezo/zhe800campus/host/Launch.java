/*
 * Drives one Robolectric run of the app's first start and writes a PNG of each stage. It launches
 * the splash, follows it to the guide, swipes the guide's slider until the guide finishes (at most
 * five pages), brings the splash back for its start picture, then follows it to the main screen
 * and opens each tab. Time is moved by hand: AppHost.idle for plain waits, frames for the guide's
 * scroll animation, and settle for the server's answers. shot measures and lays out a window that
 * was never laid out before it draws it.
 */
package com.fenlezo.zhe800campus.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.GuideActivity;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.concurrent.TimeUnit;

/**
 * The start (README: mvn -B test -Dtest=Launch): a first run from the launcher through the splash and the guide to
 * the main screen and its four tabs, against the local API server; a screenshot of each in target/screens/.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
	/**
	 * A path relative to the working directory; shot creates the folder when it is first needed.
	 */
	private static final File SCREENS = new File("target/screens");

	@Test
	public void launch() throws Exception {
		System.out.println("[launch] local API server at " + AppHost.server().baseUrl());
		ActivityController<SplashActivity> splash = AppHost.launch();
		AppHost.idle(1000);
		shot(splash.get(), "1-splash");
		GuideActivity guide = AppHost.follow(splash.get(), GuideActivity.class);
		// The splash is paused and stopped while the guide is in front, and restarted once the
		// guide has finished.
		splash.pause().stop();
		// The page cap ends the loop even if a swipe fails to bring the guide to its end.
		for (int page = 0; !guide.isFinishing() && page < 5; page++) {
			shot(guide, "2-guide-" + page);
			swipe(guide.findViewById(R.id.my_slider));
		}
		// Restart before resume, the order in which a stopped activity comes back to the front.
		splash.restart().resume();
		AppHost.idle(700);
		shot(splash.get(), "3-splash-start-picture");
		MainTabActivity main = AppHost.follow(splash.get(), MainTabActivity.class);
		// AppHost.tab switches to the tab and returns its activity; settle then waits for that
		// tab's requests before the shot.
		for (int i = 0; i < 4; i++) {
			Activity tab = AppHost.tab(main, i);
			settle();
			shot(main, "4-tab-" + i + "-" + tab.getClass().getSimpleName());
		}
		System.out.println("[launch] screenshots in " + SCREENS.getAbsolutePath());
	}

	/** A finger dragged right to left across the view, then the page's own scroll animation. */
	private static void swipe(View view) {
		long down = SystemClock.uptimeMillis();
		// Example: on a view 1080 pixels wide the drag runs at mid-height from x 945 to x 135.
		int y = view.getHeight() / 2, from = view.getWidth() * 7 / 8, to = view.getWidth() / 8;
		view.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, from, y, 0));
		// Moves in 20-pixel steps, and every move carries the same event time, 10 ms after the
		// down.
		for (int x = from - 20; x > to; x -= 20) {
			view.dispatchTouchEvent(MotionEvent.obtain(down, down + 10, MotionEvent.ACTION_MOVE, x, y, 0));
		}
		view.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_UP, to, y, 0));
		// A second of 16 ms frames lets the page scroll run before the next shot or the finishing
		// check.
		frames(1000);
	}

	/**
	 * Lets time pass frame by frame. The guide's page scroll re-posts itself at once until its Scroller ends, so an
	 * idle at a standing clock would never return; here the clock moves 16 ms between the rounds of due messages.
	 */
	private static void frames(long ms) {
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		// For 1000 ms this gives 63 rounds, at t = 0, 16, and so on up to 992.
		for (long t = 0; t < ms; t += 16) {
			ShadowSystemClock.advanceBy(16, TimeUnit.MILLISECONDS);
			// At most 100 tasks a round, and only ones already due; a zero next-task time is taken
			// to mean that nothing is queued.
			for (int i = 0; i < 100 && !looper.getNextScheduledTaskTime().isZero()
					&& looper.getNextScheduledTaskTime().toMillis() <= SystemClock.uptimeMillis(); i++) {
				looper.runOneTask();
			}
		}
	}

	/** Lets the screen's requests and pictures arrive: waits until the server has been quiet for a while. */
	private static void settle() throws InterruptedException {
		// Starts at -1 so the first count never matches and quiet starts at zero.
		int seen = -1;
		for (int quiet = 0; quiet < 3; ) {
			int n = AppHost.server().requests.size();
			// Any new request resets quiet; the loop ends only after three polls in a row with an
			// unchanged count.
			quiet = n == seen ? quiet + 1 : 0;
			seen = n;
			// Thread.sleep lets real time pass for work off the main thread, and AppHost.idle then
			// advances the main looper.
			Thread.sleep(200);
			AppHost.idle(100);
		}
	}

	/**
	 * Draws the window's decor view into an ARGB_8888 bitmap and writes it as name.png in SCREENS.
	 */
	private static void shot(Activity activity, String name) throws IOException {
		View root = activity.getWindow().getDecorView();
		// A window that was never laid out has zero size, which createBitmap rejects, so it is
		// measured exactly to the display's pixel size.
		if (root.getWidth() == 0 || root.getHeight() == 0) {
			int w = activity.getResources().getDisplayMetrics().widthPixels, h = activity.getResources().getDisplayMetrics().heightPixels;
			root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
			root.layout(0, 0, w, h);
		}
		Bitmap bmp = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bmp));
		SCREENS.mkdirs();
		try (OutputStream out = new FileOutputStream(new File(SCREENS, name + ".png"))) {
			// PNG is lossless, so the quality value of 100 has no effect.
			bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}
}
