/*
 * Shared through one lazily created instance. displayImage shows a placeholder, tags the view with
 * the path and decodes on one background thread, so requests run one at a time in order. The
 * result is then posted back to the main thread. The tag check drops a result when the view has
 * since been given another path, as happens when list rows are recycled. After stop, the next
 * displayImage creates a fresh executor.
 */
package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.widget.ImageView;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Shows local image files in views, decoded off the main thread at about the view's size. */
public class ImageManager2 {
	private static ImageManager2 instance;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private ExecutorService executor = Executors.newSingleThreadExecutor();

	/**
	 * The context is neither used nor kept.
	 */
	public static synchronized ImageManager2 from(Context context) {
		if (instance == null) {
			instance = new ImageManager2();
		}
		return instance;
	}

	public void displayImage(final ImageView imageView, final String path, int placeholderRes,
			final int width, final int height) {
		imageView.setImageResource(placeholderRes);
		imageView.setTag(path);
		if (executor.isShutdown()) {
			executor = Executors.newSingleThreadExecutor();
		}
		executor.execute(new Runnable() {
			public void run() {
				final Bitmap bitmap = decode(path, width, height);
				mainHandler.post(new Runnable() {
					public void run() {
						// Skipped when decoding failed or when the tag now names another path; in
						// both cases the placeholder stays.
						if (bitmap != null && path.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private static Bitmap decode(String path, int width, int height) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		// The sample size is the smaller of the two size ratios, at least 1, and max(1, ...)
		// guards a zero target. For example, a 4000x3000 file with a 200x200 target gives min(20,
		// 15) = 15.
		options.inSampleSize = Math.max(1, Math.min(options.outWidth / Math.max(1, width),
				options.outHeight / Math.max(1, height)));
		options.inJustDecodeBounds = false;
		return BitmapFactory.decodeFile(path, options);
	}

	/** Drops the images not yet shown. */
	public void stop() {
		// shutdownNow discards queued decodes and interrupts the running one.
		executor.shutdownNow();
	}
}
