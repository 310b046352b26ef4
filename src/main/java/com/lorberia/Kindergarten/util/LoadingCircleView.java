/*
 * The progress value is kept in a protected field that MyProgressBar also draws from. setProgress
 * stores the value and invalidates the view, so onDraw repaints a grey full ring, a blue arc from
 * the top and the centred percentage.
 */
package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/** A ring that fills clockwise with the download progress, 0 to 100, and shows the percentage. */
public class LoadingCircleView extends View {
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	protected int progress;

	public LoadingCircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setProgress(int progress) {
		this.progress = progress;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// The ring fits the shorter side with a 4-pixel margin on each side, which leaves room for
		// the 6-pixel stroke.
		float side = Math.min(getWidth(), getHeight()) - 8;
		RectF oval = new RectF(4, 4, 4 + side, 4 + side);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(6);
		paint.setColor(Color.LTGRAY);
		canvas.drawArc(oval, 0, 360, false, paint);
		paint.setColor(Color.rgb(0x3A, 0x7B, 0xD5));
		// The arc starts at -90 degrees, which is the top. For example, progress 25 sweeps 360 *
		// 25 / 100 = 90 degrees.
		canvas.drawArc(oval, -90, 360 * progress / 100f, false, paint);
		paint.setStyle(Paint.Style.FILL);
		paint.setTextSize(side / 4);
		paint.setTextAlign(Paint.Align.CENTER);
		// drawText's y is the text baseline, so the text is shifted down by a twelfth of the side
		// to sit near the vertical centre.
		canvas.drawText(progress + "%", oval.centerX(), oval.centerY() + side / 12, paint);
	}
}
