/*
 * Supplies PullToRefreshBase with its inner view: a three-column GridView built from the context
 * alone, so the attrs passed in are not applied to the grid.
 */
package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/** A three-column grid that can be pulled down and up. */
public class PullToRefreshGridView extends PullToRefreshBase<GridView> {
	public PullToRefreshGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected GridView createRefreshableView(Context context, AttributeSet attrs) {
		GridView gridView = new GridView(context);
		gridView.setNumColumns(3);
		return gridView;
	}
}
