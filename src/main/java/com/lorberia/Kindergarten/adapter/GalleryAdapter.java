/*
 * Supplies gallery pages for the list taken from DataSave; each page shows its image inside a
 * RelativeLayout of a reused row. If the file named by the last segment of "fileUrl" already
 * exists under ParameterUtil.detailImgPath, it is decoded and added at once as a MyImageView.
 * Otherwise a DownLoadPImage task streams the URL into that folder and drives a LoadingCircleView
 * with its progress. When the task finishes it adds the image, but only if the container's tag
 * still holds the same URL, which tells it whether the row has since been rebound.
 */
package com.lorberia.Kindergarten.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.gallery.MyImageView;
import com.lorberia.Kindergarten.util.DataSave;
import com.lorberia.Kindergarten.util.ImageUtils;
import com.lorberia.Kindergarten.util.LoadingCircleView;
import com.lorberia.Kindergarten.util.ParameterUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;
import java.util.Map;

public class GalleryAdapter extends BaseAdapter {

	private Context context;
	private LayoutInflater layoutInflater;
	private String type;
	List<Map<String, String>> mList;
	
	public GalleryAdapter(Context context, String type) {
		this.context = context;
		this.type = type;
		// The list is fetched from DataSave once, here, and getCount and getView read this
		// reference.
		this.mList = DataSave.getmList();
	}
	
	@Override
	public int getCount() {
		return mList.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
			view = layoutInflater.inflate(R.layout.gallery_item, null);
			viewWapper = new ViewWapper(view);
			view.setTag(viewWapper);
		} else {
			viewWapper = (ViewWapper) view.getTag();
		}
			
		Map<String, String> mMap = mList.get(position);
		String imgPath = ParameterUtil.detailImgPath
								+mMap.get("fileUrl").substring(mMap.get("fileUrl").lastIndexOf("/")+1);
		File file = new File(imgPath);
		Bitmap bmp=null;
		// The images of the row's earlier use go, and a download for it shows only in this row.
		for (int i = viewWapper.getRel_img().getChildCount() - 1; i >= 0; i--) {
			// The loop runs backwards so removeViewAt does not shift the indices still to be
			// checked. Only MyImageView children are removed, so the loading overlay stays.
			if (viewWapper.getRel_img().getChildAt(i) instanceof MyImageView) {
				viewWapper.getRel_img().removeViewAt(i);
			}
		}
		// The tag must be set before any download starts, because onPostExecute compares its own
		// URL against it.
		viewWapper.getRel_img().setTag(mMap.get("fileUrl"));
		if (file.exists()) {
			viewWapper.getImage_load().setVisibility(View.GONE);
			bmp = BitmapFactory.decodeFile(imgPath);
			// A file that exists but does not decode shows the placeholder, and the loading
			// overlay stays hidden.
			if (bmp == null) {
				bmp = ImageUtils.drawableToBitmap(context.getResources().getDrawable(R.drawable.friend_head));
			}		
			// MyImageView is given the bitmap's own pixel size and fills its container.
			MyImageView image = new MyImageView(context, bmp.getWidth(), bmp.getHeight());
			image.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			image.setImageBitmap(bmp);
			viewWapper.getRel_img().addView(image);
		} else {
			// Here bmp is still null, and the task returns it if the download fails. Every bind of
			// an item not yet on disk starts a new task.
			viewWapper.getImage_load().setVisibility(View.VISIBLE);
			new DownLoadPImage(context, viewWapper.getImage_loading(), viewWapper.getImage_load(),
					viewWapper.getRel_img(), mMap.get("fileUrl"), bmp).execute();
		}
		
		return view;
	}

	class ViewWapper {
		private View view;
		private RelativeLayout rel_img;
		private RelativeLayout image_load;
		private LoadingCircleView image_loading;
		
		public ViewWapper(View view) {
			this.view = view;
		}
		
		public RelativeLayout getImage_load() {
			if(image_load==null){
				image_load = (RelativeLayout) view.findViewById(R.id.image_load);
			}
			return image_load;
		}
		
		public LoadingCircleView getImage_loading() {
			if (image_loading == null) {
				image_loading = (LoadingCircleView) view.findViewById(R.id.image_loading);
			}
			return image_loading;
		}

		public RelativeLayout getRel_img(){
			if (rel_img == null) {
				rel_img = (RelativeLayout) view.findViewById(R.id.rel_img);
				// Focusable-in-touch-mode is set only once, on the first lookup.
				rel_img.setFocusableInTouchMode(true);
			}
			return rel_img;
		}

	}

	/**
	 * The network read and the file write run in doInBackground, off the UI thread. Progress
	 * updates and the result arrive on the UI thread, as AsyncTask provides.
	 */
	class DownLoadPImage extends AsyncTask<Object, Integer, Bitmap> {
		private Context context;
		private LoadingCircleView image_loadings;
		private String strUrl;
		private RelativeLayout image_load;
		private RelativeLayout rel_img;
		private Bitmap bitmap;

		public DownLoadPImage(Context context, LoadingCircleView image_loading,
				RelativeLayout image_load, RelativeLayout rel_img, String strUrl,
				Bitmap bitmap) {
			this.context = context;
			this.image_loadings = image_loading;
			this.strUrl = strUrl;
			this.bitmap = bitmap;
			this.image_load = image_load;
			this.rel_img = rel_img;
		}

		protected Bitmap doInBackground(Object... params) {
			String fileName = strUrl.substring(strUrl.lastIndexOf("/"));
			try {
				URL url = new URL(strUrl);
				HttpURLConnection conn = (HttpURLConnection) url
						.openConnection();
				// The content length read after connecting is the divisor for the progress
				// percentage.
				conn.connect();
				// 获取内容长度
				int length = conn.getContentLength();
				// 输入流
				InputStream is = conn.getInputStream();

				File file = new File(ParameterUtil.detailImgPath);
				// The cache folder is created on first use so that the FileOutputStream can open
				// the file.
				if (!file.exists()) {
					file.mkdirs();
				}
				String pathSdcard = ParameterUtil.detailImgPath + fileName;
				File imgFile = new File(pathSdcard);
				// 输出的文件流
				FileOutputStream fos = new FileOutputStream(imgFile);
				int count = 0;
				// 缓存
				byte buf[] = new byte[1024];
				int numread = 0;
				// The stream is read in 1024-byte chunks, and the percentage is count * 100 /
				// length: for example, 51200 of 102400 bytes gives 50. read returns -1 at end of
				// stream, which ends the loop.
				while (true) {
					numread = is.read(buf);
					count += numread;
					// 计算进度条的当前位置
					int progress = (int) (((float) count / length) * 100);
					// 如果下载完成
					if (numread <= 0) {
						fos.close();
						is.close();
						// The finished file is decoded from disk; content that is not an image
						// decodes to null.
						bitmap = BitmapFactory.decodeFile(pathSdcard);
						break;

					} else {
						// 写入到文件中
						fos.write(buf, 0, numread);
						// 更新进度条
						publishProgress(progress);
					}
				}

			} catch (MalformedURLException e) {
				// For a malformed URL the task returns the bitmap given to its constructor, which
				// is null when started from getView.
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
				// A part-written file would pass for a cached image later, so it goes.
				new File(ParameterUtil.detailImgPath + fileName).delete();
			}

			return bitmap;
		}

		/**
		 * Runs on the UI thread with the percentage that publishProgress sent.
		 */
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// 更新进度条
			image_loadings.setProgress(values[0]);

		}

		protected void onPostExecute(Bitmap result) {
			super.onPostExecute(result);
			// The row now shows another image; this one is cached for when it is shown again.
			if (!strUrl.equals(rel_img.getTag())) {
				return;
			}
			// The overlay is hidden whether or not the download produced an image.
			image_load.setVisibility(View.GONE);
			if (result != null) {
				MyImageView image = new MyImageView(context, result.getWidth(),
						result.getHeight());
				image.setLayoutParams(new Gallery.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
				image.setImageBitmap(result);
				rel_img.addView(image);
			} else {
				// A null result shows a short toast and leaves the container without an image.
				Toast.makeText(context, "下载图片失败...", Toast.LENGTH_SHORT).show();
			}
		}
	}
}
