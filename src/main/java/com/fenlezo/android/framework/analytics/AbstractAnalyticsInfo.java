/*
 * Supplies the analytics header from fixed device and build values plus five values that each
 * subclass provides.
 */
package com.fenlezo.android.framework.analytics;

import android.content.Context;
import android.os.Build;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.Config;
import com.fenlezo.android.framework.base.DeviceInfo;

/**
 * Builds the log header from the device and the values the app supplies:
 * platform|os version|model|device id|client|version|channel|longitude|latitude|user id|city id|phone
 */
public abstract class AbstractAnalyticsInfo implements IAnalyticsInfo {
	protected Context context;

	public AbstractAnalyticsInfo(Context context) {
		this.context = context;
	}

	@Override
	public String getLogHeader() {
		// The header's layout is just the position of each value in this array, so reordering or
		// inserting one changes what every later slot holds.
		String[] values = {"android", Build.VERSION.RELEASE, Build.MODEL, DeviceInfo.getDeviceId(), Config.CLIENT_TAG,
				Application.getInstance().getVersionName(), Config.PARTNER_ID, getLongitude(), getLatitude(), getUserId(),
				getCityId(), getPhoneNum()};
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < values.length; i++) {
			if (i > 0) {
				sb.append('|');
			}
			// Null becomes an empty slot, so there are always twelve slots and eleven pipes; with
			// all five subclass values null the header ends in '|||||'.
			sb.append(values[i] == null ? "" : values[i]);
		}
		return sb.toString();
	}

	protected abstract String getLongitude();

	protected abstract String getLatitude();

	protected abstract String getUserId();

	protected abstract String getCityId();

	protected abstract String getPhoneNum();
}
