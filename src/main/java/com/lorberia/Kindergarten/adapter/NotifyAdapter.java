/*
 * Binds each row of the shared list to a reused or newly inflated notify_item view. It fills the
 * title and date fields from the row map's "Title" and "PublicDate" keys.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;

import java.util.List;
import java.util.Map;

/** Notice rows: title and publishing date. */
public class NotifyAdapter extends MyBaseAdapter {
	private Context context;

	public NotifyAdapter(Context context, List<Map<String, String>> mList) {
		super(mList);
		this.context = context;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// A view is inflated only when the list offers no recycled row; a recycled row is
			// reused and its text is overwritten below.
			convertView = LayoutInflater.from(context).inflate(R.layout.notify_item, null);
		}
		// The row is read from the live list at draw time, so changes to the list appear after the
		// next data-change notification.
		Map<String, String> mMap = mList.get(position);
		((TextView) convertView.findViewById(R.id.tv_title)).setText(mMap.get("Title"));
		((TextView) convertView.findViewById(R.id.tv_date)).setText(mMap.get("PublicDate"));
		return convertView;
	}
}
