/*
 * Lets a user compose a post from either one picture (type "0", a single picPath extra) or several
 * pictures (a list of compressed paths shown in a three-column grid), plus text typed in a
 * separate editor or dictated by voice, and a visibility level. On submit, addData writes a row to
 * the local New_Queue_table, reads back the newest LocateID for the user, zips the picture files
 * under that id, and may start an UploadingPic task at once, depending on the stored network
 * setting. Temporary picture files are then deleted and the activity finishes. The fields
 * circleId, uid, type, choicePics, publicLevel and receiverUser are shared state read by that
 * submit path.
 */
package com.lorberia.Kindergarten;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.iflytek.speech.RecognizerResult;
import com.iflytek.speech.SpeechError;
import com.iflytek.ui.RecognizerDialog;
import com.iflytek.ui.RecognizerDialogListener;
import com.lorberia.Kindergarten.util.DateTimeHelper;
import com.lorberia.Kindergarten.util.FileZipData;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.UploadingPic;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;

public class CreateOneActivity extends BaseActivity implements
		View.OnClickListener {
	private String circleId;
	private String uid;

	private static final int REQUEST_ALBUM_CODE = 2;
	private static final int REQUEST_SAVE_CODE = 3;
	private static final int SHOW_ALBUM_CODE = 4;
	private CreateAdapter ra;
	private Button btn_pub;
	private Button btn_private;
	private Button btn_assign;
	private LinearLayout _back;
	private LinearLayout ll_sub;
	private TextView et_con;
	private LinearLayout ll_voice;
	private LinearLayout ll_pic;
	private ImageView iv_pic;
	/**
	 * JSON array text of chosen receiver ids; stays an empty array unless the friend chooser
	 * returns a result.
	 */
	private String receiverUser = "[]";
	/**
	 * 1 for public, 0 for the assign or private choices; it is sent as the post's visibility
	 * level.
	 */
	private int publicLevel = 1;
	private String con = "";
	/**
	 * "0" means a single picture in picPath; any other value means the multi-picture list in
	 * choicePics.
	 */
	private String type = "0";
	private String realPath = "";
	/**
	 * Index into choicePics that CompressOriAsyncTask overwrites with its output path; nothing
	 * shown changes it from 0.
	 */
	private int clickIndex = 0;
	private boolean isRealImg;
	private String picPath;
	/**
	 * Each map holds one key, "path"; an empty string marks a slot without a picture, and the grid
	 * and submit logic skip such slots.
	 */
	private List<HashMap<String, String>> choicePics;
	private List<String> mCompressList;
	private String zipPicPath;
	private LinearLayout ll_root;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id._back:
			finish();
			break;
		case R.id.et_con:
			Intent intent2 = new Intent(CreateOneActivity.this,
					CreatConActivity.class);
			intent2.putExtra("content", et_con.getText().toString());
			startActivityForResult(intent2, 1);
			break;
		case R.id.ll_sub:
			// In multi-picture mode the loop only checks that at least one slot has a non-empty
			// path; it breaks on the first one, so c is 0 or 1.
			if (!"0".equals(type)) {
				int c = 0;
				for (int i = 0; i < choicePics.size(); i++) {
					if(!"".equals(choicePics.get(i).get("path"))){
						c++;
						break;
					}
				} 
				if(c==0){
					Toast.makeText(CreateOneActivity.this, "请至少选择一张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				createDialog("正在加入队列请稍后...");
				con = et_con.getText().toString().trim();
				// An empty or blank text is replaced by a fixed default caption, so the queued row
				// never has empty content.
				if ("".equals(con)) {
					con = "分享图片";
				}
				// sendState is always 1 here, and the start time is today's date only, e.g.
				// "2024-01-31" has no time part.
				addData(con, uid, receiverUser, publicLevel, circleId, 1,
						DateTimeHelper.formatDateTimetoString(new java.util.Date(), "yyyy-MM-dd"),choicePics);
			} else {
				createDialog("正在加入队列请稍后...");
				con = et_con.getText().toString().trim();
				if ("".equals(con)) {
					con = "分享图片";
				}
				// Passing null for the picture list tells addData to zip the single picPath
				// instead of a list.
				addData(con, uid, receiverUser, publicLevel, circleId, 1,
						DateTimeHelper.formatDateTimetoString(new java.util.Date(), "yyyy-MM-dd"),null);
			}
			break;
		case R.id.ll_voice:
			xunfeiRecognizer();
			break;
		// The three buttons act as one radio group: the tapped one gets the filled style and the
		// other two get the outline style.
		case R.id.btn_pub:
			publicLevel = 1;
			btn_pub.setTextColor(Color.parseColor("#FFFFFF"));
			btn_pub.setBackgroundResource(R.drawable.create_c_shape);
			btn_assign.setTextColor(Color.parseColor("#6DADFF"));
			btn_assign.setBackgroundResource(R.drawable.create_c2_shape);
			btn_private.setTextColor(Color.parseColor("#6DADFF"));
			btn_private.setBackgroundResource(R.drawable.create_c2_shape);
			break;
		case R.id.btn_assign:
			publicLevel = 0;
			btn_assign.setTextColor(Color.parseColor("#FFFFFF"));
			btn_assign.setBackgroundResource(R.drawable.create_c_shape);
			btn_pub.setTextColor(Color.parseColor("#6DADFF"));
			btn_pub.setBackgroundResource(R.drawable.create_c2_shape);
			btn_private.setTextColor(Color.parseColor("#6DADFF"));
			btn_private.setBackgroundResource(R.drawable.create_c2_shape);

			// Choosing assign also opens the friend chooser; its result comes back in
			// onActivityResult under request code 100.
			Intent intent = new Intent(this, ChoiceMyFriendsActivity.class);
			startActivityForResult(intent,100);
			break;
		case R.id.btn_private:
			publicLevel = 0;
			btn_private.setTextColor(Color.parseColor("#FFFFFF"));
			btn_private.setBackgroundResource(R.drawable.create_c_shape);
			btn_assign.setTextColor(Color.parseColor("#6DADFF"));
			btn_assign.setBackgroundResource(R.drawable.create_c2_shape);
			btn_pub.setTextColor(Color.parseColor("#6DADFF"));
			btn_pub.setBackgroundResource(R.drawable.create_c2_shape);
			break;
		}

	}

	private DisplayMetrics dm;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.createoneactivity);
		registerBoradcastReceiver();
		
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// The type extra decides which picture source is read below; picPath and choicePics are
		// each filled only in their own mode.
		type = getIntent().getStringExtra("type");
		if(type.equals("0")){
			picPath = getIntent().getStringExtra("picPath");
		}else{
			mCompressList = (List<String>) getIntent().getSerializableExtra("mCompressList");
			choicePics = new ArrayList<HashMap<String,String>>();
			// Wraps each path in its own map so a slot can later be replaced in place by
			// CompressOriAsyncTask.
			for (int i = 0; i < mCompressList.size(); i++) {
				HashMap<String, String> hm = new HashMap<String, String>();
				hm.put("path",mCompressList.get(i));
				choicePics.add(hm);
			}
		}
		
		uid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		circleId = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"classesId", "");
		// Runs after uid and circleId are read, but it needs dm, which is filled above, for the
		// layout sizes.
		bindEvent();
	}

	
	private void bindEvent() {
		ll_root = (LinearLayout)findViewById(R.id.ll_root);
		Animation myTranslateAnimUp = AnimationUtils.loadAnimation(this, R.anim.left_in);
		ll_root.startAnimation(myTranslateAnimUp);
		
		_back = (LinearLayout) findViewById(R.id._back);
		_back.setOnClickListener(this);
		ll_sub = (LinearLayout) findViewById(R.id.ll_sub);
		ll_sub.setOnClickListener(this);
		ll_pic = (LinearLayout) findViewById(R.id.ll_pic);
		iv_pic = (ImageView) findViewById(R.id.iv_pic);
		et_con = (TextView) findViewById(R.id.et_con);
		et_con.setOnClickListener(this);
		ll_voice = (LinearLayout) findViewById(R.id.ll_voice);
		ll_voice.setOnClickListener(this);

		btn_pub = (Button) findViewById(R.id.btn_pub);
		btn_pub.setOnClickListener(this);
		btn_assign = (Button) findViewById(R.id.btn_assign);
		btn_assign.setOnClickListener(this);
		btn_private = (Button) findViewById(R.id.btn_private);
		btn_private.setOnClickListener(this);
		
		String RoleType = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "RoleType", "0");
		// Role "2" swaps the assign button for the private button; both set publicLevel to 0.
		if("2".equals(RoleType)){
			btn_private.setVisibility(View.VISIBLE);
			btn_assign.setVisibility(View.GONE);
		}
		
		int m = (int) this.getResources().getDimension(R.dimen.view_create_pic_margin);
		
		// The picture area is a square as wide as the screen minus both side margins, e.g. 1080 px
		// wide with m = 20 gives 1040 x 1040.
		int w = dm.widthPixels - (m*2);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(w, w);
		 params.setMargins(m, 0, m, 0);
		ll_pic.setLayoutParams(params);
	
		
		if(type.equals("0")){
			// If the single picture cannot be decoded, the activity shows a message and closes
			// instead of showing an empty preview.
			Bitmap bitmap = BitmapFactory.decodeFile(picPath);
			if(bitmap!=null){
				iv_pic.setImageBitmap(bitmap);
			}else{
				Toast.makeText(CreateOneActivity.this, "图片读取失败!", Toast.LENGTH_SHORT).show();
				finish();
			}
		}else{
			iv_pic.setVisibility(View.GONE);
			// Tile side for the grid: a third of the screen width minus two margins, e.g. 1080 / 3
			// - 40 = 320 px.
			int tempW = (dm.widthPixels)/3 - (m*2);
			loadData(tempW,m);
		}

	}

	/**
	 * Builds the three-column grid in code and adds it into the square picture area; the adapter
	 * sizes each tile from tempW and m.
	 */
	private void loadData(int tempW,int m) {
		GridView gv = new GridView(this);
		gv.setPadding(5, 5, 5, 5);
		gv.setNumColumns(3);
		gv.setHorizontalSpacing(10);
		gv.setVerticalSpacing(10);
		ra = new CreateAdapter(this, tempW,m);

		gv.setAdapter(ra);
		ll_pic.addView(gv);
	}

	/**
	 * Partial results are collected in text across onResults calls and appended to the content
	 * view only when recognition ends without an error; text is cleared in both cases so the next
	 * session starts empty.
	 */
	private RecognizerDialogListener recoListener = new RecognizerDialogListener() {

		String text = "";

		/**
		 * 识别结束回调.
		 */
		public void onEnd(SpeechError error) {
			if (error == null) {

				et_con.setText(et_con.getText().toString() + text);
			}
			text = "";
		}

		/**
		 * 听写结果返回接口.
		 */
		public void onResults(ArrayList<RecognizerResult> results,
				boolean isLast) {

			for (RecognizerResult result : results) {
				text += result.text;
			}
		}

	};

	private void xunfeiRecognizer() {
		RecognizerDialog isrDialog = new RecognizerDialog(this,
				"appid=YOUR_APP_ID");
		// Engine type "sms" is passed with null parameters and grammar.
		isrDialog.setEngine("sms", null, null);// 设置引擎类型
		isrDialog.setListener(recoListener);
		isrDialog.show();
	}
	
	/**
	 * Returns nothing; on success it finishes the activity, and on a database failure it only
	 * dismisses the progress dialog and stays open.
	 */
	private void addData(String content, String fromUser,
			String receiverUser, int publicLevel, String circleId,
			int sendState,String startTime,List<HashMap<String, String>> mCompressPicList) {

		boolean b = true;
		int maxId = 0;
		HashMap<String, String> mMap = new HashMap<String, String>();
		try {
			SQLiteDatabase sql = this.openOrCreateDatabase(
					"kindergarten", Context.MODE_PRIVATE, null);
			sql.execSQL("insert into New_Queue_table(content,fromUser,receiverUser,publicLevel,circleId,sendState,startTime)  values(?,?,?,?,?,?,?)",
					new Object[] { content, fromUser, receiverUser,
							publicLevel, circleId, sendState,startTime });

			// Reads back every row of this user, newest LocateID first, so the first row is taken
			// as the row just inserted and its id names the zip file.
			Cursor cursor = sql.rawQuery("select * from "
					+ "New_Queue_table" + " where fromUser=?"
					+ " order by " + "LocateID" + " desc",
					new String[] { String.valueOf(fromUser) });
			// 第一条即最大的LocateID
			if (cursor.getCount() > 0) {
				 cursor.moveToFirst();
				 maxId = cursor.getInt(cursor.getColumnIndex("LocateID"));
				 
				 mMap.put("uploadFileExtName", "");
				 // Only the content is URL-encoded as UTF-8; the other values are put in as
				 // stored.
				 mMap.put("content", URLEncoder.encode(cursor.getString(cursor.getColumnIndex("content")),"utf-8"));
				 mMap.put("fromUser", cursor.getString(cursor.getColumnIndex("fromUser")));
				 mMap.put("receiverUser", cursor.getString(cursor.getColumnIndex("receiverUser")));
				 mMap.put("circleId", cursor.getString(cursor.getColumnIndex("circleId")));
				 mMap.put("publicLevel", String.valueOf(cursor.getInt(cursor.getColumnIndex("publicLevel"))));
				 mMap.put("source", "Android");
				 mMap.put("startTime", cursor.getString(cursor
							.getColumnIndex("startTime")));
			}
			cursor.close();
			sql.close();
		} catch (Exception e) {
			b = false;
		}

		if (b) {
			try {
				File zipDir = new File(ParameterUtil.saveImgTempZipPath);
				if (!zipDir.exists()) {
					zipDir.mkdirs();
				}
				// 如果包含多张图片的
				zipPicPath = ParameterUtil.saveImgTempZipPath + maxId + ".zip";
				if(mCompressPicList!=null){
					Collection<File> files = new ArrayList<File>();
					for (int i = 0; i < mCompressPicList.size(); i++) {
						String tp = mCompressPicList.get(i).get("path");
						// Empty slots are skipped, so the zip holds only the chosen pictures.
						if(!"".equals(tp)){
							File tf = new File(tp);
							files.add(tf);
						}
					} 
					FileZipData.zipFileData(files, new File(zipPicPath));
				}else{
				// 如果只包含一张图片的
				FileZipData.zipFiles(picPath, zipPicPath);
				}
				int l = 1;
				// 按网络设置决定是否立即上传
				String g_type = getPrivateXml("G_state", "g_code", "1");
				if ("0".equals(g_type)) {
					if (ServiceUtil.getConnectivityManagerType(CreateOneActivity.this) != 0) {
						l = 0;
					}
				}
				if (l == 1) {
					UploadingPic uploadThread = new UploadingPic();
					uploadThread.execute(this, maxId, mMap);
				}
				Toast.makeText(CreateOneActivity.this, "加入发送队列...", Toast.LENGTH_SHORT).show();
				try {
					if(mCompressPicList==null){
						File tf = new File(picPath);
						if(tf.exists()){
							tf.delete();
						}
						// replaceAll changes every "temp" in the path to "tempsmall" to find the
						// matching display-size copy, which is deleted too.
						picPath = picPath.replaceAll("temp", "tempsmall");
						File tf1 = new File(picPath);
						if(tf1.exists()){
							tf1.delete();
						}
					}else{
						// The originals can be deleted here because they were already packed into
						// the zip above.
						for (int i = 0; i < mCompressPicList.size(); i++) {
							String tp = mCompressPicList.get(i).get("path");
							if(!"".equals(tp)){
								File tf = new File(tp);
								if(tf.exists()){
									tf.delete();
								}
								tp = tp.replaceAll("temp", "tempsmall");
								File tf1 = new File(tp);
								if(tf1.exists()){
									tf1.delete();
								}
							}
						} 
					}
				} catch (Exception e) {
				}
				// Skipped if zipping throws, so the activity stays open in that case.
				finish();
			} catch (Exception e) {

			}
		}
		
		// Runs on every path, success or failure, so the dialog opened in onClick is closed.
		if (dialog != null) {
			dialog.dismiss();
		}
	}

	// 创建广播接收者
		private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				if (intent.getAction().equals("MyReceiver_Action_refresh")) {
				
				}
			}
		};

		// 自定义的广播注册方法
		public void registerBoradcastReceiver() {
			IntentFilter myIntentFilter = new IntentFilter();
			myIntentFilter.addAction("MyReceiver_Action_refresh");
			// 注册广播
			registerReceiver(mBroadcastReceiver, myIntentFilter);
		}

		@Override
		protected void onDestroy() {
			super.onDestroy();
			unregisterReceiver(mBroadcastReceiver);
		}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1 ) { // 文字编辑返回结果
			if (resultCode == RESULT_OK) {
				et_con.setText(data.getStringExtra("con"));
			} 
		} else if (requestCode == REQUEST_ALBUM_CODE) { // 相册
			if (resultCode == RESULT_OK) {
				Uri uri = data.getData();
				// uri is compared with a String, so that part of the test is never true; only the
				// null check decides the branch.
				if (uri != null && !uri.equals("")) {
					realPath = getPath(data.getData());
					// 裁剪图片
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");

					intent.putExtra("noFaceDetection", true);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("outputX", 320);
					intent.putExtra("outputY", 320);
					intent.putExtra("return-data", true);
					startActivityForResult(intent, REQUEST_SAVE_CODE);
				} else {
					realPath = "";
				}
			}
		} else if (requestCode == REQUEST_SAVE_CODE) { // 截图
			if (resultCode == RESULT_OK) {
				// isRealImg picks a fixed file on external storage as the source; otherwise the
				// path is resolved from the returned uri.
				if (isRealImg) {
					File picture = new File(Environment
							.getExternalStorageDirectory() + "/temp.jpg");
					realPath = picture.getAbsolutePath();
				} else {
					Uri uri = data.getData();
					if (uri == null || uri.equals("")) {
						realPath = "";
						return;
					}
					realPath = getPath(data.getData());
				}
				CompressOriAsyncTask toSmall = new CompressOriAsyncTask();
				toSmall.execute();
			}
		} else if (requestCode ==100 && resultCode ==RESULT_OK) { // 选择好友返回结果
				String opUid = data.getStringExtra("opUid");
				JSONArray ja = new JSONArray();
				// The comma-separated id list becomes a JSON array, e.g. "3,7" gives ["3","7"].
				for (int i = 0; i < opUid.split(",").length; i++) {
					ja.put(opUid.split(",")[i]);	
				}
				
				receiverUser = ja.toString();
		}
	}

	/**
	 * Scales by the larger of the two ratios, so the result covers both target sides while keeping
	 * the aspect ratio. Example: 1280 x 960 to 640 x 960 gives ratios 0.5 and 1.0, uses 1.0, and
	 * returns 1280 x 960 unchanged.
	 */
	private Bitmap getAppointSize(String pathName, int newWidth, int newHeight) {
		Bitmap bm = BitmapFactory.decodeFile(pathName);
		int width = bm.getWidth();
		int height = bm.getHeight();

		float scaleWidth = ((float) newWidth) / width;
		float scaleHeight = ((float) newHeight) / height;

		Matrix matrix = new Matrix();
	
		 if (scaleWidth > scaleHeight){  
       	  matrix.postScale(scaleWidth,scaleWidth);  
         }else{  
       	  matrix.postScale(scaleHeight, scaleHeight);  
         }
		Bitmap newbm = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
		return newbm;
	}

	/**
	 * First reads only the bounds, then decodes with a whole-number sample factor taken from the
	 * longer side. Example: 2000 x 1000 with maxWidth 640 gives be = 3. A square image is never
	 * subsampled, because neither branch matches when w equals h.
	 */
	public Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options); // 此时返回的bitmap为null
		int w = options.outWidth, h = options.outHeight;
		int be = 1;
		if (w > h && w > maxWidth) { // 如果宽度大的话根据宽度固定大小缩放
			be = options.outWidth / maxWidth;
		} else if (w < h && h > maxHeight) { // 如果高度高的话根据高度固定大小缩放
			be = options.outHeight / maxHeight;
		}

		if (be <= 0) // 限制be永远不得小于1
			be = 1; // 这个用于设置缩小倍数大小
		options.inSampleSize = be;
		options.inJustDecodeBounds = false;
		options.inPreferredConfig = Bitmap.Config.RGB_565; // 使用RGB_565减少内存占用
		return BitmapFactory.decodeFile(path, options); // 重新解析图片
	}

	/**
	 * Looks up the file system path of a media uri through its DATA column, reading the first row
	 * of the result.
	 */
	public String getPath(Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		int column_index = cursor
				.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	/**
	 * Off the main thread it writes two JPEGs with the same name: a full copy scaled to cover 640
	 * x 960 in saveImgTempPath, then a 640 x 640 copy made from that saved file in
	 * saveImgTempPathSmall. It returns the full copy's path.
	 */
	class CompressOriAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String path = realPath;

			File file = new File(ParameterUtil.saveImgTempPath);
			if (!file.exists()) {
				file.mkdirs();
			}
			File file1 = new File(ParameterUtil.saveImgTempPathSmall);
			if (!file1.exists()) {
				file1.mkdirs();
			}

			// The timestamp and the random number are added as numbers, not joined, before ".jpg"
			// is appended.
			String imageNameJpeg = String.valueOf(System.currentTimeMillis()
					+ (int) (Math.random() * 10000)) + ".jpg";

			// 先保存原图
			Bitmap bitmapJpeg = getAppointSize(path, 640, 960);
			ByteArrayOutputStream byteOut = new ByteArrayOutputStream();

			bitmapJpeg.compress(Bitmap.CompressFormat.JPEG, 90, byteOut);
			byte[] btyeArray = byteOut.toByteArray();
			File fJpeg = new File(ParameterUtil.saveImgTempPath + imageNameJpeg);
			// path now points at the new file, so the second copy is scaled from the saved copy
			// and not from the source.
			path = fJpeg.getAbsolutePath();
			try {
				FileOutputStream outStreamJpeg = new FileOutputStream(fJpeg);
				outStreamJpeg.write(btyeArray);
				outStreamJpeg.flush();
				outStreamJpeg.close();
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}

			try {
				// 再保存显示图片
				Bitmap bitmapJpeg1 = getAppointSize(path, 640, 640);
				ByteArrayOutputStream byteOut1 = new ByteArrayOutputStream();
				bitmapJpeg1.compress(Bitmap.CompressFormat.JPEG, 90, byteOut1);
				byte[] btyeArray1 = byteOut1.toByteArray();
				File fJpeg1 = new File(ParameterUtil.saveImgTempPathSmall
						+ imageNameJpeg);
				try {
					FileOutputStream outStreamJpeg1 = new FileOutputStream(
							fJpeg1);
					outStreamJpeg1.write(btyeArray1);
					outStreamJpeg1.flush();
					outStreamJpeg1.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			} catch (Exception e) {

			}

			return path;

		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			realPath = result;
			
			choicePics.get(clickIndex).put("path", realPath);
			ra.notifyDataSetChanged();
		}

	}

	/**
	 * adapter
	 * 
	 */
	private class CreateAdapter extends BaseAdapter {
		LayoutInflater lif;
		 int ttempW;
		 int tm;

		public CreateAdapter(Context mContext,int tempW,int m) {
			lif = LayoutInflater.from(mContext);
			 ttempW = tempW;
			 tm= m;
		}

		@Override
		public int getCount() {
			// Counts every slot, including empty ones, which are drawn as blank tiles.
			return choicePics.size();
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
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			// A new view is inflated for every position; convertView is not reused.
			View view = lif.inflate(R.layout.create_item, null);

			HashMap<String, String> map = choicePics.get(position);

			RelativeLayout rl_item = (RelativeLayout) view
					.findViewById(R.id.rl_item);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
					ttempW, ttempW);
			 params.setMargins(tm, 0, tm, 0);

			ImageView itemPic = (ImageView) view.findViewById(R.id.itemPic);
			ImageView iv_close = (ImageView) view.findViewById(R.id.iv_close);
			// A slot with a path shows its picture, and the close icon is hidden in both branches;
			// an empty slot hides the picture too.
			if (!"".equals(map.get("path"))) {
				try {
					Bitmap bitmap = BitmapFactory.decodeFile(map.get("path"));
					if (bitmap != null) {
						itemPic.setImageBitmap(bitmap);
					}
					iv_close.setVisibility(View.GONE);
					itemPic.setVisibility(View.VISIBLE);
				} catch (Exception e) {
				}
			} else {
				iv_close.setVisibility(View.GONE);
				itemPic.setVisibility(View.GONE);
			}
			// Makes each tile a ttempW square with tm side margins, matching the sizes computed in
			// bindEvent.
			rl_item.setLayoutParams(params);
			
			return view;
		}
	}

}
