/*
 * Builds a real PullListView inside a Robolectric activity, feeds it whole drag gestures and
 * counts listener calls, so what is tested is the refresh state the view keeps between pulls.
 */
package com.fenlezo.zhe800campus.components;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** A pull down past the header starts one refresh; onRefreshComplete ends it so the next pull refreshes again. */
@RunWith(RobolectricTestRunner.class)
public class PullListViewTest {

	/**
	 * One gesture at x=100 with events 50 ms apart: down at y=10, moves to 100 and 250, up at 400,
	 * a 390-pixel drag downward; each event is recycled once dispatched.
	 */
	private static void pull(PullListView view) {
		long down = SystemClock.uptimeMillis();
		float[] ys = { 10, 100, 250, 400 };
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			MotionEvent event = MotionEvent.obtain(down, down + i * 50, actions[i], 100, ys[i], 0);
			view.dispatchTouchEvent(event);
			event.recycle();
		}
	}

	@Test
	public void pullCallsTheListenerOnceUntilRefreshCompletes() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PullListView view = new PullListView(activity, null);
		activity.setContentView(view);
		// Runs the looper's pending work so the view is attached and measured before any touch
		// reaches it.
		shadowOf(Looper.getMainLooper()).idle();
		int[] refreshes = { 0 };
		view.setOnRefreshListener(() -> refreshes[0]++);

		pull(view);
		assertEquals(1, refreshes[0]);
		pull(view);
		assertEquals(1, refreshes[0]);

		view.onRefreshComplete();
		pull(view);
		assertEquals(2, refreshes[0]);
	}
}
