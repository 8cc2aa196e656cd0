/*
 * A producer takes DataRequest submissions and can be cancelled; PTask is a FutureTask over a
 * Callable that keeps its producer.
 */
package com.fenlezo.android.framework.data;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

public interface IProducer {
	public static class PTask extends FutureTask {
		final IProducer producer;
		public PTask(IProducer producer, Callable callable) {
			super(callable);
			this.producer = producer;
		}
	}

	public void submit(DataRequest request);
	
	public boolean cancel(boolean mayInterruptIfRunning);
}
