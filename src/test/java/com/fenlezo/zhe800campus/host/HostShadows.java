/*
 * Robolectric shadows that take the place of the library's defaults for the whole test run. Four
 * empty @Implements classes have no @Implementation methods, so TabHost, TabSpec, ActivityGroup
 * and TabActivity run their own framework code. Two other shadows change single answers:
 * ActivityManager's reported free memory is raised, and the sandbox-intent check is made to return
 * false.
 */
package com.fenlezo.zhe800campus.host;

import android.app.ActivityGroup;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * The host's part for the main screen's tabs: Robolectric's own TabActivity/TabHost shadows hand out a
 * detached TabHost and never start tab intents. These empty shadows replace them, so the real TabHost
 * and LocalActivityManager run and start each tab's activity (robolectric.properties lists them).
 */
public class HostShadows {

	@Implements(TabHost.class)
	public static class RealTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class RealTabSpec {
	}

	@Implements(ActivityGroup.class)
	public static class RealActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class RealTabActivity extends ShadowActivity {
	}

	/**
	 * Robolectric tells of no free memory at all, which the app takes for a phone at its limit (no
	 * animations, image cache flushed on each screen). Unless a test sets a state, 1 TB is free.
	 */
	@Implements(ActivityManager.class)
	public static class RoomyActivityManager extends ShadowActivityManager {
		/**
		 * Bound by methodName to getMemoryInfo, and only from API 34 up.
		 */
		@Implementation(minSdk = 34, methodName = "getMemoryInfo")
		@Override
		protected void getMemoryInfoU(ActivityManager.MemoryInfo info) {
			// The parent fills info first, so a memory state a test has set is kept; only an
			// untouched zero is replaced.
			super.getMemoryInfoU(info);
			if (info.availMem == 0) {
				// 1L << 40 bytes is the 1 TB; the threshold of 64L << 20 is 64 MiB, far below it,
				// so availMem never looks low.
				info.availMem = 1L << 40;
				info.threshold = 64L << 20;
			}
		}
	}

	/** Android 15's check on every started activity fails under Robolectric; no intent here is a sandbox one. */
	@Implements(className = "android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority", isInAndroidSdk = false)
	public static class NoSdkSandbox {
		/**
		 * Static, like the method it replaces, and false for every intent, so every started
		 * activity passes the check.
		 */
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}
}
