package com.lorberia.Kindergarten.widget.dulistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lorberia.Kindergarten.R;

/**
 * An XListView whose rows hide a right part of right_width beyond the screen's edge: a swipe to the
 * left scrolls a row to show it, a swipe to the right hides it again.
 */
public class SwipeXListView extends XListView {
	/**
	 * Horizontal travel in pixels that a release must exceed to count as a swipe.
	 */
	private static final int SWIPE_DISTANCE = 30;
	private final int mRightViewWidth;
	private float mDownX, mDownY;
	private View mOpenedRow;

	public SwipeXListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.swipelistviewstyle);
		// Falls back to 200 px when right_width is not set.
		mRightViewWidth = a.getDimensionPixelSize(R.styleable.swipelistviewstyle_right_width, 200);
		a.recycle();
	}

	public int getRightViewWidth() {
		return mRightViewWidth;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			// A swipe must also be more horizontal than vertical, so vertical scrolls are left to
			// the list.
			if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				int position = pointToPosition((int) mDownX, (int) mDownY);
				View row = getChildAt(position - getFirstVisiblePosition());
				// At most one row is open at a time. Any open row closes first, so a right swipe
				// only closes.
				if (mOpenedRow != null) {
					mOpenedRow.scrollTo(0, 0);
					mOpenedRow = null;
				}
				if (row != null && dx < 0) {
					row.scrollTo(mRightViewWidth, 0);
					mOpenedRow = row;
				}
				// The release is turned into a cancel, so the list does not take the swipe for a
				// tap on the row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
