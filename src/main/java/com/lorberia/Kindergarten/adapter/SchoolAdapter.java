/*
 * Binds a list of photo maps to rows that each show two square images side by side. getView maps
 * row position to list indices 2·position and 2·position+1, sizes each image to half of w, and
 * tags each image with its map and index so that a click can send them through the handler.
 * loadDrawable tries the soft-reference cache first, then a local file, and only then starts
 * MyAsyncTask. MyAsyncTask downloads the file on a background thread, caches it, and sets it on
 * the view if the view still shows the same photo.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.bean.PhotoBean;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.SystemOut;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

//班级风采适配器
public class SchoolAdapter extends BaseAdapter{
	
	private List<Map<String, String>> mList;
	private Context context;
	private LayoutInflater layoutInflater;
	/**
	 * MyAsyncTask writes this map on a background thread and loadDrawable reads it on the UI
	 * thread, so a ConcurrentHashMap is used; soft references let the system reclaim the drawables
	 * when memory is low.
	 */
	public Map<String,SoftReference<Drawable>> imageCache;
	private int w,h;
	private Handler handler;
	
	public SchoolAdapter(Context context, List<Map<String, String>> mList,
			Handler handler, int w, int h) {
		this.context = context;
		this.mList = mList;
		this.handler = handler;
		this.w = w;
		this.h = h;
		imageCache = new ConcurrentHashMap<String,SoftReference<Drawable>>();
	}

	@Override
	public int getCount() {
		// Each row holds two photos, rounded up: 4 photos give 2 rows, and 5 give 3, with the last
		// row showing only its left image.
		return mList.size() % 2 == 0 ? mList.size() / 2 : mList.size() / 2 + 1;
	}

	@Override
	public Object getItem(int position) {
		return position;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ViewWapper viewWapper = null;
		if (view == null) {
			layoutInflater = LayoutInflater.from(context);
			view = layoutInflater.inflate(R.layout.school_item, null);
			viewWapper = new ViewWapper(view);
			// The wrapper is kept in the row's tag so that a recycled row reuses the image views
			// it has already looked up.
			view.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) view.getTag();
		}

		// Each image is a square with a side of w / 2; this dimension resource supplies the gap
		// between the two images and the bottom margin of the right one.
		int tempw = (int)context.getResources().getDimension(R.dimen.view_width_school_margin);
		int neww = w / 2;
		// 为imageview设置布局参数;参数1：宽，参数2：高;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(neww,neww);
		
		int j;
		for (int i = 0; i < 2; i++) {
			// This is the flat index of the photo in this slot: row 2 gives j = 4 for the left
			// image and 5 for the right.
			j = position * 2 + i;
			if (j < mList.size()) {
				Map<String, String> mMap = mList.get(j);
				
				String head = mMap.get(PhotoBean.fileUrl);
				// Only the last path segment of fileUrl is kept and placed under
				// ParameterUtil.listImg, so a url ending in /x.jpg is looked up locally as listImg
				// + x.jpg.
				String imageUrl = ParameterUtil.listImg + head.substring(head.lastIndexOf("/") + 1,head.length());

				if (i == 0) {
					params.setMargins(0, 0, tempw, 0);
					
					loadDrawable(imageUrl, viewWapper.getIv_0(), mMap);
					
					viewWapper.getIv_0().setLayoutParams(params);
					viewWapper.getIv_0().setVisibility(View.VISIBLE);
					// The click listener reads the map and index stored here from the clicked
					// view, not from this loop's variables.
					viewWapper.getIv_0().setTag(mMap);
					viewWapper.getIv_0().setTag(R.id.getViewPosition, j);
					//点击事件:通过handler发送所选项及其位置
					viewWapper.getIv_0().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The message carries what = 1, the photo map in obj and its flat
							// index in arg1.
							HashMap<String, String> hm = (HashMap<String, String>) v.getTag();
							Message message = new Message();
							message.what =  1;
							message.obj = hm;
							message.arg1 = (Integer) v.getTag(R.id.getViewPosition);
							handler.sendMessage(message);
						}
					});
				} else {
					// A fresh params object is needed because iv_0 now holds the first one;
					// changing that object's margins would move the left image as well.
					params = new LinearLayout.LayoutParams(neww,neww);
					params.setMargins(tempw, 0, 0, tempw / 2);
					
					loadDrawable(imageUrl, viewWapper.getIv_1(), mMap);
					
					viewWapper.getIv_1().setLayoutParams(params);
					viewWapper.getIv_1().setVisibility(View.VISIBLE);
					viewWapper.getIv_1().setTag(mMap);
					viewWapper.getIv_1().setTag(R.id.getViewPosition, j);
					viewWapper.getIv_1().setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							HashMap<String, String> hm = (HashMap<String, String>) v.getTag();
							Message message = new Message();
							message.what =  1;
							message.obj = hm;
							message.arg1 = (Integer) v.getTag(R.id.getViewPosition);
							handler.sendMessage(message);
						}
					});
				}
			} else {
				// Only the right slot can run past the end, because getCount rounds up; hiding it
				// stops a recycled row from showing an old photo, and binding a full row makes it
				// visible again.
				viewWapper.getIv_1().setVisibility(View.INVISIBLE);
			}
		}

		return view;
	}
	
	class ViewWapper {
		private ImageView iv_0;
		private ImageView iv_1;

		private View view;

		public ViewWapper(View view) {
			this.view = view;
		}

		public View getView() {
			return view;
		}
		
		public ImageView getIv_1() {
			if (iv_1 == null) {
				iv_1 = (ImageView) view.findViewById(R.id.iv_1);
			}
			return iv_1;
		}

		public ImageView getIv_0() {
			if (iv_0 == null) {
				iv_0 = (ImageView) view.findViewById(R.id.iv_0);
			}
			return iv_0;
		}
	}
	
	private void loadDrawable(String imageUrl,final ImageView imageView,Map<String, String> map){
		//如果缓存过就从缓存中取出数据   
        if(imageCache.containsKey(imageUrl)){   
            SoftReference<Drawable> softReference = imageCache.get(imageUrl);   
            Drawable drawable = softReference.get();   
            if(drawable != null){   
            	imageView.setImageDrawable(drawable);  
                return ;   
            }
        }
        
		// A file already saved at the local path is shown without going to the network.
		Bitmap bitmap = BitmapFactory.decodeFile(imageUrl);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return ;
		}
		
		// The task gets the base directory and the full fileUrl, not the local path built in
		// getView.
		new MyAsyncTask().execute(imageView,ParameterUtil.listImg,map.get(PhotoBean.fileUrl));
	}
	
	//参数 doInBackground:imageView, 本地存储地址, 图片地址
	class MyAsyncTask extends AsyncTask<Object, Void, Drawable>{
		private ImageView imageView;
		private String imgName;
		
		@Override
		protected Drawable doInBackground(Object... params) {
			Drawable drawable = null;
			imageView = (ImageView)params[0];
			String localPath = (String)params[1];//本地存储地址
			imgName = (String)params[2];//图片名
			// The full url is split on '/', and its seventh and eighth segments name a
			// subdirectory and the saved file. A url with fewer segments throws inside the try,
			// which is logged, and the task then yields null.
			String[] ss = imgName.split("/");
			
			StringBuffer strb = new StringBuffer(imgName);
			try{
				File userImgDir = new File(localPath);
				if (!userImgDir.exists()) {
					userImgDir.mkdirs();
				}
				
				File userClassImgDir = new File(localPath + ss[6]);
				if (!userClassImgDir.exists()) {
					userClassImgDir.mkdir();
				}
				
				FileUtils fu = new FileUtils();
				fu.downloadIs(strb.toString(),localPath + ss[7]);
				
				//从新加载到UI上
				drawable = new BitmapDrawable(BitmapFactory.decodeFile(localPath + ss[7]));
				// A file that is missing or does not decode is not cached, so a later bind tries again.
				if (((BitmapDrawable) drawable).getBitmap() == null) {
					return null;
				}
				//添加缓存
				imageCache.put(localPath + ss[7], new SoftReference<Drawable>(drawable));
				
			}catch (Exception e) {
				SystemOut.println("loadHeadImg读取网上图片异常:" + e.getMessage());
			}
			return drawable;
		}

		@Override
		protected void onPostExecute(Drawable result) {
			super.onPostExecute(result);
			// A null result from a failed download leaves the current image unchanged, as does a
			// view that now shows another row.
			if (result != null && imgName.equals(((Map<?, ?>) imageView.getTag()).get(PhotoBean.fileUrl))) {
				imageView.setImageDrawable(result);
			}
		}
	}

}
