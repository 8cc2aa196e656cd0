/*
 * Streams a GET response on a new thread into a file in the app's private files directory,
 * reporting through messages to the given handler's thread.
 */
package com.fenlezo.android.framework.net;

import android.content.Context;
import android.os.Handler;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.util.LogUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;

/**
 * Downloads a url into getFilesDir()/fileName on a background thread. The handler gets what = 1
 * with the percent in arg1 while it runs, then 2 (done, obj = the File) or 3 (failed).
 */
public class FileDownload {

	public static final int PROGRESS = 1;
	public static final int DONE = 2;
	public static final int FAILED = 3;

	private final Context mContext;

	public FileDownload(Context context) {
		mContext = context;
	}

	public void download(final String url, final String fileName, final Handler handler) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				File file = new File(mContext.getFilesDir(), fileName);
				try {
					HttpResponse response = ServiceManager.getNetworkService().getHttpClient().execute(new HttpGet(url));
					HttpEntity entity = response.getEntity();
					// A non-200 status or a missing body fails before the file is opened, so an
					// existing file of that name is left alone; the body is drained first.
					if (response.getStatusLine().getStatusCode() != 200 || entity == null) {
						if (entity != null)
							entity.consumeContent();
						handler.obtainMessage(FAILED).sendToTarget();
						return;
					}
					// getContentLength is negative when the length is unknown, and then no
					// PROGRESS is sent, only DONE or FAILED.
					long total = entity.getContentLength();
					InputStream in = entity.getContent();
					OutputStream out = new FileOutputStream(file);
					try {
						byte[] buf = new byte[8192];
						long done = 0;
						int lastPercent = -1;
						int n;
						while ((n = in.read(buf)) != -1) {
							out.write(buf, 0, n);
							done += n;
							if (total > 0) {
								// done*100 is computed in long before dividing, and a message goes
								// out only when the whole percent changes, so a 1,000,000-byte
								// file read in 8 KB chunks yields at most 101 PROGRESS messages.
								int percent = (int) (done * 100 / total);
								if (percent != lastPercent) {
									lastPercent = percent;
									handler.obtainMessage(PROGRESS, percent, 0).sendToTarget();
								}
							}
						}
					} finally {
						out.close();
						in.close();
					}
					handler.obtainMessage(DONE, file).sendToTarget();
				} catch (Exception e) {
					LogUtil.e(e);
					// Any failure, including one mid-stream, deletes the partial file before
					// FAILED is sent.
					file.delete();
					handler.obtainMessage(FAILED).sendToTarget();
				}
			}
		}).start();
	}
}
