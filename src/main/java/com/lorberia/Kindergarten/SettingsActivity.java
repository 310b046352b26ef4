/*
 * Runs the settings screen for the current account: it shows the nickname, avatar and number of
 * unsynced documents, keeps the auto-sync switch in the "G_state" preferences, and opens the
 * related screens. The version check asks the server through ApiClient for app info and compares
 * it with the installed versionName. If they differ, the user can download the new APK to a fixed
 * sdcard path, with a progress dialog. The file is installed only if its signatures match the
 * running app. download_url is set by getAppInfo before DownAsyncTask reads it. interceptFlag is
 * shared between the cancel button and the download loop. isLogin is sent back to the caller when
 * the screen closes.
 */
package com.lorberia.Kindergarten;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.switchbtn.SwitchButton;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.MyProgressBar;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * 设置页面
 * */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener{

	/**
	 * Log tag used only for the version-check response and failure messages in getAppInfo.
	 */
	private final static String TAG = "SettingsActivity";

	private LinearLayout sets_root;

	private LinearLayout ll_back;			//返回

	private LinearLayout ll_userManager;	//头像和名字
	private ImageView iv_user_head;			//头像
	private TextView tv_user_name;			//昵称

	private SwitchButton settings_switch;			//开关按钮

	private TextView tv_notsend;						//未发送的数量
	private LinearLayout settings_back;
	private LinearLayout settings_userinfo;
	private RelativeLayout settings_sendlist;
	private RelativeLayout settings_remindsets;
	private RelativeLayout settings_clearfile;
	private RelativeLayout settings_version;
	private RelativeLayout settings_about;

	private TextView tv_version;					//版本

	private ProgressDialog pdDialog;

	/**
	 * Set from the "uid" preference in onCreate (default "0") and again in initDate (default "").
	 * Used for the unsynced-count query and to build the avatar URL.
	 */
	private String userid = "0";					//用户id

	/**
	 * Stays "0" until the account screen returns a result; bk and the back button pass whatever
	 * value it holds to the caller.
	 */
	private String isLogin = "0";

	/**
	 * Written on the UI thread by the cancel button and read on the worker thread by the download
	 * loop, so it must be volatile for the loop to see the change.
	 */
	private volatile boolean interceptFlag;					//取消下载标志

	/**
	 * Request code that lets onActivityResult pick out results from AccountManagementActivity.
	 */
	private static final int AM_CODE = 1;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.settings_activity);

		// Must be read before init, which uses userid for the count query and the avatar URL.
		userid = this.getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "0");

		init();
	}

	/********************************************初始化组件***************************************************/
	/**
	 * 初始化组件
	 * */
	private void init(){

		//开启/关闭自动同步开关
		settings_switch = (SwitchButton) findViewById(R.id.settings_switch);
		// The listener is attached before setChecked below, so any change event from restoring the
		// state only writes the same value back.
		settings_switch.setOnCheckedChangeListener(this);

		//用户信息设置
		settings_userinfo = (LinearLayout) findViewById(R.id.settings_userinfo);
		//离线传单设置
		settings_sendlist = (RelativeLayout) findViewById(R.id.settings_sendlist);
		//提醒设置
		settings_remindsets = (RelativeLayout) findViewById(R.id.settings_remindsets);
		//清除本地缓存
		settings_clearfile = (RelativeLayout) findViewById(R.id.settings_clearfile);
		//检查版本更新
		settings_version = (RelativeLayout) findViewById(R.id.settings_version);
		//关于我们
		settings_about = (RelativeLayout) findViewById(R.id.settings_about);
		//版本信息
		tv_version = (TextView) findViewById(R.id.tv_version);
		//未同步数量
		tv_notsend = (TextView) findViewById(R.id.tv_notsend);

		//设置版本号
		tv_version.setText("版本" + ServiceUtil.getCurVersionName(this));

		settings_userinfo.setOnClickListener(this);
		settings_sendlist.setOnClickListener(this);
		settings_remindsets.setOnClickListener(this);
		settings_clearfile.setOnClickListener(this);
		settings_version.setOnClickListener(this);
		settings_about.setOnClickListener(this);

		iv_user_head = (ImageView) findViewById(R.id.iv_user_head);
		tv_user_name = (TextView) findViewById(R.id.tv_user_name);
		tv_user_name.setOnClickListener(this);

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);

		ll_userManager = (LinearLayout) findViewById(R.id.ll_userManager);
		ll_userManager.setOnClickListener(this);

		//文档列表未同步的数量
		DBContextApplication db = DBContextApplication.getDBcApplication();
		int notSendCount = db.getNotSendCount(userid);
		// With zero unsynced entries the label keeps its layout text; e.g. 3 pending entries show
		// "3条未同步".
		if(notSendCount > 0){
			tv_notsend.setText(notSendCount + "条未同步");
		}

		//自动同步状态判断
		String g_code = this.getPrivateXml("G_state", "g_code", "1");
		// The default "1" means auto-sync is shown as on when nothing has been saved yet.
		if("1".equals(g_code)){
			settings_switch.setChecked(true);
		}else{
			settings_switch.setChecked(false);
		}

		//页面缓冲动画
		sets_root = (LinearLayout) findViewById(R.id.sets_root);
		sets_root.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_in2));
		tv_user_name.setText(this.getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"niCheng",""));

		// For uid 42 the URL ends in "upload/42/header/header48x48.jpg" under headUrl; the saved
		// refreshCount is passed along with it.
		FileUtils.loadHeadImg(this, ParameterUtil.userHeadImg, iv_user_head, ParameterUtil.headUrl + "upload/" + userid + "/header/header48x48.jpg",
				this.getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"refreshCount", ""), 0, userid);
	}

	/*********************************************初始化组件*****************************************************/

	/********************************************切换用户刷新用户信息***********************************************/

	private void initDate() {

		// Called after switching accounts, so the uid, nickname and avatar are reloaded from the
		// now-current account's preferences.
		userid = this.getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		tv_user_name.setText(this.getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"niCheng",""));
		FileUtils.loadHeadImg(this, ParameterUtil.userHeadImg, iv_user_head, ParameterUtil.headUrl + "upload/" + userid + "/header/header48x48.jpg",
				this.getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"refreshCount", ""), 0, userid);
	}

	/********************************************切换用户刷新用户信息***********************************************/

	/*********************************************点击事件***********************************************/

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// The on-screen back control and the hardware back key (bk) both return RESULT_OK with
		// isLogin to KindergartenActivity.
		case R.id.ll_back:
			Intent intent = new Intent(this, KindergartenActivity.class);
			intent.putExtra("isLogin", isLogin);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.settings_userinfo: //点击用户信息
			Intent i_userinfo = new Intent(SettingsActivity.this, SetsUserInfoActivity.class);
			startActivity(i_userinfo);
			break;
		// Tapping the nickname or the avatar row opens the same account screen for a result; a
		// switched account is picked up in onActivityResult.
		case R.id.tv_user_name://点击昵称，切换用户
			Intent intent_account = new Intent(this, AccountManagementActivity.class);
			startActivityForResult(intent_account, AM_CODE);
			break;
		case R.id.ll_userManager://点击头像，切换用户
			Intent intent_account3 = new Intent(this, AccountManagementActivity.class);
			startActivityForResult(intent_account3, AM_CODE);
			break;
		case R.id.settings_sendlist: //点击离线发送列表
			Intent i_sendlist = new Intent(SettingsActivity.this, QueueActivity.class);
			startActivity(i_sendlist);
			break;
			//提醒设置
		case R.id.settings_remindsets:
			Intent i_remindsets = new Intent(SettingsActivity.this, PushManagerActivity.class);
			startActivity(i_remindsets);
			break;
		case R.id.settings_clearfile://点击清除本地缓存
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle("提示");
			builder.setMessage("确定清除本地缓存数据?");
			builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {


					// A new progress dialog is made on each confirm and is dismissed in
					// DeleteFileAsyncTask.onPostExecute.
					pdDialog = new ProgressDialog(SettingsActivity.this);
					pdDialog.setTitle("提示");
					pdDialog.setMessage("请稍后，正在删除中...");
					pdDialog.setCancelable(true);
					pdDialog.show();
					DeleteFileAsyncTask deleteFileAsyncTask = new DeleteFileAsyncTask();
					deleteFileAsyncTask.execute();
				}
			});
			builder.setNegativeButton("取消", null);
			builder.create().show();

			break;
		case R.id.settings_version: // 检测版本更新

			// The waiting dialog opened here is closed by disDialog in both getAppInfo callbacks.
			createDialog("请稍后...");
			getAppInfo();
			break;
		case R.id.settings_about: // 点击关于我们
			Intent i_about = new Intent(SettingsActivity.this, SetsAboutWeActivity.class);
			startActivity(i_about);
			break;
		}
	}

	/**
	 * Deletes the cached image folders and the update-APK folder off the UI thread, then clears
	 * the cached first-page data of the current class.
	 */
	class DeleteFileAsyncTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			FileUtils.del(ParameterUtil.userHeadImg);
			FileUtils.del(ParameterUtil.userCircleImg);
			FileUtils.del(ParameterUtil.listImg);
			FileUtils.del(ParameterUtil.saveImgPath);
			FileUtils.del(ParameterUtil.dataImgPath);
			FileUtils.del(ParameterUtil.loadSharePicPath);
			FileUtils.del(ParameterUtil.loadShareDetailPicPath);
			// The same folder DownAsyncTask writes the update APK into, so clearing the cache also
			// removes any downloaded package.
			FileUtils.del("/sdcard/Kindergarten/updatedemo/");
			FileUtils.del(ParameterUtil.saveImgTempPathSmall);
			FileUtils.del(ParameterUtil.detailImgPath);

			// The key is the class id plus "data"; for classesId "12" it is "12data", which is
			// blanked in both page-one preference files.
			String key = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId", "") + "data";
			SettingsActivity.this.setPrivateXml("schoolPageOneData", key, "");
			SettingsActivity.this.setPrivateXml("classesPageOneData", key, "");

			// Asks the media scanner to rescan external storage so the deleted images no longer
			// show in galleries.
			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" +  Environment.getExternalStorageDirectory())));
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);

			sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(new File(Environment
					.getExternalStorageDirectory()+"/Kindergarten/data"))));
			// Runs on the UI thread after the deletions, so the dialog closes and the toast
			// appears only when all folders have been processed.
			pdDialog.dismiss();
			Toast.makeText(SettingsActivity.this, "删除成功...", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Sends {"type":"0"} to the web service method "detectionVersion" and compares the "servieV"
	 * field with the installed versionName. Any exception leaves the result null.
	 */
	class LoadVersionTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {

			String result = null;
			try{
				List<String> paramList = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("type", "0");
				paramList.add(jsonObject.toString());

				String strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl, ParameterUtil.webWs_userInfo,
						"detectionVersion", paramList, SettingsActivity.this);
				result = JsonFormater.divisionStr(strResult);
			}catch(Exception e){

			}finally{

				SystemOut.println("result :"+ result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);


			// The waiting dialog is dismissed before the early return, so a null or "{}" result
			// ends the check without any message.
			dialog.dismiss();

			if("{}".equals(result) || result == null)return;
			try{
				JSONObject jsonObject = new JSONObject(result);
				if(jsonObject.getInt("state") == StatusCode.SUCCEED){
					PackageManager pm = getPackageManager();
					PackageInfo pinfo =pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
					String versionCode = pinfo.versionName;
					// Any difference between the strings counts as an update, not only a higher
					// version; e.g. installed "1.2" against "1.3" prompts, while "1.2" against
					// "1.2" shows the no-update toast.
					if(!versionCode.equals(jsonObject.getString("servieV"))){
						AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
						builder.setTitle("提示");
						builder.setMessage("有新版本，是否更新...");
						builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog, int which) {
								View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.dialog_progress, null);
								final Dialog dialogDown = new Dialog(SettingsActivity.this, R.style.dialog_none_login);
								// The task starts before the dialog is shown, and its constructor
								// looks up the progress bar inside the inflated view.
								final DownAsyncTask downAsyncTask = new DownAsyncTask(dialogDown, view);
								downAsyncTask.execute();
								Window win = dialogDown.getWindow();
								LayoutParams params = win.getAttributes();
								params.height = LayoutParams.WRAP_CONTENT;
								params.width = LayoutParams.WRAP_CONTENT;
								win.setGravity(Gravity.CENTER);
								params.alpha = 0.8f;
								win.setAttributes(params);
								dialogDown.setCanceledOnTouchOutside(false);
								dialogDown.setContentView(view);
								dialogDown.show();

								view.findViewById(R.id.none_canel).setOnClickListener(new View.OnClickListener() {

									@Override
									public void onClick(View v) {
										// The flag is set before cancel so the read loop stops at
										// its next check even if the blocking read is not
										// interrupted.
										interceptFlag = true;
										dialogDown.dismiss();
										downAsyncTask.cancel(true);
									}
								});
							}
						});
						builder.setNegativeButton("取消", null);
						builder.create().show();
					}else{
						Toast.makeText(SettingsActivity.this, "版本暂无更新...", Toast.LENGTH_SHORT).show();
					}
				}
			}catch(Exception e){
				e.printStackTrace();
			}

		}

	}

	/**
	 * Streams download_url into the fixed APK path and publishes percent progress. It returns 0
	 * only when the whole stream was written and not cancelled.
	 */
	class DownAsyncTask extends AsyncTask<Void, Integer, Integer> {

		private Dialog dialogDown;
		private MyProgressBar progressBar;

		private DownAsyncTask(Dialog dialogDown, View view) {
			// Resets the shared flag so a cancel from an earlier download does not stop this one
			// at once.
			interceptFlag = false;
			this.dialogDown = dialogDown;
			progressBar = (MyProgressBar) view.findViewById(R.id.progress);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			try {

				// An empty URL, e.g. when getAppInfo has not yet set it, ends with 1 and installs
				// nothing.
				if(TextUtils.isEmpty(download_url)){
					return 1;
				}
				URL url = new URL(download_url);
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.connect();
				// The total byte count from the response header is the divisor for the percentage.
				int length = conn.getContentLength();
				InputStream is = conn.getInputStream();
				File file = new File("/sdcard/Kindergarten/updatedemo/");
				if (!file.exists()) {
					file.mkdirs();
				}
				// Fixed path shared with installApk and with the cache-clearing task.
				String apkFile = "/sdcard/Kindergarten/updatedemo/Kindergarten.apk";
				File ApkFile = new File(apkFile);
				FileOutputStream fos = new FileOutputStream(ApkFile);
				int count = 0;
				byte buf[] = new byte[1024];

				// Example: with length 2048, the first 1024-byte read makes count 1024 and
				// progress (1024/2048)*100 = 50; the second makes it 100.
				do {
					int numread = is.read(buf);
					count += numread;
					int progress = (int) (((float) count / length) * 100);
					// InputStream.read returns -1 at end of stream, so the loop ends here without
					// writing.
					if (numread <= 0) {
						break;
					}
					fos.write(buf, 0, numread);
					// 更新进度
					publishProgress(progress);
				} while (!interceptFlag);// 点击取消就停止下载.

				fos.close();
				is.close();
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return 1;
			} catch (IOException e) {
				e.printStackTrace();
				return 1;
			}
			// Returning 1 tells onPostExecute to skip installation, as after a failed download.
			return interceptFlag ? 1 : 0;
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// Runs on the UI thread with the percentage from publishProgress.
			progressBar.setProgress(values[0]);
		}

		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialogDown.dismiss();
			// After cancel(true), AsyncTask calls onCancelled instead of this method, so this
			// check covers failed or empty-URL downloads.
			if (result == 1)return;
			installApk();
		}

	}

	/**
	 * 修改开关
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Saves the switch as "1" or "0" under "g_code", the same key init reads to restore it.
		SharedPreferences sp = getSharedPreferences("G_state", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		if(isChecked){
			editor.putString("g_code", "1");
		}else{
			editor.putString("g_code", "0");
		}
		// commit writes synchronously, so the value is stored before the method returns.
		editor.commit();
	}

	/**
	 * Hands the downloaded APK to the system installer only after the signature check, and returns
	 * quietly if the file is absent.
	 */
	private void installApk() {
		File apkfile = new File("/sdcard/Kindergarten/updatedemo/Kindergarten.apk");
		if (!apkfile.exists()) {
			return;
		}
		// A package that fails the check is deleted so a later install attempt cannot pick it up.
		if (!isSignedAsThisApp(apkfile)) {
			apkfile.delete();
			Toast.makeText(SettingsActivity.this, "安装包校验失败...", Toast.LENGTH_SHORT).show();
			return;
		}
		Intent i = new Intent(Intent.ACTION_VIEW);
		i.setDataAndType(Uri.parse("file://" + apkfile.toString()), "application/vnd.android.package-archive");
		startActivity(i);
	}

	/**
	 * True only when the archive has the same package name as this app and exactly the same set of
	 * signatures. Any parse failure or exception gives false.
	 */
	private boolean isSignedAsThisApp(File apkfile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			// getPackageArchiveInfo returns null for a file it cannot parse, and a missing or
			// empty signature array cannot be compared.
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| !getPackageName().equals(archive.packageName)) {
				return false;
			}
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (installed.signatures == null || installed.signatures.length == 0) {
				return false;
			}
			// The comparison uses sets, so order does not matter: archive {A,B} matches installed
			// {B,A}, but {A} does not match {A,B}.
			return new HashSet<android.content.pm.Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<android.content.pm.Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Closes the shared waiting dialog when the screen leaves the foreground, so it is not
		// left open over a pending version check.
		if(dialog != null){
			dialog.dismiss();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only a RESULT_OK from the account screen is handled; its "isLogin" extra replaces the
		// field.
		if (requestCode == AM_CODE && resultCode == RESULT_OK) {

			isLogin = data.getStringExtra("isLogin");

			// "1" means the account changed, so the header is reloaded; any other value leaves the
			// current display.
			if("1".equals(isLogin)){

				initDate();
			}
		}
	}

	/************************************************手机返回键************************************************/

	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		// The back key returns the same result as the on-screen back control before the default
		// handling runs.
		switch (kCode) {
		case KeyEvent.KEYCODE_BACK:
			bk();
			break;
		default:
			break;
		}
		return super.onKeyDown(kCode, kEvent);
	}

	/**
	 * Builds the same result intent as the ll_back click, carrying isLogin to
	 * KindergartenActivity.
	 */
	private void bk(){
		Intent i_back = new Intent();
		i_back.setClass(SettingsActivity.this, KindergartenActivity.class);
		i_back.putExtra("isLogin", isLogin);
		setResult(RESULT_OK, i_back);
		finish();
	}




	/************************************************手机返回键************************************************/

	/*********************************************点击事件***********************************************/


	private String download_url = "";
	/**
	 * The check used by the version entry: it GETs "getAppInfo" through ApiClient and reads
	 * statusCode, data.download_url and data.version_code from the JSON reply. It stores the URL
	 * for DownAsyncTask and offers the download if the version differs.
	 */
	private void getAppInfo() {

		RequestParams params = new RequestParams();
		params.put("os_type", 2);
		ApiClient.get("getAppInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.d(TAG, "update app:" + new String(arg2));
				// The waiting dialog opened in onClick closes on every successful response, before
				// parsing, so a parse exception cannot leave it open.
				disDialog();

				String result = new String(arg2);
				if (!TextUtils.isEmpty(result)) {

					try {
						JSONObject jsonObject = new JSONObject(result);
						final int statusCode = jsonObject.getInt("statusCode");
						// Any statusCode other than 200 ends the check without a message.
						if (statusCode == 200) {

							PackageManager pm = getPackageManager();
							PackageInfo pinfo =pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);

							JSONObject dataObject = jsonObject.getJSONObject("data");
							if (dataObject != null) {

								download_url = dataObject.getString("download_url");
								// org.json's getString returns the text "null" for a JSON null, so
								// that string is treated the same as a missing URL.
								if(TextUtils.isEmpty(download_url) || download_url.equals("null")){

									showToast(R.string.down_apk_url_wrong);
									return;
								}
								String versionCode = pinfo.versionName;
								// The installed versionName is compared as a string with
								// version_code, so any difference offers the update.
								if(!versionCode.equals(dataObject.getString("version_code"))){

									AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
									builder.setTitle("提示");
									builder.setMessage("有新版本，是否更新?");

									builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											View view = LayoutInflater.from(SettingsActivity.this).inflate(R.layout.dialog_progress, null);
											final Dialog dialogDown = new Dialog(SettingsActivity.this, R.style.dialog_none_login);
											// The constructor resets interceptFlag, so a cancel
											// from a previous download does not carry over.
											final DownAsyncTask downAsyncTask = new DownAsyncTask(dialogDown, view);
											downAsyncTask.execute();
											Window win = dialogDown.getWindow();
											LayoutParams params = win.getAttributes();
											params.height = LayoutParams.WRAP_CONTENT;
											params.width = LayoutParams.WRAP_CONTENT;
											win.setGravity(Gravity.CENTER);
											params.alpha = 0.8f;
											win.setAttributes(params);
											dialogDown.setCanceledOnTouchOutside(false);
											dialogDown.setContentView(view);
											dialogDown.show();

											view.findViewById(R.id.none_canel).setOnClickListener(new View.OnClickListener() {

												@Override
												public void onClick(View v) {
													// Setting the flag first lets the loop stop and
													// makes doInBackground return 1, so no partial file
													// is installed.
													interceptFlag = true;
													dialogDown.dismiss();
													downAsyncTask.cancel(true);
												}
											});
										}
									});

									builder.setNegativeButton("取消", null);
									builder.create().show();
								}else{
									Toast.makeText(SettingsActivity.this, "版本暂无更新...", Toast.LENGTH_SHORT).show();
								}
							}
						}

					} catch (Exception e) {

						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable arg3) {
				// On a network failure the waiting dialog is closed and a failure toast is shown,
				// and download_url keeps its previous value.
				disDialog();
				showToast(R.string.http_fail);
				Log.d(TAG, "update app:" + arg3.toString());

			}
		});
	}


}
