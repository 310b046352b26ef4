/*
 * Callbacks that a swipeable list sends to its listener, each tied to the list position of a row
 * being opened, closed, clicked, moved or dismissed.
 */
package com.lorberia.Kindergarten.swipelistview;

public interface SwipeListViewListener {
	void onOpened(int position, boolean toRight);
	void onClosed(int position, boolean fromRight);
	void onStartOpen(int position, int action, boolean right);
	void onStartClose(int position, boolean right);
	void onClickFrontView(int position);
	void onClickBackView(int position);
	void onListChanged();
	void onDismiss(int[] reverseSortedPositions);
	void onMove(final int position,final float x);
	int onChangeSwipeMode(final int position); // 对应的position返回新的滑动模式，对应不在列表中则保持
}
