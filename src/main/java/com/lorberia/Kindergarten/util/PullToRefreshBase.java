/*
 * Subclasses build the inner view in createRefreshableView, which runs from this constructor
 * before any subclass fields are set. A touch listener on that view compares the press and release
 * heights. mRefreshing blocks new pulls until onRefreshComplete, so each pull fires at most one
 * callback. The listener returns false, so the list still scrolls and handles clicks. The inner
 * view must be an AbsListView, because the listener casts to it.
 */
package com.lorberia.Kindergarten.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;

/**
 * Holds a refreshable list view: a pull down at its top calls onPullDownToRefresh, a pull up at its end
 * onPullUpToRefresh; onRefreshComplete allows the next pull.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {
	/**
	 * Minimum vertical travel in pixels between press and release.
	 */
	private static final int PULL_DISTANCE = 50;

	public interface OnRefreshListener2<V extends View> {
		void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

		void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
	}

	private final T mRefreshableView;
	private OnRefreshListener2<T> mListener;
	private boolean mRefreshing;
	private float mDownY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		mRefreshableView = createRefreshableView(context, attrs);
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// Setting another touch listener on the refreshable view would replace this one and stop
		// pulls from being detected.
		mRefreshableView.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent ev) {
				AbsListView list = (AbsListView) v;
				if (ev.getAction() == MotionEvent.ACTION_DOWN) {
					mDownY = ev.getY();
				} else if (ev.getAction() == MotionEvent.ACTION_UP && !mRefreshing && mListener != null) {
					float moved = ev.getY() - mDownY;
					// A downward pull counts only while the first row is visible. For example,
					// pressing at y = 100 and releasing at y = 180 gives 80, past the 50-pixel
					// threshold.
					if (moved > PULL_DISTANCE && list.getFirstVisiblePosition() == 0) {
						// The flag is set before the callback, so a listener that calls
						// onRefreshComplete right away clears it again.
						mRefreshing = true;
						mListener.onPullDownToRefresh(PullToRefreshBase.this);
					} else if (moved < -PULL_DISTANCE && list.getLastVisiblePosition() >= list.getCount() - 1) {
						mRefreshing = true;
						mListener.onPullUpToRefresh(PullToRefreshBase.this);
					}
				}
				return false;
			}
		});
	}

	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	public T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener2<T> listener) {
		mListener = listener;
	}

	/**
	 * Must be called after each refresh finishes; until then every pull is ignored.
	 */
	public void onRefreshComplete() {
		mRefreshing = false;
	}
}
