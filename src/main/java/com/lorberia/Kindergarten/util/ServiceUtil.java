/*
 * Small network and device helpers. getServiceXML sends a form-encoded POST to a web-service
 * method and returns the response text. readAll drains a stream and is shared with UploadUtil. The
 * other two helpers report the app's version name and the kind of active network.
 */
package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class ServiceUtil {
	/** Posts the params as form fields arg0..argN to url + ws + "/" + method; returns the body. */
	public static String getServiceXML(String url, String ws, String method, List<String> params,
			Context context) throws Exception {
		StringBuilder form = new StringBuilder();
		// Fields are named by position, so list order decides which argN each value becomes. For
		// example, ["a b","c"] becomes arg0=a+b&arg1=c. An empty list sends an empty body.
		for (int i = 0; i < params.size(); i++) {
			form.append(i == 0 ? "" : "&").append("arg").append(i).append('=')
					.append(URLEncoder.encode(params.get(i), "UTF-8"));
		}
		// url and ws are joined with no separator, so url must already end with a slash.
		HttpURLConnection conn = (HttpURLConnection) new URL(url + ws + "/" + method).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		OutputStream out = conn.getOutputStream();
		out.write(form.toString().getBytes("UTF-8"));
		out.close();
		// Any status other than 200 throws with the code, so callers get a body only from
		// successful requests.
		if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
			throw new Exception("HTTP " + conn.getResponseCode());
		}
		return readAll(conn.getInputStream());
	}

	static String readAll(InputStream in) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buf = new byte[4096];
		// Copies the stream in chunks of up to 4096 bytes until read returns -1, then closes it.
		for (int n; (n = in.read(buf)) != -1;) {
			bytes.write(buf, 0, n);
		}
		in.close();
		// The whole body is decoded as UTF-8 in one step, so a multibyte character split across
		// two chunks still decodes correctly.
		return bytes.toString("UTF-8");
	}

	public static String getCurVersionName(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (PackageManager.NameNotFoundException e) {
			// An unknown package yields an empty string instead of an exception.
			return "";
		}
	}

	/** 0 on Wi-Fi, 1 on another connection, -1 with none. */
	public static int getConnectivityManagerType(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm.getActiveNetworkInfo();
		if (info == null || !info.isConnected()) {
			return -1;
		}
		// Any connected network type other than Wi-Fi, such as mobile, maps to 1.
		return info.getType() == ConnectivityManager.TYPE_WIFI ? 0 : 1;
	}
}
