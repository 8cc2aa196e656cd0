/*
 * Declares the notification build hook and the builder state it reads: context, title, text, click
 * intent, a custom view, and a fresh Notification to fill in.
 */
package com.fenlezo.zhe800campus.notify;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.widget.RemoteViews;

/**
 * The parts of the support library's NotificationCompat that NotificationCompatBase builds from.
 */
public class NotificationCompat2 {

	interface NotificationCompatImpl {
		Notification build(Builder b);
	}

	public static class Builder {
		Context mContext;
		CharSequence mContentTitle;
		CharSequence mContentText;
		PendingIntent mContentIntent;
		RemoteViews contentView;
		Notification mNotification = new Notification();
	}
}
