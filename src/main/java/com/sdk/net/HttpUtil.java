/*
 * Turns a params map into a GET query and runs it on a new thread, posting either success or error
 * back to the main looper. Only a 200 reply with a readable body counts as success; any other code
 * and any exception become an error string.
 */
package com.sdk.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * GET请求：参数URL编码，在后台线程请求，结果回到主线程
 */
public class HttpUtil {

	private static HttpUtil sInstance;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public static synchronized HttpUtil getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new HttpUtil();
		}
		return sInstance;
	}

	public void get(String url, Map<String, String> params, final HttpRequestCallBack callBack) {
		final StringBuilder query = new StringBuilder(url);
		char separator = '?';
		// Entries follow the map's iteration order, which the sign does not depend on; {a=x y}
		// gives url?a=x+y.
		for (Map.Entry<String, String> entry : params.entrySet()) {
			query.append(separator).append(URLEncoder.encode(entry.getKey(), StandardCharsets.UTF_8))
					.append('=').append(URLEncoder.encode(entry.getValue(), StandardCharsets.UTF_8));
			separator = '&';
		}
		// A new thread for every call; the callback always runs on the main thread.
		new Thread(() -> {
			try {
				HttpURLConnection connection = (HttpURLConnection) new URL(query.toString()).openConnection();
				// Connecting and reading each have 10 seconds before an exception turns into an
				// error.
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(10000);
				int code = connection.getResponseCode();
				if (code != HttpURLConnection.HTTP_OK) {
					// The body of a non-200 reply is not read; the error is just, for example,
					// "HTTP 500".
					mainHandler.post(() -> callBack.onRequestError("HTTP " + code));
					return;
				}
				try (InputStream in = connection.getInputStream()) {
					String response = new String(in.readAllBytes(), StandardCharsets.UTF_8);
					mainHandler.post(() -> callBack.onRequestSuccess(response));
				}
			} catch (Exception e) {
				mainHandler.post(() -> callBack.onRequestError(e.toString()));
			}
		}).start();
	}
}
