/*
 * Checks the recommended-apps screen and the notes screens, which are started through their own
 * static invoke from a bare host activity. Packages are installed through the Robolectric package
 * manager shadow, so the screen can leave out apps already present. Tapping a row downloads an apk
 * behind a progress notification. Installing that app afterwards earns points on the next visit.
 * The notes test counts the rows, opens the image overlay, dismisses it with back, and follows
 * both routes to posting a note.
 */
package com.fenlezo.zhe800campus.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.activities.NoteDetailWebViewActivity;
import com.fenlezo.zhe800campus.activities.NotesActivity;
import com.fenlezo.zhe800campus.activities.PostNoteActivity;
import com.fenlezo.zhe800campus.activities.RecomsActivity;
import com.fenlezo.zhe800campus.beans.MyApplicationInfoTable;
import com.fenlezo.zhe800campus.components.PullListView;
import com.fenlezo.zhe800campus.host.AppHost;
import com.fenlezo.zhe800campus.models.RecomApp;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The recommended apps, started by their class, and the notes screens as their code stands. */
@RunWith(RobolectricTestRunner.class)
public class RecommendedAppsAndNotesTest {

	/** Nothing in the app opens these screens: they are started by their own invoke. */
	private static <T extends Activity> T open(Consumer<Activity> invoke) {
		// A plain activity set up by Robolectric serves as the caller, since invoke needs a
		// context to start from.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		invoke.accept(host);
		// AppHost.next returns the activity that the host started.
		return AppHost.next(host);
	}

	/**
	 * Registers the package with the shadow package manager so the app sees it as installed; both
	 * the package info and its application info carry the name.
	 */
	private static void install(String packageName) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
	}

	private static List<String> shown(RecomsActivity screen) {
		ListView list = ((PullListView) screen.findViewById(R.id.list_recom)).getRefreshableView();
		// Waits until the adapter holds more than its header and footer rows, that is until items
		// have loaded; with one header and one footer, the count must exceed 2.
		AppHost.await(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		List<String> packages = new ArrayList<>();
		// Only the rows between the headers and the footers are items; each one is cast to
		// RecomApp to read its package name.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++)
			packages.add(((RecomApp) list.getAdapter().getItem(i)).packageName);
		return packages;
	}

	@Test
	public void recommendedAppsLeaveOutInstalledOnesDownloadOnATapAndPayPointsOnceInstalled() throws Exception {
		install("com.example.words");
		AppHost.login("13800000000", "123456");
		int before = AppHost.server().data().user("10001").points();
		RecomsActivity screen = open(RecomsActivity::invoke);
		// The installed words app is left out, so only the other two remain, in this order.
		assertEquals(List.of("com.example.timetable", "com.example.run"), shown(screen));

		Steps.row(((PullListView) screen.findViewById(R.id.list_recom)).getRefreshableView(), 0).performClick();
		NotificationManager notices = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
		// The download notification is tagged with the app's name and has id 0.
		Notification notice = shadowOf(notices).getNotification("校园课表", 0);
		assertEquals(R.drawable.downloading, notice.icon);
		// While the download runs, the user cannot clear the notification.
		assertTrue((notice.flags & Notification.FLAG_NO_CLEAR) != 0);
		// The icon switches to the finished one when the download is done.
		AppHost.await(() -> shadowOf(notices).getNotification("校园课表", 0).icon == R.drawable.download_sucess);
		File apk = new File(screen.getFilesDir(), "校园课表.apk");
		// The apk saved under the app's name in the files directory must match, byte for byte,
		// what the server serves.
		assertArrayEquals(AppHost.server().data().files.get("app.apk"), Files.readAllBytes(apk.toPath()));
		notice = shadowOf(notices).getNotification("校园课表", 0);
		// Tapping the finished notification opens the saved apk.
		assertEquals(Uri.fromFile(apk), shadowOf(notice.contentIntent).getSavedIntent().getData());

		install("com.example.timetable");
		RecomsActivity again = open(RecomsActivity::invoke);
		// Opening the screen again, after the downloaded app is installed, credits 10 points.
		AppHost.await(() -> AppHost.server().data().user("10001").points() == before + 10);
		assertEquals(List.of("com.example.run"), shown(again));
		// The table of downloaded-but-pending apps is empty after the award.
		assertTrue(MyApplicationInfoTable.getInstance().getAllApplicationInfo().isEmpty());
	}

	@Test
	public void notesAndANoteDetailEachLeadToPostNote() {
		NotesActivity notes = open(NotesActivity::invoke);
		ListView list = ((PullListView) notes.findViewById(R.id.list_note)).getRefreshableView();
		// Header and footer rows are subtracted, leaving the three notes.
		assertEquals(3, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
		assertTrue(Steps.tap(notes, R.id.title_right_rl) instanceof PostNoteActivity);

		View row = Steps.row(list, 0);
		row.findViewById(R.id.img_left_iv).performClick();
		View overlay = notes.findViewById(R.id.rlayout_iv_show);
		assertEquals(View.VISIBLE, overlay.getVisibility());
		// Back first closes the image overlay; the screen itself stays open.
		notes.onBackPressed();
		assertEquals(View.GONE, overlay.getVisibility());
		assertFalse(notes.isFinishing());

		NoteDetailWebViewActivity detail = Steps.tap(notes, R.id.note_theme_tv);
		assertEquals("http://w.campus-deals.example/faq", shadowOf((WebView) detail.findViewById(R.id.note_detail_webview)).getLastLoadedUrl());
		assertTrue(Steps.tap(detail, R.id.btn_post_note) instanceof PostNoteActivity);
	}
}
