package com.lorberia.Kindergarten.api;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.util.ParameterUtil;

/** GET requests to the server's actions; the handler's callbacks run on the calling thread's looper. */
public class ApiClient {
	private static final AsyncHttpClient client = new AsyncHttpClient();

	public static void get(String action, RequestParams params, AsyncHttpResponseHandler handler) {
		client.get(ParameterUtil.webServiceUrl + action, params, handler);
	}
}
