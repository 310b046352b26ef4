/*
 * Loads the current account's cameras and shows them as a two-column grid of tiles, opening the
 * live-view screen when a real camera tile is tapped. onCreate reads the account fields from
 * private XML, builds the views and then calls getCameraList, whose reply sets access_platform and
 * fills listMaps. onItemClick later uses access_platform to decide how the tapped camera is handed
 * to RealPlayActivity. listMaps is shared by the loaders, the adapter and onItemClick; it is
 * filled in place and then padded with placeholder tiles. getVideoAsyncTask is a second loader
 * that queries another server and fills the same list the same way.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.adapter.VideoGridAdapter;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.util.MyGridView;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.UploadUtil;
import com.videogo.openapi.EzvizAPI;
import com.videogo.openapi.bean.resp.CameraInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{
	private static final  String TAG = "VideoActivity";
	
	private MyGridView gridview;

	private VideoGridAdapter adapter = null;
	/**
	 * Backing rows for the grid, each map holding "vID" and "vName"; the adapter built in init
	 * holds this same list object, so loaders clear it and refill it rather than replacing it.
	 */
	private List<Map<String, String>> listMaps = new ArrayList<Map<String, String>>();

	private LinearLayout ll_back;
	private LinearLayout ll_refresh;
	private LinearLayout ll_pb;

	private DisplayMetrics dm;
	/**
	 * Used by getVideoAsyncTask: the first address and port form its query URL, while the second
	 * pair and the credentials below are overwritten from that query's reply.
	 */
	private String  servAddr1 = "http://203.0.113.1";
	private String port1 = ":8006";
	private String servAddr2 = "http://203.0.113.1";
	private String port2 = ":8008";
	private String  userName="demo_user";
	private String password="PASSWORD_PLACEHOLDER";
	/**
	 * Read from private XML in onCreate; like uid it stays empty when nothing was saved.
	 */
	private String schoolId = "";
	/** Message: starting the playback thread failed */
	protected static final int START_THREAD_FAIL = 1;
	private String uid = "";
	/**
	 * Set from each camera list reply; values 1 and 2 choose how onItemClick opens a camera, and
	 * while it is still 0 taps do nothing.
	 */
	private int access_platform;
	
	
	@SuppressWarnings("deprecation")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoactivity);

		// The metrics must be filled before init, because the adapter's tile sizes are derived
		// from them.
		dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		userName=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "account", "");
		password=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "pwd", "");
		schoolId=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "SchoolID", "");
		uid=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		// init must run before getCameraList, since the reply callbacks use gridview, ll_refresh
		// and ll_pb.
		init();
		
		getCameraList();
	}
	
	/**
	 * Starts the getVideoAsyncTask load, clearing the list first because that task only appends.
	 */
	private void video(){
		listMaps.clear();
		ll_refresh.setVisibility(View.GONE);
		ll_pb.setVisibility(View.VISIBLE);
		new getVideoAsyncTask().execute();
	}

	private void init() {

		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		
		ll_refresh = (LinearLayout) findViewById(R.id.ll_refresh);
		ll_refresh.setOnClickListener(this);
		ll_pb = (LinearLayout) findViewById(R.id.ll_pb);

		// Each tile gets a fifth of the screen height and half its width, matching the two columns
		// set below; on a 1920x1080 screen that is 384 and 540.
		adapter = new VideoGridAdapter(this, listMaps,
				dm.heightPixels / 5, dm.widthPixels / 2);
		gridview = (MyGridView) findViewById(R.id.gridview);
		gridview.setGravity(Gravity.CENTER);
		gridview.setNumColumns(2);
		gridview.setOnItemClickListener(this);

	}

	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		case R.id.ll_refresh:
			// getCameraList appends, so the list is cleared first; the refresh button stays hidden
			// until the reply or failure restores it, which blocks a second overlapping request.
			listMaps.clear();
			ll_refresh.setVisibility(View.GONE);
			ll_pb.setVisibility(View.VISIBLE);
			getCameraList();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, 
			int position, long id) {

		// The position indexes listMaps directly because the adapter was built over that list.
		Map<String, String> map = listMaps.get(position);

		// Platform 2: the stored "vID" is passed as an RTSP URL extra.
		if(access_platform == 2){
			// Placeholder tiles carry EMPTY_VIDEO_ID and open nothing.
			if(!map.get("vID").equals(EMPTY_VIDEO_ID)){
				Intent intent = new Intent(this, com.lorberia.Kindergarten.yinshi.RealPlayActivity.class);
				intent.putExtra("com.videogo.EXTRA_RTSP_URL", map.get("vID"));
				intent.putExtra("video_name", map.get("vName"));
				startActivity(intent);
			}
		}else if(access_platform == 1){
			if(!map.get("vID").equals(EMPTY_VIDEO_ID)){
				Intent intent = new Intent(this, com.lorberia.Kindergarten.yinshi.RealPlayActivity.class);
				CameraInfo cameraInfo = new CameraInfo();
				cameraInfo.setCameraId(map.get("vID"));
				cameraInfo.setCameraName(map.get("vName"));
				cameraInfo.setStatus(1);
				intent.putExtra("com.videogo.EXTRA_CAMERA_INFO", cameraInfo);
				intent.putExtra("video_name", map.get("vName"));
				startActivity(intent);
			}
		}
	}

	/**
	 * Markers for padding tiles; the name is a single space so the tile label shows blank.
	 */
	private static final String EMPTY_VIDEO_ID = "empty_video_id";
	private static final String EMPTY_VIDEO_NAME = " ";
	/**
	 * Requests the camera list for uid and appends its entries to listMaps; both outcomes restore
	 * the refresh button and hide the progress bar.
	 */
	private void getCameraList(){
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		ApiClient.get("getCameraList", params, new AsyncHttpResponseHandler() {

			@SuppressWarnings("unused")
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				Log.e(TAG, "getCameraList:" + new String(responseBody));
				String result = new String(responseBody);

				if (!TextUtils.isEmpty(result)) {
					try {
						JSONObject jsonObject = new JSONObject(result);
						if (jsonObject != null) {
							// getInt throws JSONException when the field is missing, which skips
							// the whole list.
							access_platform = jsonObject.getInt("access_platform");
							
							if(access_platform == 1){
								// Only for platform 1 is an access token read and stored on the
								// SDK singleton, before any tile exists.
								EzvizAPI.getInstance().setAccessToken(jsonObject.getString("accessToken"));
							}

							JSONArray camlist = jsonObject.getJSONArray("cameraList");
							for (int i = 0; i < camlist.length(); i++) {
								JSONObject tjo = camlist.getJSONObject(i);
								Map<String, String> map = new HashMap<String, String>();
								map.put("vID", tjo.getString("cameraId"));
								map.put("vName", tjo.getString("cameraName"));
								listMaps.add(map);
							}
							// Pads short lists: an odd count gets 7 placeholders and an even count
							// gets 6, so 3 cameras give 10 tiles, 2 give 8 and 0 give 6, always
							// filling whole rows of two.
							if (listMaps.size() < 8) {
								if (listMaps.size() % 2 == 1) {
									for (int i = 0; i < 7; i++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("vID",EMPTY_VIDEO_ID);
										map.put("vName", EMPTY_VIDEO_NAME);
										listMaps.add(map);
									}
								} else {
									for (int i = 0; i < 6; i++) {
										Map<String, String> map = new HashMap<String, String>();
										map.put("vID",EMPTY_VIDEO_ID);
										map.put("vName", EMPTY_VIDEO_NAME);
										listMaps.add(map);
									}
								}
							} else {
								// From 8 entries up, only an odd count is topped up by one, so 9
								// becomes 10.
								if (listMaps.size() % 2 == 1) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("vID",EMPTY_VIDEO_ID);
									map.put("vName", EMPTY_VIDEO_NAME);
									listMaps.add(map);
								}
							}
							// The adapter is attached only after the list is complete and padded.
							gridview.setAdapter(adapter);
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				// Runs even when parsing threw, so a bad reply still brings the refresh button
				// back.
				ll_refresh.setVisibility(View.VISIBLE);
				ll_pb.setVisibility(View.GONE);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				// On failure the list stays as it was when the request was made, which after a
				// refresh is empty.
				Log.e(TAG, "getCameraList:" + error.toString());
				ll_refresh.setVisibility(View.VISIBLE);
				ll_pb.setVisibility(View.GONE);
			}
		});
	}

	class getVideoAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			// Runs off the main thread; the request value is the user name and school id joined by
			// a comma.
			return UploadUtil.get(servAddr1 + port1 + "/GetVideo?request="
					+ userName  + "," + schoolId);
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			
			try {
				if (result != null) {
					JSONObject jo;

					jo = new JSONObject(result);
					// Only QueryState 1 fills the list; any other value leaves it unchanged.
					if (jo.getInt("QueryState") == 1) {
						// "Data", "server" and "camlist" hold JSON as strings, so each is parsed
						// again.
						JSONObject Data = new JSONObject(jo.getString("Data"));
						JSONObject server = new JSONObject(Data
								.getString("server"));
						// These replace the field values that were set earlier with the values
						// from the reply.
						servAddr2 = "http://"+server.getString("ServerIP");
						port2 = ":"+server.getString("ServerPort");
						userName = server.getString("UserName");
						password = server.getString("Password");

						JSONArray camlist = new JSONArray(Data
								.getString("camlist"));
						for (int i = 0; i < camlist.length(); i++) {
							JSONObject tjo = camlist.getJSONObject(i);
							Map<String, String> map = new HashMap<String, String>();
							map.put("vID", tjo.getString("vID"));
							map.put("vName", tjo.getString("vName"));
							listMaps.add(map);
						}
						// Same padding rule as in getCameraList: an odd count under 8 gets 7
						// placeholders, an even count gets 6, and from 8 up an odd count gets one.
						if (listMaps.size() < 8) {
							if (listMaps.size() % 2 == 1) {
								for (int i = 0; i < 7; i++) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("vID", EMPTY_VIDEO_ID);
									map.put("vName", EMPTY_VIDEO_NAME);
									listMaps.add(map);
								}
							} else {
								for (int i = 0; i < 6; i++) {
									Map<String, String> map = new HashMap<String, String>();
									map.put("vID",EMPTY_VIDEO_ID);
									map.put("vName", EMPTY_VIDEO_NAME);
									listMaps.add(map);
								}
							}
						} else {
							if (listMaps.size() % 2 == 1) {
								Map<String, String> map = new HashMap<String, String>();
								map.put("vID", EMPTY_VIDEO_ID);
								map.put("vName", EMPTY_VIDEO_NAME);
								listMaps.add(map);
							}
						}
						gridview.setAdapter(adapter);

					}

					ll_refresh.setVisibility(View.VISIBLE);
					ll_pb.setVisibility(View.GONE);
				}
			} catch (Exception e) {

			}
		}
	}
}
