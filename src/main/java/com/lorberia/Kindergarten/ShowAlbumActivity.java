/*
 * Pages through the device's gallery images into a three-column pull-to-refresh grid. The user can
 * toggle up to eight of them. On confirm, each chosen image is compressed into a large and a small
 * JPEG, and the list of large-copy paths is handed to CreateOneActivity. LoadImgDataAsyncTask
 * queries one page at a time, driven by pageIndex: pull-down resets it to 1 and pull-up increments
 * it. Selection lives in two places that must stay in step: an "isChoose" flag inside each row
 * map, and the mChooseList/chooseSize pair. CompressOriAsyncTask runs compressImage for each
 * choice off the UI thread and collects the results on it.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lorberia.Kindergarten.adapter.ImageShowAdapter;
import com.lorberia.Kindergarten.util.ImageManager2;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.PullToRefreshBase;
import com.lorberia.Kindergarten.util.PullToRefreshGridView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 显示图库图片
 */
public class ShowAlbumActivity extends BaseActivity implements PullToRefreshBase.OnRefreshListener2<GridView>,AdapterView.OnItemClickListener,View.OnClickListener{

	private PullToRefreshGridView mPullRefreshGridView;
	private GridView mGridView;
	
	/**
	 * The same list instance is given to the adapter, so changing it and calling
	 * notifyDataSetChanged redraws the grid. Each map holds "_data" (the file path) and, while
	 * selected, "isChoose" = "1".
	 */
	private List<Map<String, String>> mListItems;
	private ImageShowAdapter adapter;
	
	/**
	 * Holds the very map objects stored in mListItems, so onItemClick can remove the row it just
	 * read.
	 */
	private List<Map<String,String>> mChooseList;//保存图片选中对象
	private int chooseSize;//已选图片数量
	
	private LinearLayout showAlbum_back,showAlbum_ok;
	private static final int MAXSIZE=8;//选择图片最大不可超过8张
	
	/**
	 * The projection puts "distinct" before the path column, so the query returns each file path
	 * once.
	 */
	private static final String[] STORE_IMAGES = {
		"distinct _data",
	};
	
	private List<String> mCompressList;//保存压缩过的图片
	
	/**
	 * Read on the background thread by doInBackground and again by onPostExecute to choose between
	 * replacing and appending.
	 */
	private int pageIndex=1;//当前页码
	private int pageSize=20;//每页查询多少个
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.showalbumactivity);
		
		init();
		new LoadImgDataAsyncTask().execute();
	}
	
	/**
	 * 初始化
	 */
	private void init(){
		
		int vhSpacing = (int) getResources().getDimension(R.dimen.vhSpacing);//格子之间的距离
	    int magin = (int) getResources().getDimension(R.dimen.magin);//格子边距
	    DisplayMetrics metric = new DisplayMetrics();  
	    getWindowManager().getDefaultDisplay().getMetrics(metric); 
	    int width = metric.widthPixels;  //获取屏幕分辨率宽度
	    // Three columns share the width left after both outer margins and two gaps, e.g. a 1080 px
	    // screen with margin 10 and spacing 5 gives (1080 - 20 - 10) / 3 = 350.
	    int itemWidth = (width - magin*2 - vhSpacing * 2) / 3;//格子宽度
	    System.out.println("itemWidth "+itemWidth);
		
		mListItems = new ArrayList<Map<String, String>>();
		mChooseList = new ArrayList<Map<String, String>>();
		adapter = new ImageShowAdapter(this,mListItems,itemWidth);
		
		showAlbum_back=(LinearLayout)findViewById(R.id.showAlbum_back);
		showAlbum_back.setOnClickListener(this);
		showAlbum_ok=(LinearLayout)findViewById(R.id.showAlbum_ok);
		showAlbum_ok.setOnClickListener(this);
		
		mPullRefreshGridView = (PullToRefreshGridView) findViewById(R.id.pull_refresh_grid);
		mPullRefreshGridView.setOnRefreshListener(this);//上拉下拉监听
		mGridView = mPullRefreshGridView.getRefreshableView();
		mGridView.setOnItemClickListener(this);
		mGridView.setAdapter(adapter);
	}
	
	
	@Override
	public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
		pageIndex=1;
		new LoadImgDataAsyncTask().execute();
	}

	@Override
	public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
		pageIndex++;
		new LoadImgDataAsyncTask().execute();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Map<String, String> mChooseMap = mListItems.get(position);

		// Clicking toggles the row: a selected row loses its flag and list entry, and an
		// unselected one is added only while fewer than MAXSIZE are chosen.
		if ("1".equals(mChooseMap.get("isChoose"))) {//已经选中
			mChooseList.remove(mChooseMap);//移除选中标记
			mChooseMap.remove("isChoose");
			chooseSize--;
		}else{
			// With 8 already chosen, the ninth click only shows the toast and leaves all state
			// unchanged.
			if(chooseSize<MAXSIZE){//判断是否超过最大值
				mChooseMap.put("isChoose", "1");
				mChooseList.add(mChooseMap);//集合保存选中对象
				chooseSize++;
			}else{
				Toast.makeText(this, "图片选择不能超过八张图...", Toast.LENGTH_SHORT).show();
			}
		}
		adapter.notifyDataSetChanged();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// Stops the shared image loader while the screen is not visible.
		ImageManager2.from(this).stop();
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.showAlbum_back:
			finish();
			break;
		case R.id.showAlbum_ok:
			// Compression starts only with at least one choice, so CompressOriAsyncTask never runs
			// on an empty list.
			if(mChooseList.size()>0){
				createDialog("请稍候...");
				new CompressOriAsyncTask().execute();
			}else{
				Toast.makeText(this, "请至少选择一张图片...", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * 异步加载图片
	 */
	class LoadImgDataAsyncTask extends AsyncTask<Void, Void, List<Map<String, String>>>{

		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			
			List<Map<String, String>> mList = new ArrayList<Map<String,String>>();
			
			// Skips files whose path contains /Kindergarten/ and pages newest first through the
			// LIMIT offset,count clause, e.g. pageIndex 3 with pageSize 20 gives "limit 40,20".
			Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					STORE_IMAGES, MediaStore.Images.Media.DATA+" not like ?", 
					new String[]{"%/Kindergarten/%"}, "_id desc limit "+(pageIndex-1)*pageSize+","+pageSize);
			
			while (cursor.moveToNext()) {
				Map<String, String> mMap = new HashMap<String, String>();
				String data = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				mMap.put("_data", data);
				mList.add(mMap);
			}
			cursor.close();
			return mList;
		}
		
		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			System.out.println("result "+result.size());
			
			// Page 1 replaces the list and the choice made in it, both on first load and on
			// pull-down; later pages are appended to what is already shown.
			if(pageIndex==1){
				mListItems.clear();
				mChooseList.clear();
				chooseSize = 0;
			}
			// Appending at size() is the same as a plain addAll at the end.
			mListItems.addAll(mListItems.size(), result);
			adapter.notifyDataSetChanged();//刷新界面
			mPullRefreshGridView.onRefreshComplete();
		}
	}
	
	/**
	 * 图片压缩
	 * @param path
	 * @return
	 */
	public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		// The first pass reads only the dimensions, without allocating pixels, so the sample size
		// can be chosen before the real decode.
		BitmapFactory.Options o = new BitmapFactory.Options();
		o.inJustDecodeBounds = true;//只解码图片边沿、尺寸
		BitmapFactory.decodeFile(path, o);
		int width_tmp = o.outWidth, height_tmp = o.outHeight;
		int scale = 1;
		// Scaling follows the longer side, the width for a square. A 3000x2000 image with maxWidth
		// 640 gives 3000 / 640 = 4, which decodes at about 750x500.
		if (width_tmp >= height_tmp && width_tmp > maxWidth) { // 如果宽度大的话根据宽度固定大小缩放
			scale = o.outWidth / maxWidth;
		} else if (width_tmp < height_tmp && height_tmp > maxHeight) { // 如果高度高的话根据高度固定大小缩放
			scale = o.outHeight / maxHeight;
		}
		if (scale <= 0) {
			scale = 1;
		}
		o.inSampleSize = scale;
		o.inJustDecodeBounds = false;
		// RGB_565 stores 2 bytes per pixel and no alpha, half the memory of ARGB_8888.
		o.inPreferredConfig=Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, o);
	}
	
	/**
	 * 压缩图片
	 * 
	 * @param artworkPath
	 * @return
	 */
	static String compressImage(String artworkPath) {
		String path = "";

		try {
				if(artworkPath != null && !"".equals(artworkPath)){
					
					File fileTemp = new File(ParameterUtil.saveImgTempPath); // 压缩后存放处
					if (!fileTemp.exists()) {
						fileTemp.mkdirs();
					}
					File fileTempSmall = new File(ParameterUtil.saveImgTempPathSmall);
					if (!fileTempSmall.exists()) {
						fileTempSmall.mkdirs();
					}
					
					
					
					// The millisecond time and the random int are added numerically before ".jpg"
					// is appended, e.g. 1000 + 42 gives "1042.jpg". The same name is used in both
					// the large and the small folder.
					String imageNameJpeg = System.currentTimeMillis()+ (int) (Math.random() * 10000) + ".jpg";
	//原图压缩
					Bitmap bitmapJpeg = decodeFile(artworkPath, 640, 960);
					
					if (bitmapJpeg == null) {
						return "";
					}
					ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
					bitmapJpeg.compress(Bitmap.CompressFormat.JPEG, 90, byteOut);
					byte[] btyeArray = byteOut.toByteArray();
	
					File fJpeg = new File(ParameterUtil.saveImgTempPath
							+ imageNameJpeg);
					
					// path is set before the large file is written; a failed write returns an empty
					// path instead.
					path=fJpeg.getAbsolutePath();
					
					try {
						FileOutputStream outStreamJpeg = new FileOutputStream(fJpeg);
						outStreamJpeg.write(btyeArray);
						outStreamJpeg.flush();
						outStreamJpeg.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
						return "";
					} catch (IOException e) {
						e.printStackTrace();
						return "";
					}
					
					
					// The small copy is decoded from the large file just written, bounded to
					// 640x640. If its write fails, the error is only printed and the large path is
					// still returned.
					Bitmap bitmapJpeg1 = decodeFile(path, 640, 640);
					
					ByteArrayOutputStream byteOut1 = new ByteArrayOutputStream();
					bitmapJpeg1.compress(Bitmap.CompressFormat.JPEG, 90, byteOut1);
					byte[] btyeArray1 = byteOut1.toByteArray();
	
					File fJpeg1 = new File(ParameterUtil.saveImgTempPathSmall
							+ imageNameJpeg);
					try {
						FileOutputStream outStreamJpeg1 = new FileOutputStream(fJpeg1);
						outStreamJpeg1.write(btyeArray1);
						outStreamJpeg1.flush();
						outStreamJpeg1.close();
					} catch (FileNotFoundException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
		} catch (Exception e) {

		}
		// Returns "" when artworkPath is null or empty, when decoding fails, or when the large
		// write fails. Any other exception is dropped, and whatever path had been set is returned.
		return path;
	}
	
	/**
	 * 压缩选中的图片
	 */
	class CompressOriAsyncTask extends AsyncTask<Void, Object, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			// A new list each run, so results from earlier presses are not carried over.
			mCompressList=new ArrayList<String>();
			for (Map<String, String> mCompressMap : mChooseList) {
				// Paths are passed through publishProgress, so mCompressList only changes on the
				// UI thread, one update per choice in selection order.
				publishProgress(compressImage(mCompressMap.get("_data")));
			}
			return null;
		}
		
		@Override
		protected void onProgressUpdate(Object... values) {
			super.onProgressUpdate(values);
			String artworkPath = (String)values[0];
			// Empty results are skipped, so the list handed on can be shorter than the selection.
			if(!"".equals(artworkPath)){
				mCompressList.add(artworkPath);
			}
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Closes the wait dialog shown in onClick before moving on to CreateOneActivity.
			dialog.dismiss();
			Intent intent=new Intent(ShowAlbumActivity.this,CreateOneActivity.class);
			// The ArrayList is passed as a Serializable extra. "type" is sent as the string "1",
			// and this screen closes so back does not return to it.
			intent.putExtra("mCompressList", (Serializable)mCompressList);
			intent.putExtra("type", "1");
			startActivity(intent);
			finish();
		}
	}
}
