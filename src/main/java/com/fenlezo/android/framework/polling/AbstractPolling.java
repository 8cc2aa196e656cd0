/*
 * Every poller shares one daemon scheduler thread, so a slow doPolling() delays the other pollers.
 * While the process lives, each subclass runs as at most one registered instance.
 */
package com.fenlezo.android.framework.polling;

import com.fenlezo.android.framework.util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

/**
 * A poll that runs on a schedule off the main thread while the process lives: start() checks
 * checkAndInitialize() once, then calls doPolling() every PERIOD, the first time one PERIOD
 * after the start. One schedule per poller class; starting it again changes nothing.
 */
public abstract class AbstractPolling {

	/**
	 * Thirty minutes in milliseconds, used both as the first delay and as the period.
	 */
	public static final long PERIOD = 30 * 60 * 1000L;

	/**
	 * Guarded by its own monitor in start(); entries are never removed, so a poller class stays
	 * registered for the life of the process.
	 */
	private static final Map<Class<?>, AbstractPolling> sStarted = new HashMap<Class<?>, AbstractPolling>();

	private static final ScheduledExecutorService sExecutor = Executors
			.newSingleThreadScheduledExecutor(new ThreadFactory() {
				@Override
				public Thread newThread(Runnable r) {
					Thread t = new Thread(r, "polling");
					// A daemon thread, so the scheduler does not keep the JVM alive.
					t.setDaemon(true);
					return t;
				}
			});

	protected abstract boolean checkAndInitialize();

	public abstract Object doPolling();

	public abstract Object getData(Object... args);

	public void start() {
		synchronized (sStarted) {
			// checkAndInitialize() runs under the lock, so two concurrent starts of one class
			// cannot both pass; when it returns false nothing is recorded, and a later start()
			// tries again.
			if (sStarted.containsKey(getClass()) || !checkAndInitialize())
				return;
			sStarted.put(getClass(), this);
		}
		sExecutor.scheduleAtFixedRate(new Runnable() {
			@Override
			public void run() {
				// an exception would cancel the schedule
				try {
					doPolling();
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		}, PERIOD, PERIOD, TimeUnit.MILLISECONDS);
	}
}
