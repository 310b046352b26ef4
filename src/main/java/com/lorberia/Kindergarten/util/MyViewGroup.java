/*
 * setViewHeight must be called before layout: it stores the cell side and the row count and
 * requests a new layout. onMeasure gives each child an exact square of that side and takes the
 * parent's width with a height of rows times side. onLayout places the children left to right,
 * three per row.
 */
package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/** Lays its children out as square cells, three to a row. */
public class MyViewGroup extends ViewGroup {
	private int itemSide;
	private int rows;

	public MyViewGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** Sizes the group for itemCount cells of side itemSide. */
	public void setViewHeight(int itemCount, int itemSide) {
		this.itemSide = itemSide;
		// Rounds up: 7 cells need (7 + 2) / 3 = 3 rows, and 0 cells give 0 rows.
		this.rows = (itemCount + 2) / 3;
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int spec = MeasureSpec.makeMeasureSpec(itemSide, MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).measure(spec, spec);
		}
		// The height comes from the stored count, not from getChildCount, so the count passed in
		// should match the children added.
		setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), rows * itemSide);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// For example, child 4 goes to column 4 % 3 = 1 and row 4 / 3 = 1, at (side, side).
			int left = (i % 3) * itemSide, top = (i / 3) * itemSide;
			child.layout(left, top, left + itemSide, top + itemSide);
		}
	}
}
