/*
 * Watches gestures in dispatchTouchEvent for the whole list rather than per row. A press records
 * its point, and a release that moved more than 30 pixels, mostly sideways, counts as a swipe on
 * the row under the press point. Any swipe first closes the open row. A leftward swipe then opens
 * the pressed row by shifting its front view left by the width of the back view's first child. At
 * most one row is open, tracked in mOpenedPosition, and a plain tap is reported as
 * onClickFrontView.
 */
package com.lorberia.Kindergarten.swipelistview;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.lorberia.Kindergarten.R;

/**
 * A ListView whose rows hold a front view over a back view (ids from swipeFrontView and
 * swipeBackView): a swipe to the left slides the front view aside to show the back view's buttons,
 * a swipe to the right or closeOpenedItems slides it back. Reports to a SwipeListViewListener.
 */
public class SwipeListView extends ListView {
	/**
	 * Minimum horizontal travel in pixels, compared against the absolute value of dx.
	 */
	private static final int SWIPE_DISTANCE = 30;
	private final int mFrontId, mBackId;
	private SwipeListViewListener mListener = new BaseSwipeListViewListener();
	private float mDownX, mDownY;
	/**
	 * Adapter position of the open row, or INVALID_POSITION when no row is open.
	 */
	private int mOpenedPosition = INVALID_POSITION;

	public SwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SwipeListView);
		mFrontId = a.getResourceId(R.styleable.SwipeListView_swipeFrontView, 0);
		mBackId = a.getResourceId(R.styleable.SwipeListView_swipeBackView, 0);
		a.recycle();
		setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mListener.onClickFrontView(position);
			}
		});
	}

	public void setSwipeListViewListener(SwipeListViewListener listener) {
		mListener = listener;
	}

	private View front(int position) {
		// getChildAt takes an index among the visible rows, so the adapter position is shifted by
		// the first visible position. A row scrolled off screen gives null.
		View row = getChildAt(position - getFirstVisiblePosition());
		return row == null ? null : row.findViewById(mFrontId);
	}

	private void open(int position) {
		View front = front(position);
		if (front != null) {
			View back = ((View) front.getParent()).findViewById(mBackId);
			// The shift is the width of the back view's first child when back is a group, or of
			// back itself otherwise. For example, a 120-pixel button moves the front view to x =
			// -120.
			View button = back instanceof ViewGroup ? ((ViewGroup) back).getChildAt(0) : back;
			mListener.onStartOpen(position, 0, false);
			front.setTranslationX(-button.getWidth());
			mOpenedPosition = position;
			mListener.onOpened(position, false);
		}
	}

	public void closeOpenedItems() {
		if (mOpenedPosition != INVALID_POSITION) {
			View front = front(mOpenedPosition);
			// The listener callbacks run even when the row has scrolled off and its front view
			// can't be found, and the open position is cleared either way.
			mListener.onStartClose(mOpenedPosition, true);
			if (front != null) {
				front.setTranslationX(0);
			}
			mListener.onClosed(mOpenedPosition, true);
			mOpenedPosition = INVALID_POSITION;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownX = ev.getX();
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float dx = ev.getX() - mDownX;
			if (Math.abs(dx) > SWIPE_DISTANCE && Math.abs(dx) > Math.abs(ev.getY() - mDownY)) {
				// The row is taken at the press point, not the release point, so a swipe that
				// drifts across rows still acts on the row where it started.
				int position = pointToPosition((int) mDownX, (int) mDownY);
				mListener.onMove(position, dx);
				// Closing before opening keeps at most one row open, and a rightward swipe only
				// closes.
				closeOpenedItems();
				if (dx < 0 && position != INVALID_POSITION) {
					open(position);
				}
				// The release is turned into a cancel before it is passed on, so the list does not
				// also treat it as a click on the row.
				ev.setAction(MotionEvent.ACTION_CANCEL);
			}
		}
		return super.dispatchTouchEvent(ev);
	}
}
