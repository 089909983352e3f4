/*
 * Looks a service's URL up by name in the last map ServiceMap fetched, appends the params as a
 * URL-encoded query, and sends the request through HttpGet, whose result or failure reaches the
 * callback on the main thread.
 */
package com.zalnovio.app.core.services;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

/**
 * Calls a service at the URL that the service map gives for it, with the params as the query.
 */
public class Services implements IServices {

	private final ServiceMap mServiceMap;

	public Services(ServiceMap serviceMap) {
		mServiceMap = serviceMap;
	}

	@Override
	public void executeService(String serviceName, JSONObject params, CallBack<JSONObject> callBack,
			Map<String, String> headers, ExecType execType, Object tag) {
		JSONObject map = mServiceMap.getCurrentMap();
		String url = map != null ? map.optString(serviceName, null) : null;
		// With no map yet, or no entry for the name, the callback fails at once on the calling
		// thread rather than through HttpGet.
		if (url == null) {
			callBack.fail("No URL for the service " + serviceName);
			return;
		}

		StringBuilder query = new StringBuilder();
		try {
			for (Iterator<String> keys = params.keys(); keys.hasNext();) {
				String key = keys.next();
				// The first pair opens with '?' and later ones with '&'; for example a=1 and b="x
				// y" give "?a=1&b=x+y" (the pairs may come in either order); execType and tag are
				// not read.
				query.append(query.length() == 0 ? '?' : '&')
						.append(URLEncoder.encode(key, "UTF-8")).append('=')
						.append(URLEncoder.encode(params.optString(key), "UTF-8"));
			}
		} catch (UnsupportedEncodingException e) {
			// UTF-8 is a charset every Java platform must support.
			throw new IllegalStateException(e);
		}

		HttpGet.get(url + query, headers, callBack);
	}
}
