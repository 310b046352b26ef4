/*
 * Shows the user's friends in their class group and lets them message one friend or several at
 * once. onCreate reads uid, classesId and RoleType from private preferences, builds the list,
 * shows a cached copy stored under uid+"myfriend", then requests version1GetGroupUserById, which
 * caches and replaces the list. Each row map's checkedType drives the UI: "0" is normal mode,
 * where a tap opens MyFriendsSendMsgActivity for that friend; "1" is an unselected row in
 * group-send mode, and "2" a selected one. The confirm button joins the selected UserID and
 * NiCheng values into comma lists for the send screen.
 */
package com.lorberia.Kindergarten;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.adapter.MyFriendsAdatper;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.JsonToListMap;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的好友
 */
public class MyFriendsActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

	private MyFriendsAdatper adapter;
	private LinearLayout student_bottom;
	private TextView student_select, student_sure,student_sends;
	/**
	 * Shared with the adapter and changed in place, always followed by notifyDataSetChanged so the
	 * ListView redraws.
	 */
	private List<Map<String, String>> mListAll;
	private LinearLayout student_back, sets_root;
	private ListView student_lv;

	private static final String TAG = "MyFriendsActivity";
	private ProgressDialog pdDialog;
	private String uid;
	/**
	 * Comma-joined user ids and nicknames of the friends to message, rebuilt on each confirm click
	 * or row tap.
	 */
	private String opUid = "";
	private String niCheng = "";
	private String classesId;
	private int roleType;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.friends_activity);
		uid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		classesId = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId", "");
		// parseInt throws for a stored value that is not a number; a missing key yields 0.
		roleType = Integer.parseInt(getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "RoleType", "0")); 
		init();
		loadLocalData();

		version1GetGroupUserById();
	}

	private void init() {
		student_back = (LinearLayout) findViewById(R.id.student_back);
		student_back.setOnClickListener(this);

		student_bottom = (LinearLayout) findViewById(R.id.student_bottom);
		student_sends = (TextView) findViewById(R.id.student_sends);
		// Only roleType 0 sees the group-send button; INVISIBLE keeps its layout space.
		if(roleType !=0)
		{
			student_sends.setVisibility(View.INVISIBLE);
		}
		student_sends.setOnClickListener(this);
		student_select = (TextView) findViewById(R.id.student_select);
		student_select.setOnClickListener(this);
		student_sure = (TextView) findViewById(R.id.student_sure);
		student_sure.setOnClickListener(this);

		sets_root = (LinearLayout) findViewById(R.id.sets_root);
		sets_root.startAnimation(AnimationUtils.loadAnimation(this, R.anim.activity_in2));

		student_lv = (ListView) findViewById(R.id.student_lv);
		student_lv.setOnItemClickListener(this);
		mListAll = new ArrayList<Map<String, String>>();
		adapter = new MyFriendsAdatper(this, mListAll);
		student_lv.setAdapter(adapter);

	}

	/**加载本地数据
	 * 
	 */
	private void loadLocalData(){
		createDialog("加载好友列表...");
		// The "0" default has length 1, so the length test skips parsing when nothing is cached.
		String result = getPrivateXml("myfriendlist", uid+"myfriend", "0");
		if(result.length()>10) {
			try {
				JSONObject jobj = new JSONObject(result);
				System.out.println(jobj);
				mListAll.addAll(0,JsonToListMap.getListMapMyFriends(jobj, uid));
				adapter.notifyDataSetChanged();
				// The dialog is dismissed here only when the cache parses; otherwise it stays
				// until the network response calls disDialog.
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
	}
	
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.student_back:
			finish();
			break;
		case R.id.student_sends:
			// The button text is the mode flag: entering group-send sets every row to "1", leaving
			// it resets all rows to "0" and hides the bottom bar.
			if("群发消息".equals(student_sends.getText().toString())) 
			{
				student_sends.setText("取消群发");
				// Select-all text is reset so its toggle starts from the unselected state.
				student_select.setText("全选");
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "1");
				}
				adapter.notifyDataSetChanged();
				student_bottom.setVisibility(View.VISIBLE);
				student_bottom.startAnimation(AnimationUtils.loadAnimation(MyFriendsActivity.this, R.anim.activity_in2));
			}
			else
			{
				student_sends.setText("群发消息");
				student_bottom.setVisibility(View.GONE);
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "0");
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.student_sure:
			opUid = "";
			niCheng = "";
			// Only rows with checkedType "2" are collected; selected ids 12 and 34 build "12,34,",
			// which is trimmed below to "12,34".
			for (Map<String, String> map : mListAll) {
				if ("2".equals(map.get("checkedType"))) {
					opUid += map.get("UserID") + ",";
					niCheng += map.get("NiCheng") + ",";
				}
			}

			// An empty opUid means nothing was selected; niCheng gains one entry per id, so
			// trimming one comma from each is only done when at least one row matched.
			if (opUid.length() > 0) {
				opUid = opUid.substring(0, opUid.length() - 1);
				niCheng = niCheng.substring(0, niCheng.length() - 1);

				Intent intent = new Intent(MyFriendsActivity.this, MyFriendsSendMsgActivity.class);
				intent.putExtra("type", "0");
				intent.putExtra("opUid", opUid);
				intent.putExtra("niCheng", niCheng);
				startActivity(intent);

			}else {
				Toast.makeText(MyFriendsActivity.this, "请选择好友...", Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.student_select:
			// Select-all sets every row to "2"; cancelling puts them back to "1" while staying in
			// group-send mode.
			if ("全选".equals(student_select.getText())) {
				student_select.setText("取消全选");
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "2");
				}
				adapter.notifyDataSetChanged();
			}else {
				student_select.setText("全选");
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "1");
				}
				adapter.notifyDataSetChanged();
			}
			break;
		}

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The tapped row's checkedType decides the action: "0" opens a single-friend send, while
		// "1" and "2" toggle selection.
		Map<String, String> mMap = mListAll.get(position);
		if ("0".equals(mMap.get("checkedType"))) {// 单个发送
			opUid = mMap.get("UserID");
			niCheng = mMap.get("NiCheng");

			Intent intent = new Intent(MyFriendsActivity.this, MyFriendsSendMsgActivity.class);
			intent.putExtra("type", "0");
			intent.putExtra("opUid", opUid);
			intent.putExtra("niCheng", niCheng);
			startActivity(intent);
		} else {// 选中或取消
			if ("1".equals(mMap.get("checkedType"))) {// 选中
				mMap.put("checkedType", "2");
			} else {// 取消
				mMap.put("checkedType", "1");
			}
			adapter.notifyDataSetChanged();
		}
	}

	
	
	/**
	 * 获取好友列表
	 */
	private void version1GetGroupUserById() {
		RequestParams params = new RequestParams();
		params.put("groupId", classesId);
		// Runs after the cached list is shown; a successful response replaces that list.
		ApiClient.get("version1GetGroupUserById", params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				disDialog();
				Log.e(TAG, "version1GetGroupUserById:" + new String(responseBody));
				strResult = new String(responseBody);
				String analyResult ="";
				if (!TextUtils.isEmpty(strResult)) {
					analyResult = JsonFormater.divisionStr(strResult);
					try {
						JSONObject jobj = new JSONObject(analyResult);
						if (jobj != null) {
							// Cached under the same name and key that loadLocalData reads, so the
							// next visit shows this list first.
							setPrivateXml("myfriendlist", uid+"myfriend", jobj.toString());
						}					
						List<Map<String, String>> result = JsonToListMap.getListMapMyFriends(jobj, uid);
						if (result != null) {
							// The cached rows are replaced, not merged; an empty result hides the
							// ListView.
							mListAll.clear();
							mListAll.addAll(0, result);
							adapter.notifyDataSetChanged();
							if(result.isEmpty()){
								student_lv.setVisibility(View.GONE);
							}
						} else {
							Toast.makeText(MyFriendsActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
						}
					} catch (JSONException e1) {
						e1.printStackTrace();
					}
				} 
				
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// On failure only the dialog is closed, and any cached rows stay shown.
				disDialog();
			}
		});
	}
	
	
	/**
	 * 获取联系人列表
	 */
	class StudentAsyncTask extends AsyncTask<Void, Void, List<Map<String, String>>> {

		/**
		 * Fetches the same group list through ServiceUtil off the UI thread, caches it the same
		 * way, and returns null on any exception.
		 */
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			String strResult = null;
			List<String> mListJson = new ArrayList<String>();
			List<Map<String, String>> mList;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("groupId", classesId);
				mListJson.add(jsonObject.toString());

				strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl, ParameterUtil.webWs_group, "version1GetGroupUserById", mListJson, MyFriendsActivity.this);
				String analyResult = JsonFormater.divisionStr(strResult);
				JSONObject jobj = new JSONObject(analyResult);
				if (jobj != null) {
					setPrivateXml("myfriendlist", uid+"myfriend", jobj.toString());
				}
				
				mList = JsonToListMap.getListMapMyFriends(jobj, uid);
				return mList;
			} catch (Exception e) {
			}finally {
				SystemOut.println("strResult " + strResult);// 打印http回复数据
			}
			return null;

		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			// A null result from any failure in doInBackground shows the failure toast; the dialog
			// is dismissed either way.
			if (result != null) {
				mListAll.clear();
				mListAll.addAll(0, result);
				adapter.notifyDataSetChanged();
				if(result.isEmpty()){
					student_lv.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(MyFriendsActivity.this, "数据获取失败...", Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}
	}
}
