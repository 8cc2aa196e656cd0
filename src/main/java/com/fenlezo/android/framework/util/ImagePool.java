/*
 * Fetches an image by URL on a new background thread using one lazily built, process-wide
 * ImageFetcher. The result is posted to the main looper, where the callback gets a BitmapDrawable
 * or null.
 */
package com.fenlezo.android.framework.util;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.Application;
import com.fenlezo.android.framework.image.ImageFetcher;

/**
 * Hands an image to a callback as a Drawable, on the main thread (null when it can't be had).
 * Shares the image disk cache with ImageFetcher.
 */
public class ImagePool {

	public interface ICallback {
		void onImageResponse(Drawable d);
	}

	private static ImageFetcher sFetcher;

	private final Handler mHandler = new Handler(Looper.getMainLooper());

	public void requestImage(final String url, final ICallback callback) {
		final ImageFetcher fetcher = getFetcher();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// A null or empty URL skips the fetcher and reports null.
				final Bitmap bitmap = url == null || url.length() == 0 ? null : fetcher.getBitmap(url);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						// Runs on the main thread, so the callback may touch views; the
						// Application's resources set the drawable's density.
						callback.onImageResponse(bitmap == null ? null
								: new BitmapDrawable(Application.getInstance().getResources(), bitmap));
					}
				});
			}
		}).start();
	}

	/**
	 * Synchronized so two first requests from different threads build only one shared fetcher.
	 */
	private static synchronized ImageFetcher getFetcher() {
		if (sFetcher == null)
			sFetcher = new ImageFetcher(Application.getInstance());
		return sFetcher;
	}
}
