/*
 * Sets the local server's version answer before starting the main screen, then checks what the app
 * does with it. A version equal to the installed one only applies its tips: a coming-soon title
 * entry and two static fields on Tao800Application. A higher version code brings up the update
 * CustomDialog, whose confirm button downloads the apk and starts an install view intent. A
 * must-update answer finishes the main screen even when the offer is refused. The settings row
 * repeats the check on demand.
 */
package com.fenlezo.zhe800campus.settings;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenlezo.zhe800campus.R;
import com.fenlezo.zhe800campus.Tao800Application;
import com.fenlezo.zhe800campus.activities.MainTabActivity;
import com.fenlezo.zhe800campus.activities.SettingsActivity;
import com.fenlezo.zhe800campus.components.CustomDialog;
import com.fenlezo.zhe800campus.host.AppHost;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The version check of the main screen: its tips applied, and a newer version offered with its download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateCheckTest {

	/**
	 * Set by updateDialog, so that the must-update test can check the screen it started.
	 */
	private MainTabActivity main;

	/**
	 * The version is set first because the check runs when the main screen starts; returns once
	 * the update dialog is showing with the expected notes.
	 */
	private Dialog updateDialog(int versionCode, boolean mustUpdate) throws Exception {
		AppHost.server().data().setVersion(versionCode, mustUpdate);
		main = AppHost.startMain();
		AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
		// The notes are searched in the whole content view, since shows descends into view groups.
		assertTrue(shows(ShadowDialog.getLatestDialog().findViewById(R.id.content), "1. 新增积分商城\n2. 修复已知问题"));
		return ShadowDialog.getLatestDialog();
	}

	/**
	 * Depth-first search that is true when the view is a TextView with exactly this text or any
	 * descendant is; a TextView ends the search in its branch.
	 */
	private static boolean shows(View view, String text) {
		if (view instanceof TextView)
			return text.equals(((TextView) view).getText().toString());
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			if (shows(((ViewGroup) view).getChildAt(i), text))
				return true;
		return false;
	}

	@Test
	public void theTipsOfTheVersionAnswerAreAppliedWithoutAnUpdateDialog() throws Exception {
		// Code 1 matches the installed version, shown as 1.0 in settings, so no update is offered.
		AppHost.server().data().setVersion(1, false);
		MainTabActivity main = AppHost.startMain();
		View comingSoon = main.getCurrentActivity().findViewById(R.id.title_left_rl);
		AppHost.await(() -> comingSoon.getVisibility() == View.VISIBLE);
		assertEquals("精品预告", ((TextView) main.getCurrentActivity().findViewById(R.id.title_left_tv)).getText().toString());
		// Besides the title entry, the tips set these two static fields on the application.
		assertEquals(10, Tao800Application.IsBoutiqueBegin);
		assertTrue(Tao800Application.IsSchoolTakeJob);
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
	}

	@Test
	public void theSettingsRowShowsTheVersionAndOffersANewerOneElseSaysItIsTheLatest() throws Exception {
		AppHost.server().data().setVersion(1, false);
		SettingsActivity settings = Steps.settings(AppHost.startMain());
		assertEquals("1.0", ((TextView) settings.findViewById(R.id.tv_version)).getText().toString());
		settings.findViewById(R.id.rlayout_update).performClick();
		// The answer arrives later, so the test waits for the already-latest toast.
		AppHost.await(() -> "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog() instanceof CustomDialog);
		// Raising the server's version to 2 makes the same tap offer the update.
		AppHost.server().data().setVersion(2, false);
		settings.findViewById(R.id.rlayout_update).performClick();
		AppHost.await(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void aNewerVersionIsOfferedAndConfirmingDownloadsIt() throws Exception {
		Dialog dialog = updateDialog(2, false);
		dialog.findViewById(R.id.positiveButton).performClick();
		NotificationManager notices = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// Confirming posts one notification for the download.
		assertEquals(1, shadowOf(notices).size());
		// The install screen is started from the application context once the download ends.
		AppHost.await(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
		Intent install = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		File apk = new File(install.getData().getPath());
		// The apk is saved as campus.apk and holds exactly the bytes the server serves.
		assertEquals("campus.apk", apk.getName());
		assertArrayEquals(AppHost.server().data().files.get("app.apk"), Files.readAllBytes(apk.toPath()));
	}

	@Test
	public void aMustUpdateVersionClosesTheMainScreenEvenWhenRefused() throws Exception {
		Dialog dialog = updateDialog(3, true);
		// Refusing the must-update offer closes the dialog and still finishes the main screen.
		dialog.findViewById(R.id.negativeButton).performClick();
		assertFalse(dialog.isShowing());
		assertTrue(main.isFinishing());
	}
}
