/*
 * Source of the header string that Analytics.flush sends with each batch of events.
 */
package com.fenlezo.android.framework.analytics;

public interface IAnalyticsInfo {
	/**
	 * The header that goes with every batch of events.
	 */
	String getLogHeader();
}
