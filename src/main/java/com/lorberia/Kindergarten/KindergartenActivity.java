/*
 * Runs the home screen shown after login. onCreate checks the stored login flag and either hands
 * off to the login screen or fills the header from the account preferences, then starts three
 * requests: app version, user info and school info. Their replies write shared fields
 * (refreshCount, mMap, schoolMap, download_url) that the click handlers and the update download
 * read later, so the notice and school taps do nothing until the matching reply has succeeded. An
 * offered update is downloaded by DownAsyncTask and installed only when the archive's package name
 * and signatures match the running app.
 */
package com.lorberia.Kindergarten;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.adapter.ViewPageAdapter;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.util.DateTimeHelper;
import com.lorberia.Kindergarten.util.FileUtils;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.MyProgressBar;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick switch serves every view that init registers with this listener.
 */
public class KindergartenActivity extends BaseActivity implements View.OnClickListener {
	private static final String TAG = "KindergartenActivity";
	
	private ViewPageAdapter mainAdapter;

	// 屏幕信息
	private DisplayMetrics dm;
	
	private ViewPager main_vPager;

	private LinearLayout home_notes;
	private LinearLayout home_news;
	private LinearLayout home_video;
	private LinearLayout home_school;
	private LinearLayout home_camera;
	private LinearLayout home_my;
	private RelativeLayout home_notice;
	private RelativeLayout rl_notice;
	private TextView tv_notice_content;
	private TextView tv_notice_date;
	
	private ImageView iv_head_img;
	
	private RelativeLayout main_rl_top;
	private TextView main_username;
	private TextView main_tv_state;
	
	private LinearLayout ll_CM;//班级管理
	
	private LinearLayout ll_FM;//好友管理
	
	private LinearLayout ll_settings;//设置
	
	private LinearLayout ll_school_detail;
	
	private TextView tv_school_name;
	
	private RelativeLayout rl_bg;
	
	private ImageView iv_school_logo;
	private TextView tv_school_desc;
	
	/**
	 * Empty until initDate reads it from the account preferences; the head image URL and both info
	 * requests are built from it, so initDate has to run before them.
	 */
	private String uid = "";
	private String niCheng = "";
	/**
	 * Passed to FileUtils.loadHeadImg with the head image URL; it is replaced from preferences in
	 * initDate and onResume and from the user-info reply.
	 */
	private String refreshCount = "0";
	
	private String classesId = "";
	private String classesName = "";
	private Dialog moreMenuDialog;

	/**
	 * Request codes that onActivityResult uses to tell the settings screen from the class
	 * management screen.
	 */
	private static final int AM_CODE = 1;
	private static final int CM_CODE = 2;
	/**
	 * True only during the five seconds after a first back press; the runnable clears it.
	 */
	private boolean isClose;
	
	private Handler handler;
	/**
	 * Notice id and title from the last user-info reply that carried a noticeID; null before that,
	 * which makes a tap on the notice bar do nothing.
	 */
	private Map<String, String> mMap = null;
	
	/**
	 * School id, name and description from the last successful school-info reply; null until then,
	 * so the school detail tap is ignored.
	 */
	private Map<String, String> schoolMap = null;
	
	/**
	 * Set by the getAppInfo reply and read by DownAsyncTask on its background thread.
	 */
	private String download_url = "";
	
	/**
	 * Volatile because the cancel button sets it on the UI thread while the download loop reads it
	 * on a worker thread.
	 */
	private volatile boolean interceptFlag;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		
		// init has to run before the login check, because initDate writes into the views that init
		// looks up.
		init();
		
		// A missing loginState counts as "0", which sends the user to the login screen; no
		// request runs then.
		if ("0".equals(getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
				"loginState", "0"))) {
			Intent intent = new Intent(KindergartenActivity.this,
					AccountLoginActivity.class);
			intent.putExtra("source", "0");
			startActivity(intent);
			finish();
			return;
		} else {
			initDate();
		}
		
		// The three requests run independently, so their replies can arrive in any order.
		getAppInfo();
		
		version1GetUserInfo();
		version1GetSchoolInfo();
	}

	private void init() {
		// Created in onCreate; it runs the runnable that ends the back-press window.
		handler = new Handler();
		
		home_notes = (LinearLayout) findViewById(R.id.home_notes);
		home_notes.setOnClickListener(this);

		// 班级动态
		home_news = (LinearLayout) findViewById(R.id.home_news);
		home_news.setOnClickListener(this);

		// 微课
		home_video = (LinearLayout) findViewById(R.id.home_video);
		home_video.setOnClickListener(this);

		// 学校风景
		home_school = (LinearLayout) findViewById(R.id.home_school);
		home_school.setOnClickListener(this);

		// 班级相机
		home_camera = (LinearLayout) findViewById(R.id.home_camera);
		home_camera.setOnClickListener(this);

		// 我的相册
		home_my = (LinearLayout) findViewById(R.id.home_my);
		home_my.setOnClickListener(this);
		
		//通知公告栏
		rl_notice = (RelativeLayout) findViewById(R.id.rl_notice);
		rl_notice.setOnClickListener(this);
		
		tv_notice_content = (TextView) findViewById(R.id.tv_notice_content);
		tv_notice_date = (TextView) findViewById(R.id.tv_notice_date);
		
		home_notice = (RelativeLayout) findViewById(R.id.home_notice);
		home_notice.setOnClickListener(this);

		main_username = (TextView) findViewById(R.id.main_username);

		// 天气和职位
		main_tv_state = (TextView) findViewById(R.id.main_tv_state);

		iv_head_img = (ImageView) findViewById(R.id.iv_head_img);
		iv_head_img.setOnClickListener(this);

		ll_CM = (LinearLayout) findViewById(R.id.ll_CM);
		ll_CM.setOnClickListener(this);
		
		ll_FM = (LinearLayout) findViewById(R.id.ll_FM);
		ll_FM.setOnClickListener(this);
		
		ll_settings = (LinearLayout) findViewById(R.id.ll_settings);
		ll_settings.setOnClickListener(this);
		
		ll_school_detail = (LinearLayout) findViewById(R.id.ll_school_detail);
		ll_school_detail.setOnClickListener(this);
		
		tv_school_name = (TextView) findViewById(R.id.tv_school_name);
		
		tv_school_desc = (TextView) findViewById(R.id.tv_school_desc);
		
		iv_school_logo = (ImageView) findViewById(R.id.iv_school_logo);
		
		// The asset font is applied only to the school name.
		String fontPath = "fonts/fz.TTF";
		// 通过AssetManager来获得
		Typeface tf = Typeface.createFromAsset(getAssets(), fontPath);
		tv_school_name.setTypeface(tf);
	}

	private void initDate() {
		uid = KindergartenActivity.this.getPrivateXml(
				ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		niCheng = KindergartenActivity.this.getPrivateXml(
				ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "niCheng", "");
		// A missing key yields "", which replaces the field's initial "0".
		refreshCount = KindergartenActivity.this.getPrivateXml(
				ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "refreshCount", "");
		
		classesId = KindergartenActivity.this.getPrivateXml(
				ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId", "");
		classesName = KindergartenActivity.this.getPrivateXml(
				ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesName", "");
		
		main_tv_state.setText(classesName);
		
		main_username.setText(niCheng);
		
		// The URL is built from the uid: for uid "42" it is headUrl +
		// "upload/42/header/header48x48.jpg".
		FileUtils.loadHeadImg(KindergartenActivity.this, ParameterUtil.userHeadImg,
				iv_head_img, ParameterUtil.headUrl + "upload/" + uid
						+ "/header/header48x48.jpg", refreshCount, 0, uid);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// 学校介绍
		case R.id.ll_school_detail:
			// Without a school-info reply there is nothing to pass along, so the tap is ignored.
			if (schoolMap != null)
			{
				Intent intent = new Intent(KindergartenActivity.this,
						SchoolActivity.class);
				intent.putExtra("schoolMap", (Serializable)schoolMap);
				startActivity(intent);
			}
			break;
		// 设置
		case R.id.ll_settings:
			Intent intent = new Intent(KindergartenActivity.this,
					SettingsActivity.class);
			// Opened for a result so that a returned isLogin of "1" can reload the account data.
			startActivityForResult(intent, AM_CODE);
			break;
		// 好友管理
		case R.id.ll_FM:
			intent = new Intent(KindergartenActivity.this,MyFriendsActivity.class);
			startActivity(intent);
			break;
		// 班级管理
		case R.id.ll_CM:
			intent = new Intent(KindergartenActivity.this,
					ClassesManagementActivity.class);
			// Same result handling as settings, except that the school info is fetched twice (see
			// onActivityResult).
			startActivityForResult(intent, CM_CODE);

			break;
		case R.id.home_notes:
			intent = new Intent(KindergartenActivity.this,
					PunchCardActivity.class);
			startActivity(intent);
			break;
		/**
		 * 班级动态
		 */
		case R.id.home_news:
			intent = new Intent(KindergartenActivity.this, TrendsActivity.class);
			startActivity(intent);
			break;
		/**
		 * 微课
		 */
		case R.id.home_video:
			intent = new Intent(KindergartenActivity.this, VideoActivity.class);
			startActivity(intent);
			break;
		/**
		 * 学校风景
		 */
		case R.id.home_school:
			intent = new Intent(KindergartenActivity.this,
					SchoolPhotoActivity.class);
			startActivity(intent);
			break;
		/**
		 * 班级相机
		 */
		case R.id.home_camera:
			intent = new Intent(KindergartenActivity.this,
					CreateChoiceActivity.class);
			startActivity(intent);
			break;
		/**
		 * 我的相册
		 */
		case R.id.home_my:
			intent = new Intent(KindergartenActivity.this,
					MyPhotoActivity.class);
			startActivity(intent);
			break;
		/**
		 * 公告栏
		 */
		case R.id.home_notice:
			intent = new Intent(KindergartenActivity.this, NotifyActivity.class);
			startActivity(intent);
			break;
		// 公告详情
		case R.id.rl_notice:
			// mMap is only built together with a noticeID, so this check only skips a reply whose
			// noticeID was empty.
			if (mMap != null && !"".equals(mMap.get("noticeID")))
			{
				intent = new Intent(KindergartenActivity.this, NotifyDetailActivity.class);
				intent.putExtra("mMap", (Serializable)mMap);
				startActivity(intent);
			}
			
			break;
		default:
			break;
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean finishFlag = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (!isClose) {
				isClose = true;

				Toast.makeText(KindergartenActivity.this, "再按一次返回键关闭程序",
						Toast.LENGTH_SHORT).show();

				handler.postDelayed(runnable, 5 * 1000); // 5秒内按下返回键，则退出程序
				return finishFlag;
			}
			handler.removeCallbacks(runnable);
			finish();
		}
		finishFlag = super.onKeyDown(keyCode, event);

		return finishFlag;
	}

	/**
	 * Ends the double-back window by clearing isClose.
	 */
	private Runnable runnable = new Runnable()
	{
		@Override
		public void run() {
			isClose = false;
		}
		
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == AM_CODE) {
			// Only RESULT_OK with isLogin "1" reloads; any other result leaves the screen as it
			// was.
			if (resultCode == RESULT_OK) {
				String isLogin = data.getStringExtra("isLogin");
				if ("1".equals(isLogin)) {
					initDate();

					version1GetSchoolInfo();
				}
			}
		} else if (requestCode == CM_CODE) {
			if (resultCode == RESULT_OK) {
				String isLogin = data.getStringExtra("isLogin");
				if ("1".equals(isLogin)) {
					initDate();

					// Both the web-service task and the ApiClient call write schoolMap and the
					// school views, so whichever reply arrives last decides what is shown.
					new schoolInfoAsyncTask().execute();
					
					version1GetSchoolInfo();
				}
			}
		}
	}
	
	/**
	 * 获取用户信息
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

				String strResult = ServiceUtil
						.getServiceXML(ParameterUtil.webServiceUrl,
								ParameterUtil.webWs_userInfo,
								"version1GetUserInfo", paramList,
								KindergartenActivity.this);

				result = JsonFormater.divisionStr(strResult);
			} catch (Exception e) {
			} finally {
				SystemOut.println("result " + result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					if (jsonObject.getInt("state") == StatusCode.SUCCEED) {
						// The counter is kept both in the field and in preferences, so initDate
						// and onResume reload the same value.
						refreshCount = jsonObject.getInt("refreshCount")+"";
						KindergartenActivity.this.setPrivateXml(
								ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
								"refreshCount", jsonObject.getString("refreshCount"));
						
						FileUtils.loadHeadImg(KindergartenActivity.this,
								ParameterUtil.userHeadImg, iv_head_img,
								ParameterUtil.headUrl + "upload/" + uid
										+ "/header/header48x48.jpg", refreshCount, 0, uid);
						
						//获取公告信息
						try
						{
							if (jsonObject.has("noticeID")) {
								String date = jsonObject.getString("PublicDate");
								
								tv_notice_content.setText(jsonObject.getString("Title"));
								if (date != null && !"".equals(date))
								{
									// Keeps the yyyy-MM-dd prefix. A PublicDate shorter than ten
									// characters throws here, and the inner catch then skips the
									// date label and the mMap update without any message.
									date = date.substring(0, 10);
									// Both dates are parsed as day starts, so the millisecond
									// difference divided by 86,400,000 counts whole days. A notice
									// published three days before today gives 259,200,000 ms, so
									// dayDif is 3 and the label reads "3天前".
									long dayDif = (DateTimeHelper.parseDate(DateTimeHelper.formatDateTimetoString(new Date(), "yyyy-MM-dd")).getTime() - DateTimeHelper.parseDate(date).getTime())/24/60/60/1000;
									if (dayDif == 0)
									{
										tv_notice_date.setText("今天");
									}else if (dayDif == 1){
										tv_notice_date.setText("昨天");
									}else {
										tv_notice_date.setText(dayDif+"天前");
									}
									
								}
								mMap = new HashMap<String, String>();
								mMap.put("noticeID", jsonObject.getString("noticeID"));
								mMap.put("Title", jsonObject.getString("Title"));
							}
						}catch (Exception e) {
							
						}
						
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}
	/**
	 * Handles the reply the same way UserInfoAsyncTask does, but fetches it with an ApiClient GET;
	 * a failure only shows the http_fail toast.
	 */
	private void version1GetUserInfo() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		ApiClient.get("version1GetUserInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.e(TAG, "version1GetUserInfo sucess:"+new String(arg2));
				String result = new String(arg2);
				if (result != null) {
					try {
						// An empty or non-JSON body throws JSONException, which is only printed.
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("state") == StatusCode.SUCCEED) {
							refreshCount = jsonObject.getInt("refreshCount")+"";
							KindergartenActivity.this.setPrivateXml(
									ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
									"refreshCount", jsonObject.getString("refreshCount"));
							
							FileUtils.loadHeadImg(KindergartenActivity.this,
									ParameterUtil.userHeadImg, iv_head_img,
									ParameterUtil.headUrl + "upload/" + uid
											+ "/header/header48x48.jpg", refreshCount, 0, uid);
							
							//获取公告信息
							try
							{
								// A reply without a noticeID leaves the notice bar and mMap
								// unchanged.
								if (jsonObject.has("noticeID")) {
									String date = jsonObject.getString("PublicDate");
									
									tv_notice_content.setText(jsonObject.getString("Title"));
									if (date != null && !"".equals(date))
									{
										date = date.substring(0, 10);
										// A difference of 0 shows today, 1 shows yesterday, and
										// any other count shows that number of days ago, as in
										// UserInfoAsyncTask.
										long dayDif = (DateTimeHelper.parseDate(DateTimeHelper.formatDateTimetoString(new Date(), "yyyy-MM-dd")).getTime() - DateTimeHelper.parseDate(date).getTime())/24/60/60/1000;
										if (dayDif == 0)
										{
											tv_notice_date.setText("今天");
										}else if (dayDif == 1){
											tv_notice_date.setText("昨天");
										}else {
											tv_notice_date.setText(dayDif+"天前");
										}
										
									}
									mMap = new HashMap<String, String>();
									mMap.put("noticeID", jsonObject.getString("noticeID"));
									mMap.put("Title", jsonObject.getString("Title"));
								}
							}catch (Exception e) {
								
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast(R.string.http_fail);
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		
		// 判断是否更新头像
		if ("1".equals(getPrivateXml("headloadtype", "imgtype", "0"))) {
			refreshCount = KindergartenActivity.this.getPrivateXml(
					ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "refreshCount", "");
			FileUtils.loadHeadImg(KindergartenActivity.this,
					ParameterUtil.userHeadImg, iv_head_img,
					ParameterUtil.headUrl + "upload/" + uid
							+ "/header/header48x48.jpg", refreshCount, 0, uid);
			setPrivateXml("headloadtype", "imgtype", "0");
			//获取学校头像
			version1GetSchoolInfo();
		}
	}
	
	/**
	 * 获取学校json
	 */
	class schoolInfoAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				List<String> paramList = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", uid);
				paramList.add(jsonObject.toString());

				String strResult = ServiceUtil
						.getServiceXML(ParameterUtil.webServiceUrl,
								ParameterUtil.webWs_userInfo,
								"version1GetSchoolInfo", paramList,
								KindergartenActivity.this);

				result = JsonFormater.divisionStr(strResult);
			} catch (Exception e) {
			} finally {
				SystemOut.println("result " + result);
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			try {
			if (result != null) {
				JSONObject jsonObject = new JSONObject(result);
				if (jsonObject.getInt("state") == StatusCode.SUCCEED) {
						String SchoolID = jsonObject.getString("SchoolID");
						String SchoolName = jsonObject.getString("SchoolName");
						
						// The SchoolID is stored in the account preferences, and schoolMap is
						// rebuilt for the school detail tap.
						KindergartenActivity.this.setPrivateXml(
								ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
								"SchoolID", SchoolID);
						
						schoolMap = new HashMap<String, String>();
						schoolMap.put("SchoolID", SchoolID);
						schoolMap.put("SchoolName", SchoolName);
						
						tv_school_name.setText(SchoolName);
						
						if (jsonObject.has("SchoolDesc"))
						{
							schoolMap.put("SchoolDesc", jsonObject.getString("SchoolDesc"));
							tv_school_desc.setText(jsonObject.getString("SchoolDesc"));
						}else {
							// Without a SchoolDesc the map gets the literal "SchoolSummary", and
							// tv_school_desc keeps its previous text.
							schoolMap.put("SchoolDesc", "SchoolSummary");
						}
						
						// The logo URL is built from the SchoolID: for "7" it is headUrl +
						// "upload/organization/7/header150x150.png", passed with a fixed "0" in
						// place of a refresh count.
						FileUtils
						.loadSchoolClassImg(
								KindergartenActivity.this,
								ParameterUtil.userHeadImg,
								iv_school_logo,
								ParameterUtil.headUrl
										+ "upload/organization/" + SchoolID
										+ "/header150x150.png", "0", 1, SchoolID);
				}
			}
			}catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	/**
	 * Mirrors schoolInfoAsyncTask over ApiClient; a failure only shows the http_fail toast.
	 */
	private void version1GetSchoolInfo() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		ApiClient.get("version1GetSchoolInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				String result = new String(arg2);
				Log.e(TAG, "version1GetSchoolInfo result:"+result);
				try {
					if (result != null) {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject.getInt("state") == StatusCode.SUCCEED) {
								String SchoolID = jsonObject.getString("SchoolID");
								String SchoolName = jsonObject.getString("SchoolName");
								
								KindergartenActivity.this.setPrivateXml(
										ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
										"SchoolID", SchoolID);
								
								schoolMap = new HashMap<String, String>();
								schoolMap.put("SchoolID", SchoolID);
								schoolMap.put("SchoolName", SchoolName);
								
								tv_school_name.setText(SchoolName);
								
								if (jsonObject.has("SchoolDesc"))
								{
									schoolMap.put("SchoolDesc", jsonObject.getString("SchoolDesc"));
									tv_school_desc.setText(jsonObject.getString("SchoolDesc"));
								}else {
									schoolMap.put("SchoolDesc", "SchoolSummary");
								}
								
								FileUtils
								.loadSchoolClassImg(
										KindergartenActivity.this,
										ParameterUtil.userHeadImg,
										iv_school_logo,
										ParameterUtil.headUrl
												+ "upload/organization/" + SchoolID
												+ "/header150x150.png", "0", 1, SchoolID);
						}
					}
					}catch (JSONException e) {
						e.printStackTrace();
					}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				showToast(R.string.http_fail);
			}
		});
	}
	
	/**
	 * 加载天气
	 */
	class LoadWeatherAsyncTask extends AsyncTask<Object, Void, String> {

		@Override
		protected String doInBackground(Object... params) {
			// params[0] must be a city code string; it is put into the URL without any change.
			String city_code = (String) params[0];

			HttpClient client = new DefaultHttpClient();
			StringBuilder builder = new StringBuilder();
			HttpGet get = new HttpGet("http://www.weather.com.cn/data/cityinfo/"
					+ city_code + ".html");
			try {
				HttpResponse response = client.execute(get);
				BufferedReader reader = new BufferedReader(
						new InputStreamReader(response.getEntity().getContent()));
				// Lines are joined without their line breaks, which is enough for a one-line JSON
				// body. Any exception makes the task return null, which onPostExecute ignores.
				for (String s = reader.readLine(); s != null; s = reader
						.readLine()) {
					builder.append(s);
				}
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
			SystemOut.println("Weather " + builder.toString());
			return builder.toString();
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if (result != null) {
				try {
					JSONObject jsobject = new JSONObject(result)
							.getJSONObject("weatherinfo");
					String temp1 = jsobject.getString("temp1");
					String temp2 = jsobject.getString("temp2");
					String weather = jsobject.getString("weather");
					// The weather text replaces the class name in main_tv_state. The two
					// temperatures and the weather are saved to the "Weather" preferences.
					main_tv_state.setText(weather);

					SharedPreferences sp = getSharedPreferences("Weather",
							Context.MODE_PRIVATE);
					SharedPreferences.Editor editor = sp.edit();
					editor.putString("temp1", temp1);
					editor.putString("temp2", temp2);
					editor.putString("weather", weather);
					editor.commit();

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * 获取APP信息
	 */
	private void getAppInfo()
	{
		RequestParams params = new RequestParams();
		// os_type is sent as 2 to choose the platform whose release the server reports.
		params.put("os_type", 2);
		ApiClient.get("getAppInfo", params, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int arg0, Header[] arg1, byte[] arg2) {
				Log.d(TAG, "update app:"+new String(arg2));
				// disDialog runs on both success and failure, before any parsing.
				disDialog();
				String result = new String(arg2);
				if (!TextUtils.isEmpty(result))
				{
					try {
						JSONObject jsonObject = new JSONObject(result);
						// The success test reads statusCode inside the body, not the HTTP status.
						if (jsonObject.getInt("statusCode") == 200)
						{
							PackageManager pm = getPackageManager();
						    PackageInfo pinfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_CONFIGURATIONS);
						    
						    JSONObject dataObject = jsonObject.getJSONObject("data");
						    if (dataObject != null)
						    {
						    	download_url = dataObject.getString("download_url");
						    	// A literal "null" string counts as a missing URL.
						    	if (TextUtils.isEmpty(download_url) || download_url.equals("null"))
						    	{
						    		showToast(R.string.down_apk_url_wrong);
						    	}else {
						    		String versionCode = pinfo.versionName;
							    	// The installed versionName is compared with version_code as
							    	// strings, so any difference, not only a newer version, offers
							    	// the update.
							    	if(!versionCode.equals(dataObject.getString("version_code"))){
							    		AlertDialog.Builder builder = new AlertDialog.Builder(KindergartenActivity.this);
							    		builder.setTitle("提示");
							    		builder.setMessage("有新版本，是否更新?");
										builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
											@Override
											public void onClick(DialogInterface dialog, int which) {
												// The download starts before the progress dialog is
												// shown; the task keeps the dialog and the inflated
												// view so it can update and dismiss them.
												View view = LayoutInflater.from(KindergartenActivity.this).inflate(R.layout.dialog_progress, null);
												final Dialog dialogDown = new Dialog(KindergartenActivity.this,R.style.dialog_none_login);
												final DownAsyncTask downAsyncTask = new DownAsyncTask(dialogDown,view);
												downAsyncTask.execute();
												
												// 设置弹出窗体的宽和高
												Window win = dialogDown.getWindow();
												WindowManager.LayoutParams params = win.getAttributes();
												params.height = WindowManager.LayoutParams.WRAP_CONTENT;
												params.width = WindowManager.LayoutParams.WRAP_CONTENT;
												win.setGravity(Gravity.CENTER);
												params.alpha = 0.8f;
												win.setAttributes(params);
												
												dialogDown.setCanceledOnTouchOutside(false);
												dialogDown.setContentView(view);
												dialogDown.show();
												view.findViewById(R.id.none_canel).setOnClickListener(new View.OnClickListener() {
													
													@Override
													public void onClick(View v) {
														// Setting interceptFlag stops the read loop after
														// its current chunk; cancel(true) also interrupts
														// the task.
														interceptFlag = true;
														dialogDown.dismiss();
														downAsyncTask.cancel(true);
													}
												});
											}
										});
										builder.setNegativeButton("取消", null);
										builder.create().show();
							    	}
						    	}
						    }
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2, Throwable arg3) {
				disDialog();
				Log.d(TAG, "update app:"+arg3.toString());
			}
		});
	}
	
	/**
	 * Does nothing if the file at the fixed download path is missing, and deletes the file without
	 * installing if its signature check fails.
	 */
	private void installApk() {
		File apkfile = new File("/sdcard/Kindergarten/updatedemo/Kindergarten.apk");
		if (!apkfile.exists()) {
			return;
		}
		if (!isSignedAsThisApp(apkfile)) {
			apkfile.delete();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.parse("file://" + apkfile.toString()),
				"application/vnd.android.package-archive");
		startActivity(intent);
	}

	/**
	 * Returns true only when the archive parses, declares this app's package name and has at least
	 * one signature, and its signature array equals the installed one element by element, in
	 * order. Any exception returns false.
	 */
	private boolean isSignedAsThisApp(File apkfile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archiveInfo = pm.getPackageArchiveInfo(apkfile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			if (archiveInfo == null || !getPackageName().equals(archiveInfo.packageName)) {
				return false;
			}
			PackageInfo installedInfo = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			Signature[] archiveSigs = archiveInfo.signatures;
			Signature[] installedSigs = installedInfo.signatures;
			return archiveSigs != null && archiveSigs.length > 0
					&& installedSigs != null && Arrays.equals(archiveSigs, installedSigs);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Runs the update download. The result is 1 for an empty URL, a failed download or a cancel,
	 * and 0 otherwise.
	 */
	class DownAsyncTask extends AsyncTask<Void, Integer, Integer>{
		
		/**
		 * Dismissed in onPostExecute whatever the result.
		 */
		private Dialog dialogDown;
		private MyProgressBar progressBar;
		
		/**
		 * The progress bar is looked up in the inflated dialog view, so that view must contain
		 * R.id.progress.
		 */
		private DownAsyncTask(Dialog dialogDown,View view){
			this.dialogDown = dialogDown;
			progressBar = (MyProgressBar) view.findViewById(R.id.progress);
		}
		// 返回 1 表示下载失败或已取消，0 表示下载完成
		@Override
		protected Integer doInBackground(Void... params) {
			try {
				if (TextUtils.isEmpty(download_url))
				{
					return 1;
				}else {
					URL url = new URL(download_url);
			        HttpURLConnection conn = (HttpURLConnection)url.openConnection();   
			        conn.connect();
			        // Progress is the bytes read over this length, as a percent: 512,000 of
			        // 1,024,000 bytes gives 50.
			        int length = conn.getContentLength();
			        InputStream is = conn.getInputStream();
			        // Creates the update directory first if needed; the APK path below sits in it.
			        File file = new File("/sdcard/Kindergarten/updatedemo/");
			        if (!file.exists()) {
						file.mkdirs();
					}
			        String apkFile = "/sdcard/Kindergarten/updatedemo/Kindergarten.apk";
			        File ApkFile = new File(apkFile);
			        FileOutputStream fos = new FileOutputStream(ApkFile);
			        int count = 0;
			        // The body is copied in 1,024-byte chunks. The loop ends when read returns
			        // zero or less or when interceptFlag is set.
			        byte buf[] = new byte[1024];
			        do{
			        	int numread = is.read(buf);
			        	count += numread;
			        	int progress = (int)(((float)count / length) * 100);
			        	// 更新进度
			        	if(numread <= 0){
			        		break;  
			        	}
			        	fos.write(buf,0,numread);
			        	publishProgress(progress);
			        }while(!interceptFlag);//点击取消就停止下载.
			        fos.close();
			        is.close();
				}
			} catch (MalformedURLException e) {
				e.printStackTrace();
				return 1;
			} catch(IOException e){
				e.printStackTrace();
				return 1;
			}
			// A cancelled download returns 1, so the partial file is not installed.
			if (interceptFlag) {
				return 1;
			}else {
				return 0; 
			}
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// values[0] is the percent computed in doInBackground.
			progressBar.setProgress(values[0]);
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			dialogDown.dismiss();
			// Only a result of 0, a finished download that was not cancelled, leads to installApk.
			if (result != 1) {
				installApk();
			}
		}
		
	}
}
