/*
 * Runs each submitted request as a task on a three-thread pool. Unless renewal was asked, the task
 * first reads a row in table dpc for the url saved within the cache time; failing that it fetches
 * the url synchronously and stores the answer stamped with the current time. The outcome reaches
 * the request's consumer on the main thread, and unfinished tasks are kept in a list that cancel
 * walks.
 */
package com.fenlezo.android.framework.data;

import android.database.Cursor;
import android.os.Handler;
import android.os.Looper;

import com.fenlezo.android.framework.ServiceManager;
import com.fenlezo.android.framework.store.Bean;

import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs submitted DataRequests off the main thread and keeps their answers in table dpc.
 */
public class DataProducer extends Bean implements IProducer {
	private static final String TABLE_NAME = "dpc";

	/**
	 * The holder creates the instance on the first getInstance call, and class initialisation
	 * makes that happen once.
	 */
	private static class DataProducerHolder {
		private static DataProducer instance = new DataProducer();
	}

	private final ExecutorService executor = Executors.newFixedThreadPool(3);
	private final CopyOnWriteArrayList<PTask> tasks = new CopyOnWriteArrayList<PTask>();

	private DataProducer() {
	}

	public static DataProducer getInstance() {
		return DataProducerHolder.instance;
	}

	@Override
	public void createTable() {
		db.execSql("CREATE TABLE IF NOT EXISTS " + TABLE_NAME + " (url TEXT PRIMARY KEY, data TEXT, save_time INTEGER)");
	}

	@Override
	public void submit(final DataRequest request) {
		final boolean renew = request.renew;
		PTask task = new PTask(this, new Callable<Void>() {
			@Override
			public Void call() {
				String data = null;
				Exception error = null;
				if (!renew) {
					// Accepts rows saved at or after now minus cacheTime: with cacheTime 60,000 at
					// time T, a row saved at T-30,000 is served and one saved at T-90,000 leads to
					// a fetch.
					data = cached(request.url, System.currentTimeMillis() - request.cacheTime);
				}
				if (data == null) {
					try {
						data = ServiceManager.getNetworkService().getSync(request.url);
						// REPLACE keeps one row per url, the primary key, replacing any older
						// answer.
						db.execSql("REPLACE INTO " + TABLE_NAME + " (url, data, save_time) VALUES (?,?,?)", request.url, data,
								System.currentTimeMillis());
					} catch (Exception e) {
						// If the fetch succeeds but the write fails, the consumer still gets the
						// error, not the data.
						error = e;
					}
				}
				deliver(request.consumer, data, error);
				return null;
			}
		}) {
			@Override
			protected void done() {
				// done runs on completion and on cancel, so the list holds only unfinished tasks.
				tasks.remove(this);
			}
		};
		tasks.add(task);
		executor.execute(task);
	}

	/**
	 * Cancels the requests not yet answered.
	 */
	@Override
	public boolean cancel(boolean mayInterruptIfRunning) {
		boolean cancelled = false;
		for (PTask task : tasks) {
			cancelled |= task.cancel(mayInterruptIfRunning);
		}
		return cancelled;
	}

	public boolean clearBefore(long time) {
		return db.execSql("DELETE FROM " + TABLE_NAME + " WHERE save_time < ?", time);
	}

	private String cached(String url, long notBefore) {
		Cursor cursor = db.getDb().rawQuery("SELECT data FROM " + TABLE_NAME + " WHERE url = ? AND save_time >= ?",
				new String[]{url, String.valueOf(notBefore)});
		try {
			return cursor.moveToFirst() ? cursor.getString(0) : null;
		} finally {
			cursor.close();
		}
	}

	private static void deliver(final IConsumer consumer, final String data, final Exception error) {
		if (consumer == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (error == null) {
					consumer.onDataResponse(data);
				} else {
					consumer.onDataError(error.getMessage(), error);
				}
			}
		});
	}
}
