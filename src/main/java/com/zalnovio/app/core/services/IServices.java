package com.zalnovio.app.core.services;

import java.util.Map;

import org.json.JSONObject;

/**
 * Calls the services named in the service map.
 */
public interface IServices {

	enum ExecType {
		FORCE_NETWORK
	}

	/**
	 * @param headers Extra request headers, or null for none
	 * @param tag Lets a caller tell its calls apart; it is not read
	 */
	void executeService(String serviceName, JSONObject params, CallBack<JSONObject> callBack,
			Map<String, String> headers, ExecType execType, Object tag);
}
