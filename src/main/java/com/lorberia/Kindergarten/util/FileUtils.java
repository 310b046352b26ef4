package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class FileUtils {
	/**
	 * Shows the image of url in the view, from the cache file dir + refreshCount + id + file name,
	 * downloaded first when missing; style 0 rounds the corners.
	 */
	public static void loadHeadImg(Context context, String dir, ImageView imageView, String url,
			String refreshCount, int style, String id) {
		// Cache name is refreshCount + id + last URL segment: "2", "15" and ".../a.jpg" give
		// "215a.jpg". A new refreshCount gives a new name, so a fresh download; a URL without '/'
		// is used whole.
		String name = refreshCount + id + url.substring(url.lastIndexOf('/') + 1);
		new LoadHeadImage().execute(imageView, url, name, dir, style);
	}

	public static void loadSchoolClassImg(Context context, String dir, ImageView imageView,
			String url, String refreshCount, int style, String id) {
		loadHeadImg(context, dir, imageView, url, refreshCount, style, id);
	}

	/** Deletes a file, or a folder with all it holds. */
	public static void del(String path) {
		File file = new File(path);
		// listFiles is null for a plain or missing file, which ends the recursion; children go
		// first because a folder must be empty to delete.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				del(child.getPath());
			}
		}
		file.delete();
	}

	public static Bitmap decodeFile(Bitmap bitmap, int w, int h) {
		// Stretched to exactly w by h; proportions are not kept.
		return Bitmap.createScaledBitmap(bitmap, w, h, true);
	}

	/** Saves the body of url in file; a failed request leaves no file. */
	public void downloadIs(String url, String file) {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// A non-200 reply returns before any file is opened.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return;
			}
			new File(file).getParentFile().mkdirs();
			InputStream in = conn.getInputStream();
			FileOutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) != -1;) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
		} catch (Exception e) {
			// A partly written file from a failed copy is removed.
			new File(file).delete();
		}
	}
}
