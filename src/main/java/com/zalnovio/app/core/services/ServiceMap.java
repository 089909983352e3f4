package com.zalnovio.app.core.services;

import org.json.JSONObject;

/**
 * Fetches the service map over HTTP and keeps the last one fetched.
 */
public class ServiceMap implements IServiceMap {

	/**
	 * Written only in the success callback, on the main thread. A failed fetch keeps the previous
	 * map.
	 */
	private JSONObject mCurrentMap;

	@Override
	public void getServiceMap(String url, final CallBack<JSONObject> callBack) {
		HttpGet.get(url, null, new CallBack<JSONObject>() {

			@Override
			public void success(JSONObject result) {
				// Stored before the caller is told, so Services can use the new map from inside
				// that callback.
				mCurrentMap = result;
				callBack.success(result);
			}

			@Override
			public void fail(String errorMsg) {
				callBack.fail(errorMsg);
			}
		});
	}

	/**
	 * @return The last service map fetched, or null before the first one arrives.
	 */
	public JSONObject getCurrentMap() {
		return mCurrentMap;
	}
}
