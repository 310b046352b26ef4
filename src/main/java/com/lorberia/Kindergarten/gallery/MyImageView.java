package com.lorberia.Kindergarten.gallery;

import android.content.Context;
import android.widget.ImageView;

/** An image view for one gallery page, fitting an image of the given size to the page. */
public class MyImageView extends ImageView {
	public MyImageView(Context context, int imageWidth, int imageHeight) {
		super(context);
		// FIT_CENTER keeps the proportions and shows the whole image.
		setScaleType(ScaleType.FIT_CENTER);
	}
}
