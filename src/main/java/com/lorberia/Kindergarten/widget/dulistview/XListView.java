/*
 * A ListView with a fixed header and footer that watches raw touches. On each ACTION_UP it
 * measures the vertical travel since the last ACTION_DOWN and may call the listener's onRefresh or
 * onLoadMore. The two busy flags block repeat calls until the owner calls stopRefresh or
 * stopLoadMore, which also restore the hint texts. Because the header and footer are part of the
 * list, the adapter returned by getAdapter counts both of them around the data rows.
 */
package com.lorberia.Kindergarten.widget.dulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;

/**
 * A ListView with one header row for pull-to-refresh and one footer row for load-more: a pull down
 * at the top calls onRefresh, a pull up at the end or a tap on the footer calls onLoadMore.
 */
public class XListView extends ListView {
	/**
	 * Minimum travel in pixels, down for refresh or up for load-more. The comparison is strict, so
	 * a travel of exactly 50 does nothing.
	 */
	private static final int PULL_DISTANCE = 50;

	public interface IXListViewListener {
		void onRefresh();

		void onLoadMore();
	}

	private IXListViewListener mListener;
	private View mHeaderContent, mFooterContent;
	private TextView mHeaderHint, mHeaderTime, mFooterHint;
	private boolean mEnablePullRefresh = true, mEnablePullLoad = true;
	private boolean mPullRefreshing, mPullLoading;
	private float mDownY;

	public XListView(Context context) {
		this(context, null);
	}

	public XListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		View header = inflater.inflate(R.layout.xlistview_header, this, false);
		mHeaderContent = header.findViewById(R.id.xlistview_header_content);
		mHeaderHint = (TextView) header.findViewById(R.id.xlistview_header_hint_textview);
		mHeaderTime = (TextView) header.findViewById(R.id.xlistview_header_time);
		// The header and footer are added in the constructor, before any adapter is set, and are
		// not selectable. They take the first and last adapter positions.
		addHeaderView(header, null, false);
		View footer = inflater.inflate(R.layout.xlistview_footer, this, false);
		mFooterContent = footer.findViewById(R.id.xlistview_footer_content);
		mFooterHint = (TextView) footer.findViewById(R.id.xlistview_footer_hint_textview);
		mFooterContent.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				startLoadMore();
			}
		});
		addFooterView(footer, null, false);
	}

	public void setXListViewListener(IXListViewListener listener) {
		mListener = listener;
	}

	public void setPullRefreshEnable(boolean enable) {
		mEnablePullRefresh = enable;
		// Only the inner content is hidden; the header row itself stays in the list, and the
		// footer behaves the same way below.
		mHeaderContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void setPullLoadEnable(boolean enable) {
		mEnablePullLoad = enable;
		mFooterContent.setVisibility(enable ? VISIBLE : GONE);
	}

	public void stopRefresh() {
		mPullRefreshing = false;
		mHeaderHint.setText(R.string.xlistview_header_hint_normal);
	}

	public void stopLoadMore() {
		mPullLoading = false;
		mFooterHint.setText(R.string.xlistview_footer_hint_normal);
	}

	public void setRefreshTime(String time) {
		mHeaderTime.setText(time);
	}

	private void startLoadMore() {
		// Shared by the footer tap and the pull-up gesture. It returns silently when loading is
		// disabled, a load is already running or no listener is set.
		if (mEnablePullLoad && !mPullLoading && mListener != null) {
			mPullLoading = true;
			mFooterHint.setText(R.string.xlistview_header_hint_loading);
			mListener.onLoadMore();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			mDownY = ev.getY();
		} else if (ev.getAction() == MotionEvent.ACTION_UP) {
			float moved = ev.getY() - mDownY;
			// Example: a touch down at y=100 and up at y=160 gives moved=60, which is over 50.
			// With position 0, the header, visible, a refresh starts unless one is already
			// running.
			if (moved > PULL_DISTANCE && getFirstVisiblePosition() == 0 && mEnablePullRefresh
					&& !mPullRefreshing && mListener != null) {
				mPullRefreshing = true;
				mHeaderHint.setText(R.string.xlistview_header_hint_loading);
				mListener.onRefresh();
			} else if (moved < -PULL_DISTANCE && getLastVisiblePosition() >= getCount() - 1) {
				startLoadMore();
			}
		}
		// The event is always passed on, so these gestures only observe touches and never consume
		// them.
		return super.dispatchTouchEvent(ev);
	}
}
