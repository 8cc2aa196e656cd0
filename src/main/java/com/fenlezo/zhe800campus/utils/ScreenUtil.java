/*
 * Caches the screen width from an activity's display and converts dp values to pixels.
 */
package com.fenlezo.zhe800campus.utils;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class ScreenUtil {
	/**
	 * Screen width in pixels, set by setDisplay.
	 */
	public static int WIDTH;

	public static void setDisplay(Activity activity) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		WIDTH = dm.widthPixels;
	}

	public static int dip2px(Context context, float dipValue) {
		float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 rounds to the nearest pixel: 3 dp at density 1.5 is 4.5, plus 0.5 gives 5
		// instead of truncating to 4.
		return (int) (dipValue * scale + 0.5f);
	}
}
