/*
 * Setters for a loading layout's pull, release, refreshing and last-updated labels, plus the
 * typeface of its text and its drawable.
 */
package com.lorberia.Kindergarten.util;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

public interface ILoadingLayout {
	
	public void setPullLabel(CharSequence pullLabel);
	
	public void setRefreshingLabel(CharSequence refreshingLabel);
	
	public void setReleaseLabel(CharSequence releaseLabel);
	
	public void setTextTypeface(Typeface tf);
	
	public void setLoadingDrawable(Drawable drawable);
	
	public void setLastUpdatedLabel(CharSequence label);

}
