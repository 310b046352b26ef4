/*
 * Implements every SwipeListViewListener callback as a no-op, with onChangeSwipeMode returning -1
 * for any position. SwipeListView starts with one of these as its listener, so it can report
 * events before setSwipeListViewListener is called.
 */
package com.lorberia.Kindergarten.swipelistview;

/** A SwipeListViewListener that does nothing; subclasses override what they need. */
public class BaseSwipeListViewListener implements SwipeListViewListener {
	public void onOpened(int position, boolean toRight) {
	}

	public void onClosed(int position, boolean fromRight) {
	}

	public void onStartOpen(int position, int action, boolean right) {
	}

	public void onStartClose(int position, boolean right) {
	}

	public void onClickFrontView(int position) {
	}

	public void onClickBackView(int position) {
	}

	public void onListChanged() {
	}

	public void onDismiss(int[] reverseSortedPositions) {
	}

	public void onMove(int position, float x) {
	}

	public int onChangeSwipeMode(int position) {
		return -1;
	}
}
