/*
 * Friend picker that returns selected classmates to the screen that opened it. onCreate reads the
 * current uid and classesId from preferences, then builds the list. It fills the list at once from
 * a JSON cache keyed by uid plus "myfriend", and then asks the server for the group's users. That
 * reply both replaces the list and refreshes the cache. Each row map carries a checkedType that
 * the click handlers flip, and the confirm button joins the checked rows' UserID and NiCheng into
 * comma-separated extras returned with RESULT_OK.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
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
import com.lorberia.Kindergarten.adapter.ChoiceMyFriendsAdatper;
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

public class ChoiceMyFriendsActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private LinearLayout student_back;
	private TextView student_sends;
	private LinearLayout sets_root;
	private ListView student_lv;
	private ChoiceMyFriendsAdatper adapter;
	private List<Map<String, String>> mListAll;
	private ProgressDialog pdDialog;
	private TextView student_sure;
	private String uid;
	private String classesId;
	/**
	 * Comma-joined selected user ids, rebuilt from scratch on every confirm click.
	 */
	private String opUid="";
	private String niCheng="";
	private static final String TAG="ChoiceMyFriendsActivity";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.choice_friends_activity);
		uid=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", "");
		classesId=getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId", "");
		// init must run before loadLocalData, because it creates mListAll and the adapter that the
		// cached data is added to.
		init();
		loadLocalData();
		version1GetGroupUserById();
	}

	private void init() {
		student_back = (LinearLayout) findViewById(R.id.student_back);
		student_back.setOnClickListener(this);
		student_sends = (TextView) findViewById(R.id.student_sends);
		student_sends.setOnClickListener(this);
		student_sure = (TextView) findViewById(R.id.student_sure);
		student_sure.setOnClickListener(this);
		sets_root = (LinearLayout) findViewById(R.id.sets_root);
		sets_root.startAnimation(AnimationUtils.loadAnimation(this,
				R.anim.activity_in2));
		student_lv = (ListView) findViewById(R.id.student_lv);
		student_lv.setOnItemClickListener(this);
		mListAll = new ArrayList<Map<String, String>>();
		adapter = new ChoiceMyFriendsAdatper(this, mListAll);
		student_lv.setAdapter(adapter);
	}
	/**
	 * @param 加载本地数据 @return
	 */
	private void loadLocalData(){
		// The loading dialog is closed here only when the cached JSON parses; otherwise it stays
		// up until the network callback calls disDialog.
		createDialog("加载好友列表...");
		String result = getPrivateXml("myfriendlist",uid + "myfriend", "0");
		// The default "0" and any other very short text are treated as no cache; only strings
		// longer than 10 characters are parsed.
		if (result.length() > 10) {
			try {
				JSONObject jobj = new JSONObject(result);
				System.out.println(jobj);
				List<Map<String, String>> result1 = JsonToListMap
						.getListMapChoiceMyFriends(jobj,uid);
				// Rows are added without clearing, since mListAll is still empty at this point in
				// onCreate.
				mListAll.addAll(0, result1);
				adapter.notifyDataSetChanged();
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
			// The button label doubles as its state: "全选" marks every row "2" (checked) and
			// relabels it "全不选", and the other label marks every row "1" (unchecked).
			if ("全选".equals(student_sends.getText())) {
				student_sends.setText("全不选");
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "2");
				}
				adapter.notifyDataSetChanged();
			} else {
				student_sends.setText("全选");
				for (Map<String, String> map : mListAll) {
					map.put("checkedType", "1");
				}
				adapter.notifyDataSetChanged();
			}
			break;
		case R.id.student_sure:// 确定
			opUid="";
			niCheng="";
			// Only rows with checkedType "2" are collected, and each value is followed by a comma.
			// For example, users 5 and 9 give "5,9," before the trim below yields "5,9".
			for (Map<String, String> map : mListAll) {
				if ("2".equals(map.get("checkedType"))) {
					opUid=opUid+map.get("UserID")+",";
					niCheng=niCheng+map.get("NiCheng")+",";
				}
			}
			if(opUid.length()>0){
				opUid=opUid.substring(0, opUid.length()-1);
				niCheng=niCheng.substring(0, niCheng.length()-1);
				// The intent is only a result carrier; the opener reads opUid and niCheng from it
				// in onActivityResult.
				Intent intent= new Intent(this,CreateOneActivity.class);
				intent.putExtra("opUid", opUid);
				intent.putExtra("niCheng", niCheng);
				setResult(Activity.RESULT_OK,intent);
				finish();
			}else{
				Toast.makeText(this, "请选择好友...", Toast.LENGTH_SHORT).show();
			}
			
			break;
		default:
			break;
		}
	}
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Map<String, String> mMap = mListAll.get(position);
		// Rows of type "0" do not toggle; a click just records that single user into opUid and
		// niCheng without finishing. Types "1" and "2" swap with each other.
		if ("0".equals(mMap.get("checkedType"))) {
			opUid=mMap.get("UserID");
			niCheng=mMap.get("NiCheng");
		} else if ("1".equals(mMap.get("checkedType"))) {
			mMap.put("checkedType", "2");
			adapter.notifyDataSetChanged();
		} else {
			mMap.put("checkedType", "1");
			adapter.notifyDataSetChanged();
		}
	}
	class StudentAsyncTask extends
			AsyncTask<Void, Void, List<Map<String, String>>> {
		@Override
		protected List<Map<String, String>> doInBackground(Void... params) {
			String strResult = null;
			List<String> mListJson = new ArrayList<String>();
			List<Map<String, String>> mList;
			try {
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("groupId",classesId);
				mListJson.add(jsonObject.toString());
				strResult = ServiceUtil.getServiceXML(
						ParameterUtil.webServiceUrl, ParameterUtil.webWs_group,
						"version1GetGroupUserById", mListJson,
						ChoiceMyFriendsActivity.this);
				String analyResult = JsonFormater.divisionStr(strResult);
				JSONObject jobj = new JSONObject(analyResult);
				if (null != jobj) {
					setPrivateXml("myfriendlist",uid + "myfriend", jobj.toString());
				}
				mList = JsonToListMap
						.getListMapChoiceMyFriends(jobj,uid);
			} catch (Exception e) {
				mList = null;
			} finally {
				SystemOut.println("strResult " + strResult);
			}
			return mList;
		}

		@Override
		protected void onPostExecute(List<Map<String, String>> result) {
			super.onPostExecute(result);
			if (result != null) {
				mListAll.clear();
				mListAll.addAll(0, result);
				adapter.notifyDataSetChanged();
				if (result.isEmpty()) {
					student_lv.setVisibility(View.GONE);
				}
			} else {
				Toast.makeText(ChoiceMyFriendsActivity.this, "数据获取失败...",
						Toast.LENGTH_SHORT).show();
			}
			dialog.dismiss();
		}
	}
	/**
	 * The reply goes through JsonFormater.divisionStr before parsing. The parsed object is cached
	 * first, then converted to rows that replace the whole list. An empty body only closes the
	 * dialog, and a JSON parse error is printed without a toast.
	 */
	private void version1GetGroupUserById() {
		RequestParams params = new RequestParams();
		params.put("groupId", classesId);
		ApiClient.get("version1GetGroupUserById", params, new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						disDialog();
						Log.e(TAG,"version1GetGroupUserById:"+new String(responseBody));
						if (!TextUtils.isEmpty(new String(responseBody))) {
							strResult = new String(responseBody);
							String analyResult = JsonFormater
									.divisionStr(strResult);
							List<Map<String, String>> result;
							try {
								JSONObject jobj = new JSONObject(analyResult);
								if (null != jobj) {
									setPrivateXml(
											"myfriendlist",
											uid
													+ "myfriend", jobj.toString());
								}
								result = JsonToListMap
										.getListMapChoiceMyFriends(jobj,uid);
								if (result != null) {
									mListAll.clear();
									mListAll.addAll(0, result);
									adapter.notifyDataSetChanged();
									// An empty result hides the ListView instead of showing an
									// empty list.
									if (result.isEmpty()) {
										student_lv.setVisibility(View.GONE);
									}
								} else {
									Toast.makeText(ChoiceMyFriendsActivity.this,
											"数据获取失败...", Toast.LENGTH_SHORT)
											.show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}

						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						disDialog();
						Toast.makeText(ChoiceMyFriendsActivity.this, "数据获取失败...",
								Toast.LENGTH_SHORT).show();
					}
				});
	}
}
