package com.zalnovio.app.core.services;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends a GET request off the main thread and hands the JSON object that comes back to the
 * callback on the main thread.<br>
 * A status other than 200, or a body that is not a JSON object, fails with a message that starts
 * with "0000"; an IOException fails with its own message.
 */
final class HttpGet {

	/**
	 * Bound to the main looper, so callbacks run on the main thread whichever thread calls get.
	 */
	private static final Handler sMainHandler = new Handler(Looper.getMainLooper());

	private HttpGet() {

	}

	static void get(final String url, final Map<String, String> headers, final CallBack<JSONObject> callBack) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				JSONObject result = null;
				// Every path assigns this before deliver runs. Whenever result stays null,
				// errorMsg carries the failure.
				String errorMsg;
				try {
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					try {
						if (headers != null) {
							for (Map.Entry<String, String> header : headers.entrySet()) {
								connection.setRequestProperty(header.getKey(), header.getValue());
							}
						}
						int status = connection.getResponseCode();
						// A status of 400 or above comes on the error stream, because
						// getInputStream throws for those statuses. getErrorStream can return
						// null.
						InputStream body = status < HttpURLConnection.HTTP_BAD_REQUEST
								? connection.getInputStream() : connection.getErrorStream();
						String text = read(body);
						// Set before parsing, so a non-200 status fails with, for example, "0000
						// HTTP 404: {...}".
						errorMsg = "0000 HTTP " + status + ": " + text;
						if (status == HttpURLConnection.HTTP_OK) {
							// A 200 body that is empty or not a JSON object throws JSONException,
							// which fails with the "0000" prefix.
							result = new JSONObject(text);
						}
					} finally {
						// Runs after the body is fully read, whether or not parsing throws.
						connection.disconnect();
					}
				} catch (JSONException e) {
					errorMsg = "0000 " + e.getMessage();
				} catch (IOException e) {
					errorMsg = e.getMessage();
				}
				deliver(callBack, result, errorMsg);
			}
		}).start();
	}

	private static void deliver(final CallBack<JSONObject> callBack, final JSONObject result, final String errorMsg) {
		sMainHandler.post(new Runnable() {

			@Override
			public void run() {
				if (result != null) {
					callBack.success(result);
				} else {
					callBack.fail(errorMsg);
				}
			}
		});
	}

	private static String read(InputStream in) throws IOException {
		// A null error stream reads as empty text, so the message ends in ": ".
		if (in == null) {
			return "";
		}
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			// Decoded as UTF-8, whatever charset the response declares.
			return out.toString("UTF-8");
		} finally {
			in.close();
		}
	}
}
