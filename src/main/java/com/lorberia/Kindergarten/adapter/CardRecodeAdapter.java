/*
 * Binds records that each hold "AmTime", "PmTime" and "RecordDate" into list rows, showing the two
 * times plus the day of month, month and weekday name taken from the parsed record date. Row views
 * are recycled through a ViewWapper stored as the view's tag.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.util.DateTimeHelper;

import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class CardRecodeAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, String>> mList;
	private LayoutInflater inflater;
	/**
	 * Indexed by Calendar.DAY_OF_WEEK minus one: Sunday is 1 and maps to index 0, Saturday is 7
	 * and maps to index 6.
	 */
	private static final String[] weeks = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五",
			"星期六" };

	public CardRecodeAdapter(Context context, List<Map<String, String>> mList) {
		this.context = context;
		this.mList = mList;
	}

	public int getCount() {
		return mList.size();
	}

	public Object getItem(int position) {
		return mList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewWapper viewWapper;
		// A row is inflated only when there is no view to recycle; otherwise the holder saved in
		// its tag is reused, so each child lookup happens once per row view.
		if (convertView == null) {
			inflater = LayoutInflater.from(context);
			convertView = inflater.inflate(R.layout.cardrecode_item, null);
			viewWapper = new ViewWapper(convertView);
			convertView.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) convertView.getTag();
		}
		Map<String, String> mMap = mList.get(position);
		viewWapper.getTv_am().setText(mMap.get("AmTime"));
		viewWapper.getTv_pm().setText(mMap.get("PmTime"));
		
		Date date = DateTimeHelper.parseDate(mMap.get("RecordDate"));
		
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Despite the getter name, this view shows the day of the month, e.g. 7 for the seventh.
		viewWapper.getTv_year().setText(
				String.valueOf(cal.get(Calendar.DAY_OF_MONTH)));

		// Calendar months start at 0, so March gives 2 and the label shows 3 followed by 月.
		viewWapper.getTv_month().setText(
				(cal.get(Calendar.MONTH) + 1) + "月");

		viewWapper.getTv_week().setText(
				weeks[(cal.get(Calendar.DAY_OF_WEEK) - 1)]);
		return convertView;
	}

	/**
	 * Wraps one row view and finds each child on first request, keeping it in a field for later
	 * binds.
	 */
	class ViewWapper {
		private View view;
		private TextView tv_year;
		private TextView tv_month;
		private TextView tv_week;
		private TextView tv_am;
		private TextView tv_pm;

		private ViewWapper(View view) {
			this.view = view;
		}

		public TextView getTv_year() {
			if (tv_year == null) {
				tv_year = (TextView) view.findViewById(R.id.tv_year);
			}
			return tv_year;
		}

		public TextView getTv_month() {
			if (tv_month == null) {
				tv_month = (TextView) view.findViewById(R.id.tv_month);
			}
			return tv_month;
		}

		public TextView getTv_week() {
			if (tv_week == null) {
				tv_week = (TextView) view.findViewById(R.id.tv_week);
			}
			return tv_week;
		}

		public TextView getTv_am() {
			if (tv_am == null) {
				tv_am = (TextView) view.findViewById(R.id.tv_am);
			}
			return tv_am;
		}

		public TextView getTv_pm() {
			if (tv_pm == null) {
				tv_pm = (TextView) view.findViewById(R.id.tv_pm);
			}
			return tv_pm;
		}

	}
}
