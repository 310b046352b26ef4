/*
 * Shows a photo timeline in which each list entry is a one-key map from a yyyy-MM-dd date string
 * to that day's photo maps. getView writes the month, day and weekday, colours the day number for
 * today or later dates, and fills a MyViewGroup with one LoadStateView per photo. Each photo comes
 * from the soft-reference imageCache, from a local file under ParameterUtil.listImg, or from a
 * MyAsyncTask download that saves the file and caches the drawable. Clicks send message what=1 to
 * the handler, carrying the photo map and its index within the day.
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
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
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

public class PhotoAdapter extends BaseAdapter {
	private Context context;
	private List<Map<String, List<Map<String, String>>>> mList;
	private LayoutInflater layoutInflater;
	/**
	 * Keyed by local file path. Soft references let the collector reclaim drawables, and the
	 * concurrent map is needed because MyAsyncTask writes it from a background thread while
	 * getView reads it on the UI thread.
	 */
	public Map<String,SoftReference< Drawable>> imageCache;
	private Calendar calendar;
	private int caYear;
	private int caMonth;
	private int caDay;
	private ColorStateList csl;
	private ColorStateList cearCsl;
	private String selectUserID; 
	private String userId; 
	private Handler handler;
	private int w;
	private int h;
	
	public PhotoAdapter(Context context,List<Map<String, List<Map<String, String>>>> mList,String selectUserID,String userId,Handler handler,int w,int h) {
		this.context = context;
		this.mList = mList;
		this.selectUserID = selectUserID;
		this.userId = userId;
		this.handler = handler;
		this.w = w;
		this.h = h;
		imageCache = new ConcurrentHashMap<String, SoftReference<Drawable>>();
		// Today's date is read once here, so every later comparison uses the day the adapter was
		// built. Calendar.MONTH is zero-based, which is why getView compares against caMonth+1.
		calendar = Calendar.getInstance();
		caYear = calendar.get(Calendar.YEAR);
		caMonth = calendar.get(Calendar.MONTH);
		caDay = calendar.get(Calendar.DAY_OF_MONTH);
		// csl is the highlight colour for today and later dates, and cearCsl is the plain colour
		// set first on every bind.
		csl = context.getResources().getColorStateList(R.color.light_blue);
		cearCsl = context.getResources().getColorStateList(R.color.clear_color);
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position; 
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		 ViewWapper viewWapper;
		 if(convertView == null)
		 {
			 layoutInflater = LayoutInflater.from(context);
			 convertView = layoutInflater.inflate(R.layout.photo_item, null);
			 viewWapper = new ViewWapper(convertView);
			 convertView.setTag(viewWapper);
		 }else{
			 viewWapper = (ViewWapper) convertView.getTag();
		 }
		 
		 Map<String, List<Map<String, String>>> mMap = mList.get(position);
		 // Only the first key is read, so each entry must hold exactly one date.
		 String dateKey = mMap.keySet().iterator().next();
		 // The key is cut at its first and last '-'. The shown month and day keep any leading
		 // zero, while the parsed ints drop it, so "07" becomes 7.
		 String year = dateKey.substring(0, dateKey.indexOf("-"));
		 String month = dateKey.substring(dateKey.indexOf("-")+1, dateKey.lastIndexOf("-"));
		 String date = dateKey.substring(dateKey.lastIndexOf("-")+1);
		 int inYear = Integer.parseInt(year);
		 int inMonth = Integer.parseInt(month);
		 int inDate = Integer.parseInt(date);
		 viewWapper.getPersonTvMonth().setText(month+"月");
		 TextView tvData = viewWapper.getPersonTvData();
		 // The plain colour is set before the checks, so a recycled row that was highlighted loses
		 // the highlight when its new date is in the past.
		 tvData.setTextColor(cearCsl);
		 tvData.setText(date);
		 // A date is highlighted if its year is later, or it is in the same year with a later
		 // month, or it is in the same month with a day on or after today. For example, if today
		 // is month index 4 (month 5) and day 10, a key of month 5, day 10 in the same year hits
		 // the third branch, because 5 == 4+1 and 10 >= 10.
		 if(inYear>caYear){
			 tvData.setTextColor(csl);
		 }else if(inMonth>caMonth+1 && inYear == caYear){
			 tvData.setTextColor(csl);
		 }else if(inDate >=caDay && inMonth == caMonth+1 && inYear == caYear){
			 tvData.setTextColor(csl);
		 }
		 // If the key does not parse, the stack trace is printed and the weekday text keeps its
		 // previous value.
		 SimpleDateFormat  sdf=new SimpleDateFormat("yyyy-MM-dd");
		 Date dd;
		try {
			dd = sdf.parse(dateKey);
			viewWapper.getPersonTvWeek().setText(getWeekOfDate(dd));
		} catch (ParseException e1) {
			e1.printStackTrace();
		}
		 MyViewGroup viewGroup = viewWapper.getPersonMyView();
		 // Old photo views are cleared first, since a recycled row still holds the previous day's
		 // photos.
		 viewGroup.removeAllViews();
		 // The container is sized from the photo count and a width of one third of w minus the
		 // right margin dimension.
		 List<Map<String, String>> list = mMap.get(dateKey);
		 //相片宽度
		 int neww = w/3 - (int)context.getResources().getDimension(R.dimen.view_width_right_margin);
		 //设置容器的宽高
		 viewGroup.setViewHeight(list.size(),neww);
		 LoadStateView loadStateView;
		 ImageView imageView;
		 for(int i=0;i<list.size();i++){
			 Map<String, String> map = list.get(i);
				String head = map.get(PhotoBean.fileUrl);
				// The local path is listImg followed by the last '/' segment of the photo's
				// fileUrl.
				String imageUrl = ParameterUtil.listImg + head.substring((head.lastIndexOf("/")+1), head.length());
				LayoutParams params = new LayoutParams(
						LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				loadStateView = new LoadStateView(context,w,h);
				loadStateView.setLayoutParams(params);
				loadStateView.setGravity(Gravity.CENTER);
				imageView = loadStateView.getImageView();
				// The photo map and its index are stored as tags, and the listener reads both back
				// from the view it is handed.
				imageView.setTag(map);
				imageView.setTag(R.id.getViewPosition, i);
				loadStateView.setOnDetailMoreClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						HashMap<String, String> hm=(HashMap<String, String>) v.getTag();
						Message message=new Message();
						message.what=1;
						message.obj=hm;
						// arg1 is the photo's index within its day's list, not the adapter
						// position.
						message.arg1 = (Integer) v.getTag(R.id.getViewPosition);
						handler.sendMessage(message);						
					}
				});
				loadDrawable(imageUrl, imageView, map);
			 viewGroup.addView(loadStateView);
		 }
		 return convertView;
	}
	
	/**
	 * The lookup runs in order: a cache hit whose drawable is still alive, then a synchronous
	 * decode of the local file, then a background download. A cache entry whose drawable was
	 * reclaimed falls through to the file, and a bitmap decoded from disk is not put into the
	 * cache.
	 */
	private void loadDrawable(final String imageUrl,ImageView imageView,Map<String, String> map) {
		 if (imageCache.containsKey(imageUrl)) {  
			 SoftReference<Drawable> softReference = imageCache.get(imageUrl);  
	            Drawable drawable = softReference.get();  
	            if (drawable != null) {  
	                imageView.setImageDrawable(drawable);
	                return ;
	            }
	        }
	        Bitmap bit = BitmapFactory.decodeFile(imageUrl); 
	        if(bit!= null){
	        	imageView.setImageBitmap(bit);
	        }else{
	        	// The task receives the remote fileUrl and the base folder, not the local path
	        	// built in getView.
	        	new MyAsyncTask().execute(imageView,ParameterUtil.listImg,map.get(PhotoBean.fileUrl));
	        }
	}
	
	/**
	 * Each task is tied to one ImageView. doInBackground stores it in the field and onPostExecute
	 * reads it on the UI thread.
	 */
	class MyAsyncTask extends AsyncTask<Object, Void, Drawable>{
		private ImageView imageView;
		@Override
		protected Drawable doInBackground(Object... params) {
			Drawable drawable = null;
			imageView = (ImageView) params[0];
			String localPath = (String) params[1];
			String imgName = (String) params[2];
			// Segment 6 of the split URL names a subfolder and segment 7 names the saved file, so
			// the URL needs at least eight '/' parts. With fewer parts, the index error is thrown
			// inside the try below, logged there, and the task returns null.
			String[] ss = imgName.split("/");
			StringBuffer strb = new StringBuffer(imgName);
			try {
				// Creates the base folder and the subfolder if they are missing, downloads to
				// localPath plus segment 7, and decodes that file.
				File userImgDir = new File(localPath);
				if (!userImgDir.exists())
					userImgDir.mkdirs();// 创建文件夹
				File userClassImgDir = new File(localPath+ss[6]);
				if (!userClassImgDir.exists())
					userClassImgDir.mkdir();// 创建文件夹
				FileUtils fu = new FileUtils();
				fu.downloadIs(strb.toString(), localPath + ss[7]);
				drawable = new BitmapDrawable(BitmapFactory.decodeFile(localPath + ss[7]));
				// A file that is missing or does not decode is not cached, so a later bind tries again.
				if (((BitmapDrawable) drawable).getBitmap() == null) {
					return null;
				}
				// The cache key is the same local path that loadDrawable checks.
				imageCache.put(localPath + ss[7], new SoftReference<Drawable>(drawable)); 
			} catch (Exception e) {
				SystemOut.println("loadHeadImg读取网上图片异常:" + e.getMessage());
			}
			// After an exception the drawable is still null if the failure happened before
			// decoding.
			return drawable;
		}
		
		@Override
		protected void onPostExecute(Drawable result) {
			 super.onPostExecute(result);  
			 // A null result leaves the view's current image as it is.
			 if(result != null){ 
				 imageView.setImageDrawable(result);
			 }
		}
	}
	
	/**
	 * DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so subtracting 1 indexes this array, which
	 * starts at Sunday.
	 */
	private String getWeekOfDate(Date date) {       
        String[] weekDaysName = { "星期日", "星期一", "星期二", "星期三",  
                "星期四", "星期五", "星期六" };    
        Calendar calendar = Calendar.getInstance();    
        calendar.setTime(date);    
        int intWeek = calendar.get(Calendar.DAY_OF_WEEK) - 1;    
        return weekDaysName[intWeek];
    }  
	
	 /**
	  * Holds a row's root view and caches each child the first time its getter is called.
	  */
	 class ViewWapper{
			private View view;
			private MyViewGroup person_myview;
			private TextView person_tv_data;
			private TextView person_tv_month;
			private TextView person_tv_week;
			private LinearLayout show_lv_linear_day;
			
			public ViewWapper(View view){
				this.view = view;
			}
			
			
			public LinearLayout getLinearDay(){
				if(show_lv_linear_day == null){
					show_lv_linear_day = (LinearLayout) view.findViewById(R.id.show_lv_linear_day);
				}
				return show_lv_linear_day;
			}
			
			public TextView getPersonTvData(){
				if(person_tv_data == null){
					person_tv_data = (TextView) view.findViewById(R.id.person_tv_data);
				}
				return person_tv_data;
			}
			
			public TextView getPersonTvMonth(){
				if(person_tv_month == null){
					person_tv_month = (TextView) view.findViewById(R.id.person_tv_month);
				}
				return person_tv_month;
			}
			public TextView getPersonTvWeek(){
				if(person_tv_week == null){
					person_tv_week = (TextView) view.findViewById(R.id.person_tv_week);
				}
				return person_tv_week;
			}
			
			public MyViewGroup getPersonMyView(){
				if(person_myview == null){
					person_myview = (MyViewGroup) view.findViewById(R.id.person_myview);
				}
				return person_myview;
			}
	 }
}
