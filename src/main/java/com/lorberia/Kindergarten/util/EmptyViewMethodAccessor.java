/*
 * Lets callers set an empty view, with a separate internal setter.
 */
package com.lorberia.Kindergarten.util;

import android.view.View;

public interface EmptyViewMethodAccessor {
	
	public void setEmptyViewInternal(View emptyView);
	
	public void setEmptyView(View emptyView);

}
