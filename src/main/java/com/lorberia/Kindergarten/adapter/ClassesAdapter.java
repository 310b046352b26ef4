/*
 * Shows a photo timeline where each row is a map with one "yyyy-MM-dd" key mapped to the photo
 * maps of that day. A row shows the month, the day (highlighted when it is today or later, against
 * the date captured at construction) and the weekday, then fills a MyViewGroup with one
 * LoadStateView per photo. Each photo comes from a soft-reference memory cache, else a local file
 * under ParameterUtil.listImg, else a download by MyAsyncTask, which also caches it. Tapping a
 * photo's detail control sends message 1 with the photo map to the constructor's handler.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.bean.PhotoBean;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.LoadStateView;
import com.lorberia.Kindergarten.util.MyViewGroup;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.SystemOut;

import java.io.File;
import java.lang.ref.SoftReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ClassesAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, List<Map<String, String>>>> mList;
	private LayoutInflater layoutInflater;
	/**
	 * Written by MyAsyncTask on a background thread and read on the UI thread, hence a
	 * ConcurrentHashMap; soft references let the system reclaim drawables under memory pressure.
	 * Keys are local file paths.
	 */
	public Map<String, SoftReference<Drawable>> imageCache;
	private Handler handler;
	private String userId;
	private int w;
	private int h;
	private Calendar calendar;
	/**
	 * Today's year, zero-based month and day are read once in the constructor, so an adapter kept
	 * past midnight still compares against the day it was built.
	 */
	private int caYear;
	private int caMonth;
	private int caDay;
	private ColorStateList csl;
	private ColorStateList cearCsl;

	public ClassesAdapter(Context context,
			List<Map<String, List<Map<String, String>>>> mList, String userId,
			Handler handler, int w, int h) {
		this.context = context;
		this.mList = mList;
		this.userId = userId;
		this.handler = handler;
		this.w = w;
		this.h = h;
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		calendar = Calendar.getInstance();
		caYear = calendar.get(Calendar.YEAR);
		caMonth = calendar.get(Calendar.MONTH);
		caDay = calendar.get(Calendar.DAY_OF_MONTH);
		csl = context.getResources().getColorStateList(R.color.light_blue);
		cearCsl = context.getResources().getColorStateList(R.color.clear_color);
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
		if (convertView == null) {
			layoutInflater = LayoutInflater.from(context);
			convertView = layoutInflater.inflate(R.layout.photo_item, null);
			viewWapper = new ViewWapper(convertView);
			convertView.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) convertView.getTag();
		}

		Map<String, List<Map<String, String>>> mMap = mList.get(position);
		// Only the first key is read, so each row map is expected to hold exactly one date.
		String dateKey = mMap.keySet().iterator().next();

		// The key is cut at the first and last hyphen: for a key ending "-03-07" the labels show
		// "03" and "07" with their zeros while parseInt gives 3 and 7. A key without a hyphen
		// makes substring throw.
		String year = dateKey.substring(0, dateKey.indexOf("-"));
		String month = dateKey.substring(dateKey.indexOf("-") + 1,
				dateKey.lastIndexOf("-"));
		String date = dateKey.substring(dateKey.lastIndexOf("-") + 1);

		int inYear = Integer.parseInt(year);
		int inMonth = Integer.parseInt(month);
		int inDate = Integer.parseInt(date);

		viewWapper.getPersonTvMonth().setText(
				month + "月");
		TextView tvData = viewWapper.getPersonTvData();
		// Reset first because a recycled row may still carry an earlier highlight. caMonth is
		// zero-based, hence the +1 below: with today at month index 2, day 7, a row for month 3
		// day 7 or month 4 day 1 is highlighted, month 3 day 6 is not.
		tvData.setTextColor(cearCsl);
		tvData.setText(date);

		// Dates from today on are highlighted
		if (inYear > caYear) {
			tvData.setTextColor(csl);
		} else if (inMonth > caMonth + 1 && inYear == caYear) {
			tvData.setTextColor(csl);
		} else if (inDate >= caDay && inMonth == caMonth + 1 && inYear == caYear) {
			tvData.setTextColor(csl);
		}

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			// If the key does not parse, the weekday view keeps whatever text the recycled row
			// had.
			Date dateC = sdf.parse(dateKey);
			viewWapper.getPersonTvWeek().setText(getWeekOfDate(dateC));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}

		MyViewGroup viewGroup = viewWapper.getPersonMyView();
		// Clearing drops the photo views left from whatever date this recycled row showed before.
		viewGroup.removeAllViews();

		List<Map<String, String>> list = mMap.get(dateKey);

		// Fits three photos across: e.g. w = 720 with a 12-pixel margin dimension gives 720 / 3 -
		// 12 = 228.
		int itemWidth = w
				/ 3
				- (int) context.getResources().getDimension(
						R.dimen.view_width_right_margin);

		viewGroup.setViewHeight(list.size(), itemWidth);

		for (int i = 0; i < list.size(); i++) {
			Map<String, String> map = list.get(i);

			String head = map.get(PhotoBean.fileUrl);
			// The local copy is named after the last path segment of the photo URL, so
			// ".../x/y.jpg" maps to listImg + "y.jpg".
			final String imageUrl = ParameterUtil.listImg
					+ head.substring(head.lastIndexOf("/") + 1, head.length());// 本地图片的路径

			ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.MATCH_PARENT);
			LoadStateView loadStateView = new LoadStateView(context, w, h);
			loadStateView.setLayoutParams(params);
			loadStateView.setGravity(Gravity.CENTER);
			ImageView imageView = loadStateView.getImageView();
			// The photo map is kept as the tag; the click listener casts the clicked view's tag to
			// HashMap, so the maps must be HashMaps or the cast throws.
			imageView.setTag(map);

			loadStateView.setOnDetailMoreClickListener(new View.OnClickListener() {

				@SuppressWarnings("unchecked")
				public void onClick(View v) {
					HashMap<String, String> hm = (HashMap<String, String>) v
							.getTag();
					Message message = new Message();
					message.what = 1;
					message.obj = hm;
					handler.sendMessage(message);
				}
			});
			loadDrawable(imageUrl, imageView, map);
			viewGroup.addView(loadStateView);
		}

		return convertView;
	}

	private void loadDrawable(final String imageUrl, final ImageView imageView,
			final Map<String, String> map) {
		// A cached entry is used only while its drawable has not been reclaimed; a cleared
		// reference falls through to the disk and download paths.
		if (imageCache.containsKey(imageUrl)) {
			SoftReference<Drawable> softReference = imageCache.get(imageUrl);
			Drawable drawable = softReference.get();
			if (drawable != null) {
				imageView.setImageDrawable(drawable);
				return;
			}
		}
		// A bitmap decoded from disk here is set directly and is not put into imageCache.
		final Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			MyAsyncTask myAsyncTask = new MyAsyncTask();
			// Passes the view, the local folder and the remote URL in the order doInBackground
			// reads them.
			myAsyncTask.execute(imageView, ParameterUtil.listImg,
					map.get(PhotoBean.fileUrl));
		}
	}

	class ViewWapper {
		private View view;
		private LinearLayout show_lv_linear_day;
		private TextView person_tv_data;
		private TextView person_tv_month;
		private TextView person_tv_week;
		private MyViewGroup person_myview;

		public ViewWapper(View view) {
			this.view = view;
		}

		public LinearLayout getLinearDay() {
			if (show_lv_linear_day == null) {
				show_lv_linear_day = (LinearLayout) view
						.findViewById(R.id.show_lv_linear_day);
			}
			return show_lv_linear_day;
		}

		public TextView getPersonTvData() {
			if (person_tv_data == null) {
				person_tv_data = (TextView) view
						.findViewById(R.id.person_tv_data);
			}
			return person_tv_data;
		}

		public TextView getPersonTvMonth() {
			if (person_tv_month == null) {
				person_tv_month = (TextView) view
						.findViewById(R.id.person_tv_month);
			}
			return person_tv_month;
		}

		public TextView getPersonTvWeek() {
			if (person_tv_week == null) {
				person_tv_week = (TextView) view
						.findViewById(R.id.person_tv_week);
			}
			return person_tv_week;
		}

		public MyViewGroup getPersonMyView() {
			if (person_myview == null) {
				person_myview = (MyViewGroup) view
						.findViewById(R.id.person_myview);
			}
			return person_myview;
		}

	}

	class MyAsyncTask extends AsyncTask<Object, Void, Drawable> {
		private ImageView imageView;

		@Override
		protected Drawable doInBackground(Object... params) {
			Drawable drawable = null;
			imageView = (ImageView) params[0];
			String localPath = (String) params[1];
			String imgName = (String) params[2];
			// Splitting an absolute URL on "/" gives the scheme, an empty part and the host at
			// indexes 0 to 2, so index 7 is the file name only when the path has exactly five
			// segments, and only then does the cache key below match the path loadDrawable checks.
			// A shorter URL throws ArrayIndexOutOfBoundsException, caught below, giving a null
			// result.
			String[] cutUrl = imgName.split("/");
			StringBuffer strb = new StringBuffer(imgName);
			try {
				File userImgDir = new File(localPath);
				if (!userImgDir.exists()) {
					userImgDir.mkdirs();
				}
				File userClassImgDir = new File(localPath + cutUrl[6]);
				if (!userClassImgDir.exists()) {
					userClassImgDir.mkdir();
				}

				FileUtils fu = new FileUtils();
				// FileUtils.downloadIs is handed the URL and the target path under localPath, and
				// the saved file is then decoded from disk.
				fu.downloadIs(strb.toString(), localPath + cutUrl[7]);
				drawable = new BitmapDrawable(BitmapFactory
						.decodeFile(localPath + cutUrl[7]));
				// A file that is missing or does not decode is not cached, so a later bind tries again.
				if (((BitmapDrawable) drawable).getBitmap() == null) {
					return null;
				}
				imageCache.put(
						localPath + cutUrl[7], new SoftReference<Drawable>(
								drawable));
			} catch (Exception e) {
				SystemOut.println("loadHeadImg读取网上图片异常:" + e.getMessage());
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			if (result != null) {
				imageView.setImageDrawable(result);
			}
		}
	}

	/**
	 * Same Sunday-first mapping: DAY_OF_WEEK 1 (Sunday) gives index 0, 7 (Saturday) gives index 6.
	 */
	private String getWeekOfDate(Date dt) {
		String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dt);
		int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;
		return weekDaysName[intWeek];
	}

}
