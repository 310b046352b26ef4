/*
 * Pages over a fixed list of ready-made views. Each page's view is added to the pager when it is
 * needed and removed when it leaves, and the view itself serves as the page's key object.
 */
package com.lorberia.Kindergarten.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/** Pages over the given views. */
public class ViewPageAdapter extends PagerAdapter {
	private List<View> mListViews;

	public ViewPageAdapter(List<View> mListViews) {
		this.mListViews = mListViews;
	}

	@Override
	public int getCount() {
		return mListViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// This works only because instantiateItem returns the view itself as the key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// A view can have only one parent, so destroyItem must remove it before the same position
		// is instantiated again.
		container.addView(mListViews.get(position));
		return mListViews.get(position);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
