/*
 * Finds a url's bitmap in three tiers, a memory LruCache, a file named by the url's MD5 under the
 * cache directory, then an HTTP GET on the shared client, and fills the upper tiers with what it
 * finds. loadImage serves memory hits at once and queues the rest on a static pool of three
 * threads shared by every instance, which setPauseWork can hold back. The result is set on the
 * main thread only if the view still wants that url.
 */
package com.fenlezo.android.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.ImageView;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.util.LogUtil;
import com.fenlezo.android.framework.util.MD5Util;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.util.EntityUtils;

/**
 * Loads images off the main thread into ImageViews, keeping them in a memory cache and in a disk
 * cache under getCacheDir()/images (Application.clearExpiredCache drops old files there).
 */
public class ImageFetcher {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);

	private final Context mContext;
	private final File mCacheDir;
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	// the url each view asked for last; a recycled list row must not get an older row's image
	private final Map<ImageView, String> mViewUrls = new WeakHashMap<ImageView, String>();
	/**
	 * mPauseWork is read and written only under mPauseLock; queued loads wait on the lock while it
	 * is true, and setPauseWork(false) wakes them all.
	 */
	private final Object mPauseLock = new Object();
	private boolean mPauseWork = false;
	private LruCache<String, Bitmap> mMemCache;
	private Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.JPEG;

	public ImageFetcher(Context context) {
		// Prefers the application context, so the fetcher keeps no reference to a passed activity.
		mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		mCacheDir = new File(mContext.getCacheDir(), "images");
		// An eighth of the heap limit: with a 64 MB limit that is 8 MB, a capacity of 8,192 KB
		// units.
		mMemCache = createMemCache(Runtime.getRuntime().maxMemory() / 8);
	}

	public void setMemCacheSizePercent(Context context, float percent) {
		// Builds a new cache, so entries held so far are dropped; percent is a fraction, e.g. 0.25
		// for a quarter.
		mMemCache = createMemCache((long) (Runtime.getRuntime().maxMemory() * percent));
	}

	public void setCompressFormat(Bitmap.CompressFormat format) {
		mCompressFormat = format;
	}

	public boolean hasImageCache(String url) {
		if (url == null || url.length() == 0)
			return false;
		return mMemCache.get(url) != null || getCacheFile(url).exists();
	}

	/**
	 * Empties the memory cache; the disk cache stays.
	 */
	public void flushCache() {
		mMemCache.evictAll();
	}

	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork)
				mPauseLock.notifyAll();
		}
	}

	public void loadImage(final String url, final ImageView imageView) {
		if (url == null || url.length() == 0 || imageView == null)
			return;
		synchronized (mViewUrls) {
			// Recorded before the memory check, so even a memory hit supersedes a load still
			// pending for this view.
			mViewUrls.put(imageView, url);
		}
		Bitmap cached = mMemCache.get(url);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				synchronized (mPauseLock) {
					while (mPauseWork) {
						try {
							mPauseLock.wait();
						} catch (InterruptedException e) {
							// An interrupt while paused drops this load without touching the view.
							return;
						}
					}
				}
				final Bitmap bitmap = getBitmap(url);
				if (bitmap == null)
					return;
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						String wanted;
						synchronized (mViewUrls) {
							wanted = mViewUrls.get(imageView);
						}
						if (url.equals(wanted))
							imageView.setImageBitmap(bitmap);
					}
				});
			}
		});
	}

	/**
	 * Synchronous: memory cache, then disk cache, then the network layer. Null when the image
	 * can't be had. Call it off the main thread.
	 */
	public Bitmap getBitmap(String url) {
		Bitmap bitmap = mMemCache.get(url);
		if (bitmap != null)
			return bitmap;
		File file = getCacheFile(url);
		try {
			if (!file.exists()) {
				HttpResponse response = ServiceManager.getNetworkService().getHttpClient().execute(new HttpGet(url));
				byte[] data = response.getEntity() == null ? null : EntityUtils.toByteArray(response.getEntity());
				// A non-200 answer or an empty entity returns null with nothing written or cached.
				if (response.getStatusLine().getStatusCode() != 200 || data == null)
					return null;
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				if (bitmap == null)
					return null;
				mCacheDir.mkdirs();
				OutputStream out = new FileOutputStream(file);
				try {
					// The disk copy is the bitmap re-encoded at quality 90 in the chosen format,
					// not the downloaded bytes.
					bitmap.compress(mCompressFormat, 90, out);
				} finally {
					out.close();
				}
			} else {
				bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
			}
		} catch (Exception e) {
			// A failure after decoding, such as a write error, still returns the decoded bitmap
			// and caches it in memory.
			LogUtil.e(e);
		}
		if (bitmap != null)
			mMemCache.put(url, bitmap);
		return bitmap;
	}

	private File getCacheFile(String url) {
		return new File(mCacheDir, MD5Util.getMD5(url));
	}

	private static LruCache<String, Bitmap> createMemCache(long bytes) {
		// Capacity and entry sizes are both in KB, with a floor of 1; a 100×100 ARGB_8888 bitmap
		// is 40,000 bytes and counts as 39.
		return new LruCache<String, Bitmap>((int) Math.max(1, bytes / 1024)) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}
}
