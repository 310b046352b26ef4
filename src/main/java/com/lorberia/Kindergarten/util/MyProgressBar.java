/*
 * Reuses the progress value and paint from LoadingCircleView but draws a flat bar instead of the
 * ring.
 */
package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;

/** A horizontal bar that fills with the download progress, 0 to 100. */
public class MyProgressBar extends LoadingCircleView {
	public MyProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		paint.setColor(Color.LTGRAY);
		canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
		paint.setColor(Color.rgb(0x3A, 0x7B, 0xD5));
		// The filled width is progress percent of the view's width; for example, 40 on a 300-pixel
		// view fills 120 pixels.
		canvas.drawRect(0, 0, getWidth() * progress / 100f, getHeight(), paint);
	}
}
