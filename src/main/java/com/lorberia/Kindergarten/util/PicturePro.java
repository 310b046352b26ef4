/*
 * Forwards to ImageUtils.getRoundedCornerBitmap, which does the rounding.
 */
package com.lorberia.Kindergarten.util;

import android.graphics.Bitmap;

public class PicturePro {
	public static Bitmap getRoundedCornerBitmap(Bitmap bitmap, float roundPx) {
		return ImageUtils.getRoundedCornerBitmap(bitmap, roundPx);
	}
}
