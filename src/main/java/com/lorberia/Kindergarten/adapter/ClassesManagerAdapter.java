/*
 * Binds a list of classes. Each row shows the class logo, the class name, a marker image when the
 * class is the chosen one, and a trailing view shown only under the last row. The logo is handed
 * to FileUtils.loadSchoolClassImg with a URL built from the class id. Row views are recycled
 * through a ViewWapper kept in the view tag.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.ParameterUtil;

import java.util.List;
import java.util.Map;

public class ClassesManagerAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> mList;
	private LayoutInflater inflater;
	private String uid;

	public ClassesManagerAdapter(Context context,
			List<Map<String, String>> mList, String uid) {
		this.context = context;
		this.mList = mList;
		this.uid = uid;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int i) {
		return mList.get(i);
	}

	public long getItemId(int i) {
		return i;
	}

	public View getView(int i, View convertView, ViewGroup parent) {
		ViewWapper viewWapper;
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.classes_item, null);
			viewWapper = new ViewWapper(convertView);
			convertView.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) convertView.getTag();
		}
		Map<String, String> mMap = mList.get(i);

		// isChoice must be present in every map, since a missing value makes equals throw
		// NullPointerException; only "1" shows the marker.
		if (mMap.get("isChoice").equals("1")) {
			viewWapper.getIv_pic().setVisibility(View.VISIBLE);
		} else {
			viewWapper.getIv_pic().setVisibility(View.GONE);
		}

		// For classesId "7" the URL is ParameterUtil.headUrl followed by
		// "upload/circle/7/header128x128.jpg"; the id is passed again as the last argument.
		FileUtils.loadSchoolClassImg(context, ParameterUtil.userHeadImg,
				viewWapper.getIv_class_logo(), ParameterUtil.headUrl
						+ "upload/circle/" + mMap.get("classesId")
						+ "/header128x128.jpg", "0", 0, mMap.get("classesId"));
		viewWapper.getTv_classes_name().setText(mMap.get("classesName"));
		// With five rows only position 4 shows the trailing view; every other row hides it, which
		// also resets recycled views.
		if (i == mList.size() - 1) {
			viewWapper.get_view().setVisibility(View.VISIBLE);
		} else {
			viewWapper.get_view().setVisibility(View.GONE);
		}
		return convertView;
	}

	/**
	 * Finds each child view on first request and keeps it, so recycled rows skip repeated lookups.
	 */
	class ViewWapper {
		private View view;
		private ImageView iv_class_logo;
		private TextView tv_classes_name;
		private ImageView iv_pic;
		private View _view;

		private ViewWapper(View view) {
			this.view = view;
		}

		public View get_view() {
			if (_view == null) {
				_view = view.findViewById(R.id._view);
			}
			return _view;
		}

		public TextView getTv_classes_name() {
			if (tv_classes_name == null) {
				tv_classes_name = (TextView) view
						.findViewById(R.id.tv_classes_name);
			}
			return tv_classes_name;
		}

		public ImageView getIv_pic() {
			if (iv_pic == null) {
				iv_pic = (ImageView) view.findViewById(R.id.iv_pic);
			}
			return iv_pic;
		}

		public ImageView getIv_class_logo() {
			if (iv_class_logo == null) {
				iv_class_logo = (ImageView) view
						.findViewById(R.id.iv_class_logo);
			}
			return iv_class_logo;
		}

	}
}
