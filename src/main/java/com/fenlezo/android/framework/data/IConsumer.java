/*
 * Gets either the cached or fetched text, or the error with its message, never both for one
 * request.
 */
package com.fenlezo.android.framework.data;

/**
 * Receives the answer of a DataRequest on the main thread.
 */
public interface IConsumer {
	void onDataResponse(String data);

	void onDataError(String message, Throwable throwable);
}
