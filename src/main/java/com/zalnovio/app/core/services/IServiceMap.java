package com.zalnovio.app.core.services;

import org.json.JSONObject;

/**
 * Fetches the service map: a JSON object naming the URL of each service.
 */
public interface IServiceMap {

	/**
	 * url must answer 200 with a JSON object, or the callBack fails.
	 */
	void getServiceMap(String url, CallBack<JSONObject> callBack);
}
