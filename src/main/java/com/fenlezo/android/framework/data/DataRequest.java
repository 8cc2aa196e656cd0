/*
 * Builder for a cached GET: chained setters fill package-visible fields that DataProducer reads,
 * and submit or renew sets renew and hands this same object over.
 */
package com.fenlezo.android.framework.data;

/**
 * A GET whose answer is cached: submit() serves a cached answer younger than the cache time,
 * renew() always fetches.
 */
public class DataRequest {
	String url;
	/**
	 * Milliseconds, subtracted from the current time; 0 by default.
	 */
	long cacheTime;
	IConsumer consumer;
	boolean renew;

	public static DataRequest create() {
		return new DataRequest();
	}

	public DataRequest setParams(String url) {
		this.url = url;
		return this;
	}

	public DataRequest setCacheTime(long cacheTime) {
		this.cacheTime = cacheTime;
		return this;
	}

	public DataRequest setConsumer(IConsumer consumer) {
		this.consumer = consumer;
		return this;
	}

	public void submit() {
		renew = false;
		DataProducer.getInstance().submit(this);
	}

	public void renew() {
		renew = true;
		DataProducer.getInstance().submit(this);
	}
}
