/*
 * Lazily creates one process-wide instance that owns a ServiceMap and a Services built on that
 * same map, so a map fetched through IServiceMap is the one IServices reads; inject returns the
 * instance for each of these two interfaces and throws for any other type.
 */
package com.zalnovio.app.core;

import com.zalnovio.app.core.services.IServiceMap;
import com.zalnovio.app.core.services.IServices;
import com.zalnovio.app.core.services.ServiceMap;
import com.zalnovio.app.core.services.Services;

/**
 * Hands out the one implementation of each service interface, one per process.
 */
public final class Injector {

	private static Injector sInstance;

	private final ServiceMap mServiceMap = new ServiceMap();
	/**
	 * Must stay below mServiceMap: field initialisers run in textual order, so if the two were
	 * swapped, Services would be given null.
	 */
	private final Services mServices = new Services(mServiceMap);

	private Injector() {

	}

	public static synchronized Injector getInstance() {
		if (sInstance == null) {
			sInstance = new Injector();
		}
		return sInstance;
	}

	public <T> T inject(Class<T> type) {
		if (type == IServiceMap.class) {
			return type.cast(mServiceMap);
		}
		if (type == IServices.class) {
			return type.cast(mServices);
		}
		throw new IllegalArgumentException("Nothing to inject for " + type.getName());
	}
}
