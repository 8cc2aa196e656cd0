/*
 * Compares the server's version with the installed versionCode and keeps a newer one in mLatest
 * for preDownload to fetch. preDownload posts an ongoing notification built from RemoteViews and
 * downloads the package with FileDownload. A main-looper Handler updates the same notification on
 * progress, completion or failure, and on completion also starts the installer.
 */
package com.fenlezo.android.framework.update;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.RemoteViews;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.file.FileHelper;
import com.fenlezo.android.framework.net.FileDownload;
import com.fenlezo.android.framework.util.LogUtil;

import java.io.File;

/**
 * The update check: checkVersionSync reads the version answer, preDownload fetches the package it
 * names and shows the progress in a notification.
 */
public class UpdateService {

	/**
	 * One fixed id, so every notify() replaces the same notification.
	 */
	private static final int NOTIFY_ID = 0x7f800;

	/**
	 * Set only when checkVersionSync finds a newer version, and not cleared when a later check
	 * finds none.
	 */
	private RemoteStableVersion.Partner mLatest;

	public UpdateService() {
	}

	/**
	 * The newer version offered by the answer, or null when the installed one is as new.
	 */
	public RemoteStableVersion.Partner checkVersionSync(String body) {
		try {
			RemoteStableVersion.Partner partner = RemoteStableVersion.parse(body);
			Context context = Application.getInstance();
			// Any parse or lookup failure is logged and treated as no update.
			int installed = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
			// Strictly greater: an equal versionCode means no update.
			if (partner.versionCode > installed) {
				mLatest = partner;
				return partner;
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return null;
	}

	/**
	 * Downloads the version last offered by checkVersionSync into getFilesDir(). The notification
	 * uses layoutId with its progress bar, text and image views; tapping it opens activityClass while
	 * it runs and the installer when done.
	 */
	public void preDownload(final Activity activity, int layoutId, final int progressBarId, final int textId,
			int imageId, int imageRes, final String failText, final String okText, final String downloadingText,
			int iconRes, Class<?> activityClass) {
		// Does nothing until checkVersionSync has found a newer version.
		if (mLatest == null)
			return;
		// The application context keeps the notification and the download from holding a reference
		// to the activity.
		final Context context = activity.getApplicationContext();
		final NotificationManager manager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		final RemoteViews views = new RemoteViews(context.getPackageName(), layoutId);
		views.setImageViewResource(imageId, imageRes);
		views.setTextViewText(textId, downloadingText + " 0%");
		views.setProgressBar(progressBarId, 100, 0, false);
		final Notification.Builder builder = new Notification.Builder(context).setSmallIcon(iconRes)
				.setTicker(downloadingText).setContent(views).setOngoing(true)
				.setContentIntent(PendingIntent.getActivity(context, 0, new Intent(context, activityClass),
						PendingIntent.FLAG_UPDATE_CURRENT));
		manager.notify(NOTIFY_ID, builder.build());

		// The saved name is the last segment of the url path; e.g. .../pkg/app-2.apk?x=1 is saved
		// as app-2.apk.
		String name = new File(Uri.parse(mLatest.downloadUrl).getPath()).getName();
		new FileDownload(context).download(mLatest.downloadUrl, name, new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// arg1 carries the percent from FileDownload and is shown in both the text and the
				// bar.
				if (msg.what == FileDownload.PROGRESS) {
					views.setTextViewText(textId, downloadingText + " " + msg.arg1 + "%");
					views.setProgressBar(progressBarId, 100, msg.arg1, false);
				} else if (msg.what == FileDownload.DONE) {
					File file = (File) msg.obj;
					Intent install = new Intent(Intent.ACTION_VIEW);
					install.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					install.setDataAndType(Uri.fromFile(file), FileHelper.getMIMEType(file));
					views.setTextViewText(textId, okText);
					views.setProgressBar(progressBarId, 100, 100, false);
					// The notification becomes dismissible, and tapping it now opens the installer
					// instead of activityClass.
					builder.setOngoing(false).setAutoCancel(true).setTicker(okText).setContentIntent(
							PendingIntent.getActivity(context, 0, install, PendingIntent.FLAG_UPDATE_CURRENT));
					// The installer also opens at once; FLAG_ACTIVITY_NEW_TASK is needed because
					// context is not an activity.
					context.startActivity(install);
				} else {
					views.setTextViewText(textId, failText);
					builder.setOngoing(false).setAutoCancel(true).setTicker(failText);
				}
				// The RemoteViews are changed in place, so each notify() rebuilds the notification
				// with them to show the change.
				manager.notify(NOTIFY_ID, builder.setContent(views).build());
			}
		});
	}
}
