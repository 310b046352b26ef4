/*
 * Shows the signed-in user's profile (nickname, the UserName value in the phone field, and an
 * avatar) and lets the user replace the avatar. On create it reads the uid from private
 * preferences, binds the views, shows a progress dialog and fetches the profile over HTTP, then
 * fills the text views and loads the avatar through FileUtils. Tapping the avatar row opens a
 * bottom popup whose buttons start the camera or a gallery picker. onActivityResult then sends the
 * picture to a crop request and, when the crop returns, writes the bitmap to temp files and
 * uploads the last one in a background task. The steps pass state through fields: isRealImg and
 * realPath from the picker, bitmap and clipPath from the crop, and refreshCount from the profile
 * and each successful upload.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.ImageUtils;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;
import com.lorberia.Kindergarten.util.UploadUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Handles its own view clicks; the checked-change callback only toasts the new state as "true" or
 * "false".
 */
public class SetsUserInfoActivity extends BaseActivity
	implements View.OnClickListener,CompoundButton.OnCheckedChangeListener{

	/* 日志标记 */
	private static final String TAG = "SetsUserInfoActivity";
	/* 启动Camera标记 */
	private static final int REQUEST_CAMERA_CODE = 1;
	/* 启动相册标记 */
	private static final int REQUEST_ALBUM_CODE = 2;
	/* 保存File标记 */
	private static final int REQUEST_SAVE_CODE = 3;
	
	/**
	 * Absolute path of the re-encoded crop file that the upload reads and deletes on success;
	 * empty until a crop result has been saved.
	 */
	private String clipPath = "";
	private String uid = "";
	private String niCheng = "";
	/**
	 * Kept as a string because it is spliced into the cached avatar file name and the cache key
	 * sent to FileUtils; it is parsed and incremented after each successful upload, e.g. "3"
	 * becomes "4".
	 */
	private String refreshCount = "0";
	private String UserName= "";
	private TextView phone,nickname;
	private LinearLayout password;
	private ImageView headimage;
	private PopupWindow moreMenuPopup;
	private LinearLayout settings_back,sets_info_root,lin_headimage;
	/**
	 * Cropped bitmap taken from the crop result; it is drawn into headimage only after the server
	 * confirms the upload.
	 */
	private Bitmap bitmap;
	
	//头像的原始图像的地址
	private String realPath;
	//判断是否为原始图像
	private boolean isRealImg;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sets_userinfo_activity);
		// The uid defaults to "" if nothing is stored, and the profile request is sent with
		// whatever value this yields.
		uid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		init();
		// The dialog opened here is closed by both the success and failure callbacks of the
		// profile request.
		createDialog("正在获取用户信息...");
		version1GetUserInfo();
	}

	/**
	 * 初始化变量方法
	 */
	private void init() {
		settings_back = (LinearLayout) this.findViewById(R.id.settings_back);
		settings_back.setOnClickListener(this);
		
		lin_headimage = (LinearLayout) this.findViewById(R.id.lin_headimage);
		lin_headimage.setOnClickListener(this);
		
		password = (LinearLayout) this.findViewById(R.id.password);
		password.setOnClickListener(this);
		
		headimage = (ImageView) this.findViewById(R.id.headimage);
		Bitmap bitmap = ImageUtils.drawableToBitmap(getResources().getDrawable(R.drawable.placeholder));
		headimage.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, 20));
		headimage.setOnClickListener(this);
		
		nickname = (TextView) this.findViewById(R.id.nickname);
		
		phone = (TextView) this.findViewById(R.id.phone);
		
		sets_info_root = (LinearLayout) this.findViewById(R.id.sets_info_root);
		sets_info_root.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));

	}
	
	/**
	 * @param v 
	 * 实现的方法
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.settings_back:
				// Stores the same "headloadtype" flag as the back key in onKeyDown before leaving.
				setPrivateXml("headloadtype","imgtype","1");
				finish();
				break;
			case R.id.lin_headimage://更换头像
				dialogShow();
				break;
			case R.id.password://更新密码
				Intent intent1 = new Intent(this,UpdatePasswordActivity.class);
				this.startActivity(intent1);
				break;
			case R.id.headimage://点击显示头像图片
				String url = ParameterUtil.headUrl+"upload/"+uid+"/header/header48x48.jpg";
				// The local cache path is userHeadImg + refreshCount + uid + the URL's last
				// segment; with refreshCount "2" and uid "15" this ends in "215header48x48.jpg",
				// so each upload's count change points to a new file.
				String headImgPath = ParameterUtil.userHeadImg+refreshCount+uid+url.substring(url.lastIndexOf("/")+1);
				Intent intent = new Intent(SetsUserInfoActivity.this, ImageVewActivity.class);
				intent.putExtra("headImgPath", headImgPath);
				SetsUserInfoActivity.this.startActivity(intent);
				break;
		}
	}

	
	@Override
	public void onCheckedChanged(CompoundButton buttonView,
			boolean isChecked) {
		Toast.makeText(this, isChecked+"", Toast.LENGTH_SHORT).show();
	}

	
	/**
	 * 获取用户信息
	 */
	private void version1GetUserInfo(){
		RequestParams params = new RequestParams();
		params.put("uid", uid);

		ApiClient.get("version1GetUserInfo", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						// Dismissed unconditionally here and again behind the null check below, so
						// the dialog must exist before this callback runs.
						dialog.dismiss();
						String result = new String(arg2);
						if (result != null) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// Only a SUCCEED state updates the fields and views; any other
								// state leaves them as they were and shows no message, while a
								// missing key makes getString or getInt throw and reach the
								// failure toast.
								if (jsonObject.getInt("state") == StatusCode.SUCCEED) {
									uid = jsonObject.getString("UserID");
									niCheng = jsonObject.getString("niCheng");
									UserName = jsonObject.getString("UserName");
									refreshCount = jsonObject.getInt("refreshCount")+"";
									nickname.setText(niCheng);
									phone.setText(UserName);
									
									// Passes the cache directory, the target view, the remote
									// 48x48 avatar URL, the refresh count and the uid so FileUtils
									// can find or fetch the image.
									FileUtils.loadHeadImg(SetsUserInfoActivity.this
											, 
											ParameterUtil.userHeadImg, 
											headimage, 
											ParameterUtil.headUrl+"upload/"+
													uid+"/header/header48x48.jpg", 
													refreshCount, 1, uid);
								}
							} catch (JSONException e) {
								e.printStackTrace();
								Toast.makeText(SetsUserInfoActivity.this,
										"加载失败...", 0).show();
							}
						} else {
							Toast.makeText(SetsUserInfoActivity.this, "加载失败...",
									0).show();
						}
						if (dialog != null) {
							dialog.dismiss();
						}

					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						if (dialog != null) {
							dialog.dismiss();
						}
						// A network failure only closes the dialog and shows the generic HTTP
						// failure string; the views keep their placeholder values.
						showToast(R.string.http_fail);
					}
				});
		
	}
	

	private void dialogShow(){
		View contentView = LayoutInflater.from(this).inflate(
				R.layout.pictureorigin, null);
		// A new popup is built on every tap and replaces the previous one in moreMenuPopup, which
		// MyClickClass dismisses after any button press.
		moreMenuPopup = new PopupWindow(contentView, LayoutParams.FILL_PARENT,
				LayoutParams.WRAP_CONTENT);
		moreMenuPopup.setAnimationStyle(R.style.AnimationTranslate);
		moreMenuPopup.setOutsideTouchable(true);
		moreMenuPopup.setFocusable(true);
		// Anchored to the bottom of the root layout, full width, with focus so outside touches can
		// close it.
		moreMenuPopup.showAtLocation((View) this
				.findViewById(R.id.sets_info_root), Gravity.BOTTOM, 0, 0);
		moreMenuPopup.update();
		// The instance is not stored; the three buttons' listeners keep it reachable.
		new MyClickClass(contentView);
	}

	class MyClickClass implements View.OnClickListener {

		private Button dialog_button_photo;
		private Button dialog_button_album;
		private Button dialog_button_cancel;

		public MyClickClass(View view) {
			dialog_button_photo = (Button) view
					.findViewById(R.id.dialog_button_photo);
			dialog_button_photo.setOnClickListener(this);

			dialog_button_album = (Button) view
					.findViewById(R.id.dialog_button_album);
			dialog_button_album.setOnClickListener(this);
			
			dialog_button_cancel = (Button) view
					.findViewById(R.id.dialog_button_cancel);
			dialog_button_cancel.setOnClickListener(this);
		}

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.dialog_button_photo:
					
					// Marks the source as the camera's temp.jpg, which the save step deletes after
					// cropping; gallery images are left alone.
					isRealImg = true;
					
					// 调用系统相机拍照
					Intent intent = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
					// 指定调用相机拍照后照片的存储路径
					intent.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(Environment
										.getExternalStorageDirectory(),
										"temp.jpg")));
					// The camera writes the full photo to temp.jpg in the external storage root,
					// the same path rebuilt when the result arrives.
					SetsUserInfoActivity.this.startActivityForResult(
								intent,REQUEST_CAMERA_CODE);
					break;
				case R.id.dialog_button_album:
					
					isRealImg = false;
						
					// 激活系统的图片中选择功能
					Intent innerIntent = new Intent(Intent.ACTION_GET_CONTENT); // "android.intent.action.GET_CONTENT"
					innerIntent.setType("image/*");
					SetsUserInfoActivity.this.startActivityForResult(innerIntent,
								REQUEST_ALBUM_CODE);
					
					break;
	
				default:
					break;
			}
			// Every button, including cancel through the default branch, closes the popup.
			moreMenuPopup.dismiss();
		}
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// Results flow in three steps, camera or album, then crop, then save and upload; any
		// result other than RESULT_OK stops the chain at that step.
		super.onActivityResult(requestCode, resultCode, data);
		// 判断请求码是否为Camera标记码
		if (requestCode == REQUEST_CAMERA_CODE) {
			if (resultCode == RESULT_OK) {
					
				File fileTemp = new File(Environment.getExternalStorageDirectory() + "/temp.jpg");
				//得到原始图片的路径
				realPath = fileTemp.getAbsolutePath();
				
				Uri uri = Uri.fromFile(fileTemp);
				// Asks for a square crop scaled to 150x150 with return-data set, so the cropped
				// bitmap comes back in the "data" extra read by the REQUEST_SAVE_CODE branch.
				Intent intent = new Intent("com.android.camera.action.CROP");
				intent.setDataAndType(uri, "image/*");
				intent.putExtra("crop", "true");
				// aspectX aspectY 是宽高的比例
				intent.putExtra("aspectX", 10);
				intent.putExtra("aspectY", 10);
				// outputX,outputY 是剪裁图片的宽高
				intent.putExtra("outputX", 150);
				intent.putExtra("outputY", 150);
				intent.putExtra("return-data", true);
				startActivityForResult(intent, REQUEST_SAVE_CODE);
			}
		} else if (requestCode == REQUEST_ALBUM_CODE) {
			if (resultCode == RESULT_OK) {
				
				//data.getData()得到从相册里面获取图片的路径，但是是Uri的，所以需要转化成绝对路径
				Uri uri = data.getData();
				// A null address clears realPath and starts no crop, so nothing is uploaded.
				if(uri == null || uri.equals("")){
					realPath = "";
				}else{
					// getPath returns null when the address has no readable file path; realPath is
					// not used afterwards on the album path because isRealImg is false.
					realPath = getPath(data.getData());
					
					Intent intent = new Intent("com.android.camera.action.CROP");
					intent.setDataAndType(uri, "image/*");
					intent.putExtra("crop", "true");
					intent.putExtra("noFaceDetection", true);
					// aspectX aspectY 是宽高的比例
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					// outputX,outputY 是剪裁图片的宽高
					intent.putExtra("outputX", 150);
					intent.putExtra("outputY", 150);
					intent.putExtra("return-data", true);
					
					startActivityForResult(intent, REQUEST_SAVE_CODE);
				}
			}
		} else if (requestCode == REQUEST_SAVE_CODE) {
			if(resultCode == RESULT_OK){
				Bundle extras = data.getExtras();
				// The crop activity's returned bitmap, sized by the 150x150 request.
				bitmap = (Bitmap) extras.getParcelable("data");
				// currentTimeMillis is a long, so the random int is added numerically before
				// ".jpg" is appended, e.g. 1000 + 37 gives "1037.jpg".
				String imageName = System.currentTimeMillis()+(int)(Math.random()*10000)+".jpg";
				
				File f = new File(ParameterUtil.saveImgTempPath);
				// Creates the temp directory on first use so the file writes below can succeed.
				if(!f.exists()){
					f.mkdirs();
				}
				
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				// First pass writes the crop at JPEG quality 100 to a temp file.
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
				byte[] array = out.toByteArray();
				File ff = new File(ParameterUtil.saveImgTempPath + imageName);
				try {
					FileOutputStream outStream = new FileOutputStream(ff);
					outStream.write(array);
					outStream.flush();
					outStream.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
					Toast.makeText(this, "头像保存失败...", Toast.LENGTH_SHORT).show();
					// A failed first write stops here, before any deletion or upload, so a camera
					// temp.jpg stays on disk.
					return;
				} catch (IOException e) {
					e.printStackTrace();
					Toast.makeText(this, "头像保存失败...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				//如果是使用拍照的JPG，直接删除
				if(isRealImg){
					//删除压缩前的原始文件
					File file = new File(realPath);
					boolean exists = file.exists();
					if (exists) {
						file.delete();
					}
				}
				
				String imageNameJpeg = System.currentTimeMillis()+(int)(Math.random()*10000)+".jpg";
				// Second pass decodes the quality-100 file and re-encodes it at quality 95 under a
				// fresh name; this second file is the one uploaded.
				Bitmap bitmapJpeg = BitmapFactory.decodeFile(ParameterUtil.saveImgTempPath + imageName);
				ByteArrayOutputStream byteOut = new ByteArrayOutputStream();
				bitmapJpeg.compress(Bitmap.CompressFormat.JPEG, 95, byteOut);
				byte[] btyeArray = byteOut.toByteArray();
				File fJpeg = new File(ParameterUtil.saveImgTempPath + imageNameJpeg);
				// clipPath is set before the write, so the upload still runs, with errors only
				// printed, if this write fails.
				clipPath = fJpeg.getAbsolutePath();
				try {
					FileOutputStream outStreamJpeg = new FileOutputStream(fJpeg);
					outStreamJpeg.write(btyeArray);
					outStreamJpeg.flush();
					outStreamJpeg.close();
				} catch (FileNotFoundException e1) {
					e1.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				//删除压缩前的原始文件
				File file = new File(ParameterUtil.saveImgTempPath + imageName);
				if (file.exists()) {
					file.delete();
				}
				    
				//上传头像
				createDialog("正在上传头像...");
				
				// The upload runs in UploadPicAcyncTask, which closes the dialog opened just above
				// when it finishes.
				new UploadPicAcyncTask().execute();
			}
		} 
	}
	
	//根据相册的URI返回图片的绝对地址
	public String getPath(Uri uri){
		String[] proj={MediaStore.Images.Media.DATA};
		// Only the first row's DATA column is read as the file path; an address with no such
		// row or column gives none.
		Cursor cursor = this.managedQuery(uri, proj, null, null, null);
		if (cursor == null || cursor.getColumnIndex(MediaStore.Images.Media.DATA) < 0 || cursor.getCount() == 0) {
			return null;
		}
		// The checks above already ensured the column exists and the cursor has rows, so this
		// lookup and moveToFirst succeed; managedQuery ties the cursor to the activity's
		// lifecycle.
		int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
		cursor.moveToFirst();
		return cursor.getString(column_index);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key stores the same flag as the on-screen back button, then falls through to
		// the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			setPrivateXml("headloadtype","imgtype","1");
		}
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * 上传图像
	 */
	private void uploadHeadPhoto(){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		try {
			// If the file is missing the exception is only printed and the request goes out
			// without an uploadFile part.
			params.put("uploadFile", new File(clipPath));
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}

		ApiClient.get("uploadHeadPhoto", params,
				new AsyncHttpResponseHandler() {

					@Override
					public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
						Log.e(TAG , "uploadHeadPhoto:"+ new String(arg2));
						disDialog();
						try {
							JSONObject jsonObject = new JSONObject(new String(arg2));
							int state = jsonObject.getInt("state");
							// On success the local clip file is deleted, the cropped bitmap is
							// shown with corner radius 20, and the incremented count is saved
							// under the account preferences so later cache paths differ.
							if (state == StatusCode.SUCCEED) {
								
								File sourceFile = new File(clipPath);
								if(sourceFile.exists()){
									sourceFile.delete();
								}
								
								headimage.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, 20));
								refreshCount = (Integer.parseInt(refreshCount) + 1) + "";
								setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"refreshCount",refreshCount);
								Toast.makeText(SetsUserInfoActivity.this, "上传头像成功..."					, Toast.LENGTH_SHORT).show();
							} else {
								Toast.makeText(SetsUserInfoActivity.this, "上传头像失败..."					, Toast.LENGTH_SHORT).show();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

					@Override
					public void onFailure(int arg0, Header[] arg1,
							byte[] arg2, Throwable arg3) {
						// Failures are only logged and the dialog closed; the clip file stays on
						// disk.
						Log.e(TAG , "uploadHeadPhoto:"+ arg3.toString());
						disDialog();
					}

				});

	}
	
	/**
	 * doInBackground runs off the main thread and posts the clipPath file as "uploadFile" with the
	 * uid and an empty extension field; onPostExecute then handles the reply on the UI thread.
	 */
	class UploadPicAcyncTask extends AsyncTask<Void, Void, String> {
		
		@Override
		protected String doInBackground(Void... params) {
			HashMap<String,String> mMap = new HashMap<String,String>();
			mMap.put("uploadFileExtName", "");
			mMap.put("uid", uid);
			
			/** 返回json信息 */
	        String strResult = UploadUtil.upload(ParameterUtil.webServiceUrl + "timeuploadHeadPhoto.do", "uploadFile", clipPath, mMap);
			// JsonFormater.divisionStr turns the raw upload response into the JSON string parsed
			// in onPostExecute.
			String result = JsonFormater.divisionStr(strResult);
			SystemOut.println("result "+ result);
			
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			
			dialog.dismiss();
			
			super.onPostExecute(result);
			
			
			try {
				JSONObject jsonObject = new JSONObject(result);
				int state = jsonObject.getInt("state");
				// Success removes the uploaded temp file, shows the cropped bitmap rounded and
				// bumps refreshCount, e.g. "4" to "5", persisting it for later avatar loads.
				if (state == StatusCode.SUCCEED) {
					
					File sourceFile = new File(clipPath);
					if(sourceFile.exists()){
						sourceFile.delete();
					}
					
					headimage.setImageBitmap(ImageUtils.getRoundedCornerBitmap(bitmap, 20));
					refreshCount = (Integer.parseInt(refreshCount) + 1) + "";
					setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"refreshCount",refreshCount);
					Toast.makeText(SetsUserInfoActivity.this, "上传头像成功..."					, Toast.LENGTH_SHORT).show();
				} else {
					// On a non-success state the clip file is kept and only a failure toast is
					// shown.
					Toast.makeText(SetsUserInfoActivity.this, "上传头像失败..."					, Toast.LENGTH_SHORT).show();
				}
			} catch (JSONException e) {
				// A reply that is not valid JSON is only printed; no message reaches the user.
				e.printStackTrace();
			}
		}

	}
	
	/**
	 * Fetches the same profile through ServiceUtil's web-service call, sending a one-element list
	 * holding {"uid": ...}, and fills the views the same way as the HTTP callback.
	 */
	class UserInfoAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				List<String> paramList = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", uid);
				paramList.add(jsonObject.toString());
				String strResult = ServiceUtil.getServiceXML(
						ParameterUtil.webServiceUrl,
						ParameterUtil.webWs_userInfo, "version1GetUserInfo",
						paramList, SetsUserInfoActivity.this);
				result = JsonFormater.divisionStr(strResult);
			} catch (Exception e) {
				// Any exception returns the still-null result, which onPostExecute reports with
				// the load-failure toast; the finally block prints it first.
				return result;
			} finally {
				SystemOut.println("result " + result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			dialog.dismiss();
			
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only a SUCCEED state refreshes the stored fields and the avatar; other
					// states change nothing and show no message.
					if (jsonObject.getInt("state") == StatusCode.SUCCEED) {
						uid = jsonObject.getString("UserID");
						niCheng = jsonObject.getString("niCheng");
						UserName = jsonObject.getString("UserName");
						refreshCount = jsonObject.getInt("refreshCount")+"";
						nickname.setText(niCheng);
						phone.setText(UserName);
						
						FileUtils.loadHeadImg(SetsUserInfoActivity.this
								, 
								ParameterUtil.userHeadImg, 
								headimage, 
								ParameterUtil.headUrl+"upload/"+
										uid+"/header/header48x48.jpg", 
										refreshCount, 1, uid);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(SetsUserInfoActivity.this,
							"加载失败...", 0).show();
				}
			} else {
				Toast.makeText(SetsUserInfoActivity.this, "加载失败...",
						0).show();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

}
