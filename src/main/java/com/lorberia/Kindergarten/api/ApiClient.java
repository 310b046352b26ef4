package com.lorberia.Kindergarten.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.util.ParameterUtil;

/** GET or POST requests to the server's actions; the handler's callbacks run on the calling thread's looper. */
public class ApiClient {
	/**
	 * One client shared by every request.
	 */
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String action, RequestParams params, AsyncHttpResponseHandler handler) {
		// webServiceUrl ends in "/", so action must not start with one; GET params go in the query
		// string.
		client.get(ParameterUtil.webServiceUrl + action, params, handler);
	}

	/** Sends the params as a form body, so that a password stays out of the URL. */
	public static void post(String action, RequestParams params, AsyncHttpResponseHandler handler) {
		client.post(ParameterUtil.webServiceUrl + action, params, handler);
	}
}
