/*
 * Static helpers shared by the settings tests; each one acts as a user would and returns the
 * screen that appears. Navigation goes through the user centre, which is the fourth tab. The taps
 * rely on AppHost.next to pick up the activity just started. pick and authorise act on the latest
 * dialog and on the share screen's pending result. They must therefore be called right after the
 * step that opened that dialog or screen.
 */
package com.fenlezo.zhe800campus.settings;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SettingsActivity;
import com.fenlezo.zhe800campus.activities.UserLoginActivity;
import com.fenlezo.zhe800campus.activities.WbAuthenticatedActivity;
import com.fenlezo.zhe800campus.host.AppHost;

import java.net.HttpURLConnection;
import java.net.URL;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The steps these tests share: the user centre's way to settings, taps that open a screen, share targets, Weibo authorisation. */
public final class Steps {
	/**
	 * Only static members; no instances.
	 */
	private Steps() {
	}

	/** The user centre tab. */
	static Activity centre(MainTabActivity main) {
		// Index 3 is the user centre tab.
		return AppHost.tab(main, 3);
	}

	/** The settings button of the user centre. */
	static SettingsActivity settings(MainTabActivity main) {
		// The user centre's left title button opens settings.
		centre(main).findViewById(R.id.title_left_rl).performClick();
		return AppHost.next(main);
	}

	/** Logs the seed user in on the login screen as a user does; the screen finishes. */
	static void login(UserLoginActivity screen) {
		((EditText) screen.findViewById(R.id.edit_usename)).setText("13800000000");
		((EditText) screen.findViewById(R.id.edit_passwrod)).setText("123456");
		screen.findViewById(R.id.btn_login).performClick();
		// Waits until the login screen finishes, so callers continue in a logged-in state.
		AppHost.await(screen::isFinishing);
	}

	/** The main screen with the seed user logged in from the user centre's login entry. */
	static MainTabActivity loggedIn() {
		MainTabActivity main = AppHost.startMain();
		centre(main).findViewById(R.id.tv_unlogin).performClick();
		// The not-logged-in entry starts the login screen, which login then fills in.
		login(AppHost.next(main));
		return main;
	}

	/** Taps the view and returns the screen it started. */
	static <T extends Activity> T tap(Activity screen, int id) {
		screen.findViewById(id).performClick();
		return AppHost.next(screen);
	}

	/** Row {@code position} of the list as shown (laid out on the screen). */
	static View row(ListView list, int position) {
		// A ListView creates its row views only when it is measured and laid out; a fixed 480 by
		// 4000 box gives room for the first rows.
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 4000);
		// Child indexes count from the first visible position and include headers: with one header
		// and first visible position 0, item 2 is child 3.
		return list.getChildAt(list.getHeaderViewsCount() + position - list.getFirstVisiblePosition());
	}

	/** Picks a target in the share dialog shown last (0 Weibo, 1 WeChat, 2 WeChat moments, 3 SMS, 4 mail). */
	public static void pick(int target) {
		ListView targets = ShadowDialog.getLatestDialog().findViewById(R.id.lv_share_list);
		// With no view passed, the target serves as both the position and the id of the click.
		targets.performItemClick(null, target, target);
	}

	/** Number of requests the local server answered on a path ending so. */
	static long calls(String pathEnd) {
		// Holds the list's monitor for the whole stream, so the count reads it under the same lock
		// as any writer that locks this list.
		synchronized (AppHost.server().requests) {
			return AppHost.server().requests.stream().filter(r -> r.path.endsWith(pathEnd)).count();
		}
	}

	/** Completes the web authorisation the share screen started, as the provider's page and its redirect do. */
	public static void authorise(Activity share) throws Exception {
		// The share screen must already have started its authorisation for a result.
		ShadowActivity.IntentForResult auth = shadowOf(share).getNextStartedActivityForResult();
		WbAuthenticatedActivity page = Robolectric.buildActivity(WbAuthenticatedActivity.class, auth.intent).setup().get();
		WebView web = page.findViewById(R.id.web_oauth);
		// The URL the web view loaded is requested directly with redirects turned off, so the
		// Location header carries the callback URL.
		HttpURLConnection authorize = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
		authorize.setInstanceFollowRedirects(false);
		// Passing that callback to the page's WebViewClient lets the page finish with a result, as
		// the real redirect would.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, authorize.getHeaderField("Location"));
		// The page's result is handed back to the share screen as the answer to its request.
		shadowOf(share).receiveResult(auth.intent, shadowOf(page).getResultCode(), shadowOf(page).getResultIntent());
	}
}
