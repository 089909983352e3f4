package com.zalnovio.app.core.services;

/**
 * Receives the result of an asynchronous call, on the main thread.
 */
public interface CallBack<T> {

	void success(T result);

	/**
	 * errorMsg can be null, because an IOException's message can be null.
	 */
	void fail(String errorMsg);
}
