/*
 * Builds multipart/form-data POST bodies by hand, with the text fields first and then at most one
 * file part. It also fetches plain GET bodies. Both read the response through ServiceUtil.readAll,
 * and the public methods turn every exception into null.
 */
package com.lorberia.Kindergarten.util;

import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class UploadUtil {
	/**
	 * The same delimiter separates every part, so this text must not appear inside any field value
	 * or file content.
	 */
	private static final String BOUNDARY = "----KindergartenBoundary";

	/**
	 * Multipart POST of the fields and, when filePath is not empty, the file; returns the body, or
	 * null on failure.
	 */
	public static String upload(String url, String fileField, String filePath,
			Map<String, String> fields) {
		try {
			return post(url, fileField, filePath, fields);
		} catch (Exception e) {
			return null;
		}
	}

	private static String post(String url, String fileField, String filePath,
			Map<String, String> fields) throws Exception {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setDoOutput(true);
		conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
		DataOutputStream out = new DataOutputStream(conn.getOutputStream());
		// Each field becomes --boundary, a Content-Disposition line naming the key, a blank line,
		// then the value and CRLF. Values are written as UTF-8 without any escaping.
		for (Map.Entry<String, String> e : fields.entrySet()) {
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
					+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
		}
		// A null or empty path leaves out the file part, so the request carries the fields only.
		if (filePath != null && !"".equals(filePath)) {
			File file = new File(filePath);
			out.write(("--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + fileField
					+ "\"; filename=\"" + file.getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			InputStream in = new FileInputStream(file);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			in.close();
			out.write("\r\n".getBytes("UTF-8"));
		}
		// The closing delimiter, with its trailing --, ends the body. It is written even when no
		// part came before it.
		out.write(("--" + BOUNDARY + "--\r\n").getBytes("UTF-8"));
		out.close();
		// The status code is not checked here. For an error status,
		// HttpURLConnection.getInputStream throws, and upload turns that into null.
		return ServiceUtil.readAll(conn.getInputStream());
	}

	/** The body of url, or null on failure. */
	public static String get(String url) {
		try {
			return ServiceUtil.readAll(new URL(url).openStream());
		} catch (Exception e) {
			return null;
		}
	}
}
