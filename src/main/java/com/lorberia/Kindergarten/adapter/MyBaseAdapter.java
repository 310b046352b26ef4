package com.lorberia.Kindergarten.adapter;

import android.widget.BaseAdapter;

import java.util.List;
import java.util.Map;

/** An adapter over a live list of rows that also keeps the page index of that list; it starts at 1. */
public abstract class MyBaseAdapter extends BaseAdapter {
	/**
	 * The caller's list is kept, not copied; its changes show after notifyDataSetChanged.
	 */
	protected List<Map<String, String>> mList;
	/**
	 * 1-based, like the pageIndex of DBContextApplication.getPhotoData.
	 */
	private int currentIndex = 1;

	public MyBaseAdapter(List<Map<String, String>> mList) {
		this.mList = mList;
	}

	public int getCurrentIndex() {
		return currentIndex;
	}

	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
	}

	public List<Map<String, String>> getCurrentList() {
		return mList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		// Ids are positions, so they change when rows are added or removed.
		return position;
	}
}
