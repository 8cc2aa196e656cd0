/*
 * Builds a Notification from a builder, choosing between a custom content view and the standard
 * title, text and intent layout.
 */
package com.fenlezo.zhe800campus.notify;

import android.app.Notification;

import com.fenlezo.zhe800campus.R;

class NotificationCompatBase implements NotificationCompat2.NotificationCompatImpl {

	@Override
	public Notification build(NotificationCompat2.Builder b) {
		Notification result;
		if (b.contentView != null) {
			result = new Notification(R.drawable.icon, b.mContentTitle,
					System.currentTimeMillis());
			result.contentView = b.contentView;
			result.contentIntent = b.mContentIntent;
		} else {
			// Returns the builder's own Notification instance, modified in place, not a copy.
			result = b.mNotification;
			result.setLatestEventInfo(b.mContext, b.mContentTitle,
					b.mContentText, b.mContentIntent);
		}
		return result;
	}

}
