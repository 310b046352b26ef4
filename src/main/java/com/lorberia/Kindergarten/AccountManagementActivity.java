/*
 * Shows the accounts saved on the device as a swipeable list and lets the user remove one or
 * switch to it. The saved list is a JSON array string in private storage, rebuilt into RecentItem
 * rows by getRecentList. The adapter sends row actions to the handler, with the row index in arg1
 * and the action in what. Switching calls userLogin, which posts the credentials to the server,
 * saves the returned profile and class list as the current account, sets isLogin to "1" and
 * reloads the list. bk hands isLogin back to the caller as the activity result.
 */
package com.lorberia.Kindergarten;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.adapter.RecentAdapter;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.bean.RecentItem;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.service.ServiceUtils;
import com.lorberia.Kindergarten.util.AppUtils;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;
import com.lorberia.Kindergarten.widget.dulistview.SwipeXListView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountManagementActivity extends BaseActivity implements
		View.OnClickListener, SwipeXListView.IXListViewListener {

	private static final String TAG = AccountManagementActivity.class.getSimpleName();
	/**
	 * Request code for the login screen; onActivityResult reloads the list only for results that
	 * carry this code.
	 */
	private static final int LOGIN_CODE = 1;
	
	private LinearLayout am_back;
	private LinearLayout am_ll_root;
	private TextView tv_login;
	
	private ScrollView sv;
	
	private SwipeXListView mRecentListView;
	private LinkedList<RecentItem> mRecentDatas;
	private RecentAdapter mAdapter;

	/**
	 * Credentials of the row being switched to. The handler sets both before it calls userLogin,
	 * which reads them and later saves them as the current account.
	 */
	private String accountStr = "";
	private String pwdStr = "";
	/**
	 * "1" once a login from this screen succeeds, otherwise "0" or whatever the login screen
	 * returned; bk passes it back to the caller.
	 */
	private String isLogin="0";
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_login:
			Intent intent=new Intent(this, AccountLoginActivity.class);
			intent.putExtra("source", "1");// 当前源：1：账号管理
			startActivityForResult(intent, LOGIN_CODE);
			break;
			
		case R.id.am_back:
			bk();
			break;
			
		default:
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountmanagermentactivity);
		mRecentDatas = new LinkedList<RecentItem>();
		bindEvent();
	}

	/**
	 * Does nothing, because bindEvent turns off both pull gestures.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onLoadMore() {
	}

	/**
	 * Looks up the views, wires the clicks, plays the entry animation on the root layout and
	 * builds the adapter before the first load. The adapter receives the handler, so swipe actions
	 * come back through handleMessage.
	 */
	private void bindEvent() {
		am_back = (LinearLayout) findViewById(R.id.am_back);
		am_back.setOnClickListener(this);
		
		tv_login = (TextView) findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);

		am_ll_root = (LinearLayout) findViewById(R.id.am_ll_root);

		Animation localAnimation = AnimationUtils.loadAnimation(this,
				R.anim.activity_in2);
		am_ll_root.startAnimation(localAnimation);

		mRecentListView = (SwipeXListView) findViewById(R.id.recent_listview);
		mRecentListView.setPullLoadEnable(false);
		mRecentListView.setPullRefreshEnable(false);
		mRecentListView.setXListViewListener(this);

		mAdapter = new RecentAdapter(this, R.layout.package_row,
				mRecentDatas, mRecentListView, mRecentListView.getRightViewWidth(), handler);
		// Must run after mAdapter is created, because getRecentList attaches the adapter to the
		// list view.
		getRecentList();
	}
	

	
	/**
	 * 获取已保存的账号列表
	 */
	public void getRecentList() {
		try {
			// Clearing first keeps rows from doubling, since this method runs again after each
			// delete and each login.
			mRecentDatas.clear();
			String accounts = getPrivateXml(ParameterUtil.ACCOUNT_MANAGEMENT_XML,
					"accounts", "");
			// With nothing stored, the list stays cleared and the adapter is neither attached nor
			// notified.
			if (!"".equals(accounts)) {
				JSONArray ja = new JSONArray(accounts);
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					// The current account's uid and refreshCount are read inside the loop, once
					// per saved entry.
					String loginUid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
											"uid", "0");
					String loginRefreshCount = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
											"refreshCount", "0");
					String refreshCount = jo.getString("refreshCount");
					// For the row whose uid matches the logged-in account, the current store's
					// refreshCount wins. For example, saved "3" and current "5" shows "5". The
					// saved JSON itself is not updated, and other rows keep their saved value.
					if(loginUid.equals(jo.getString("uid")) && !loginRefreshCount.equals(refreshCount)){
						refreshCount = loginRefreshCount;
					}
					
					// Each entry needs uid, account, pwd, niCheng and an integer curLogin. A
					// missing key throws, the empty catch swallows it, and the remaining entries
					// are skipped.
					RecentItem item = new RecentItem(jo.getString("uid"),
								jo.getString("account"), jo.getString("pwd"),
								refreshCount, jo.getString("niCheng"), jo.getInt("curLogin"));
					mRecentDatas.add(item);
				}
				// Setting the adapter on every call is what attaches it the first time stored data
				// exists.
				mRecentListView.setAdapter(mAdapter);
				mAdapter.notifyDataSetChanged();
			}
		} catch (Exception e) {
		}
	}

	/*
	 * 监听
	 */
	final Handler handler = new Handler() {
		// msg.arg1 indexes mRecentDatas and msg.what selects the action: 1 deletes the row, 2
		// switches to that account.
		public void handleMessage(Message msg) {
			RecentItem item = mRecentDatas.get(msg.arg1);
			switch (msg.what) {
			case 1:
				// 删除账号
				try {
					String accounts = getPrivateXml(ParameterUtil.ACCOUNT_MANAGEMENT_XML,
							"accounts", "");
					if (!"".equals(accounts)) {
						// Rebuilds the stored array without any entry whose uid matches the row,
						// saves it, then reloads. The current-account store is left untouched.
						JSONArray newJa = new JSONArray();
						JSONArray ja = new JSONArray(accounts);
						for (int i = 0; i < ja.length(); i++) {
							JSONObject jo = ja.getJSONObject(i);
							if(!jo.getString("uid").equals(item.getUserId())){
								newJa.put(jo);
							}
						}
						setPrivateXml(ParameterUtil.ACCOUNT_MANAGEMENT_XML, "accounts",
								newJa.toString());
						getRecentList();
					}
				} catch (Exception e) {
				}
				break;

			case 2:
				// 登录
				if(item.getCurLogin() == 0){
					accountStr = item.getAccount();
					pwdStr = item.getPwd();
					// The progress dialog opened here is dismissed in both response callbacks of
					// userLogin.
					createDialog("正在登录,请稍后...");
					userLogin();
				}
				break;

			}
			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result, such as backing out of the login screen, leaves the list and isLogin
		// unchanged.
		if (requestCode == LOGIN_CODE && resultCode == RESULT_OK) {
			isLogin = data.getStringExtra("isLogin");
			if("1".equals(isLogin)){
				getRecentList();
			}
		}
	}
	
	@Override
	public boolean onKeyDown(int kCode, KeyEvent kEvent) {
		switch (kCode) {
		case KeyEvent.KEYCODE_BACK:
			bk();
			break;
		}
		return super.onKeyDown(kCode, kEvent);
	}

	/**
	 * Returns isLogin as an extra of the result intent. The class named in the intent plays no
	 * part in setResult; only the extras reach the caller.
	 */
	private void bk() {
		Intent intent = new Intent(this, KindergartenActivity.class);
		intent.putExtra("isLogin", isLogin);
		setResult(RESULT_OK, intent);
		finish();
	}
	
	/**
	 * 用户登录，远程接口调用，异步
	 * 
	 */
	private void userLogin() {
		RequestParams params = new RequestParams();
		params.put("UserName", accountStr);
		params.put("UserPwd", pwdStr);
		// The device token is the JPush UDID prefixed with "@". codeType 2 is sent here, while
		// LoginAsyncTask sends 0.
		params.put("keyDeviceToken", "@"+JPushInterface.getUdid(getApplicationContext()));
		params.put("codeType", 2);
		params.put("version", AppUtils.getOsVersion());
		ApiClient.post("userLogin",params, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int statusCode, Header[] headers,
					byte[] responseBody) {
				String result = new String(responseBody);
				Log.e(TAG, "login result:" + new String(responseBody));

				try {
					JSONObject jsonObject = new JSONObject(result);
					// On success the returned sn is stored and the keep-link service is started
					// before the profile fields are written.
					if (jsonObject.getInt("state") == StatusCode.SUCCEED) {
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_SN_XML, "sn", jsonObject.getString("sn"));
						ServiceUtils.startKeepLinkService(AccountManagementActivity.this);
						JSONObject jsonObjectData = new JSONObject(
								jsonObject.getString("data"));
						// 账号
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "account",
								accountStr);
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "pwd", pwdStr);
						// 角色类型
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "RoleType",
								jsonObjectData.getString("RoleType"));
						// 用户ID
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid",
								jsonObjectData.getString("UserID"));
						// 昵称
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "niCheng",
								jsonObjectData.getString("NiCheng"));
						// 好友更新标记
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
								"refreshCount",
								jsonObjectData.getString("refreshCount"));

						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "loginState", "1");
						// 班级列表
						JSONArray classes = new JSONArray(
								jsonObjectData.getString("MsGroup"));
						// With at least one class, the first one becomes the open class. With
						// none, classesId and classesName keep the previous account's values, but
						// the classes list is still overwritten.
						if (classes.length() > 0) {
							JSONObject curClasses = new JSONObject(classes.get(0)
									.toString());
							// 默认打开第一个班级
							setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId",
									curClasses.getString("gid"));
							// 班级名称
							setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesName",
									curClasses.getString("groupName"));
						}
						setPrivateXml(ParameterUtil.CLASSES_XML, "classes",
								classes.toString());
						dealLoginAccountRecord(jsonObjectData.getString("UserID"),
								accountStr, pwdStr, jsonObjectData.getString("refreshCount"),
								jsonObjectData.getString("NiCheng"));
						// isLogin and the reload come after all the current-account writes, so
						// getRecentList applies the refreshCount override to the new uid.
						isLogin="1";
						getRecentList();
					} else {
						Toast.makeText(AccountManagementActivity.this,
								jsonObject.getString("desc"), Toast.LENGTH_SHORT)
								.show();
						// On failure, data is read as a uid. State 0 opens a dialog whose confirm
						// button passes that uid to ServiceUtils.kickUser.
						String uid = jsonObject.getString("data");
						if(jsonObject.getInt("state") == 0){
							showLoginDialog(AccountManagementActivity.this, jsonObject.getString("desc"), uid);
						}
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AccountManagementActivity.this, "登录失败",
							Toast.LENGTH_SHORT).show();
				}
				// Reached after a success or a JSON error, so the dialog closes either way.
				if (dialog != null) {
					dialog.dismiss();
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers,
					byte[] responseBody, Throwable error) {
				if (dialog != null) {
					dialog.dismiss();
				}
				showToast(R.string.http_fail);
			}
		});
	}
	/**
	 * 异地登录提示
	 * @param cotext
	 * @param msg
	 * @param uid
	 */
	private void showLoginDialog(Context cotext, String msg, final String uid){
		android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(cotext);
		builder.setTitle(R.string.tip);
		builder.setMessage(msg);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.login_again, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ServiceUtils.kickUser(AccountManagementActivity.this, uid);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}

	/**
	 * Runs the same login through the web service helper. doInBackground sends a one-element
	 * parameter list holding the credentials as JSON. onPostExecute applies the same profile
	 * writes as userLogin, but it stores no sn and starts no keep-link service.
	 */
	class LoginAsyncTask extends AsyncTask<Void, Void, String> {

		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				List<String> paramList = new ArrayList<String>();
				
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("UserName", accountStr);
				jsonObject.put("UserPwd", pwdStr);
				jsonObject.put("keyDeviceToken", "@"+JPushInterface.getUdid(getApplicationContext()));
				jsonObject.put("codeType", 0);
				paramList.add(jsonObject.toString());

				String strResult = ServiceUtil.getServiceXML(
						ParameterUtil.webServiceUrl,
						ParameterUtil.webWs_userInfo, "userLogin", paramList,
						AccountManagementActivity.this);
				// Any exception leaves result null, which onPostExecute reports as a failed login.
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
						JSONObject jsonObjectData = new JSONObject(
								jsonObject.getString("data"));
						// 账号
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "account",
								accountStr);
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "pwd", pwdStr);
						// 角色类型
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "RoleType",
								jsonObjectData.getString("RoleType"));
						// 用户ID
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid",
								jsonObjectData.getString("UserID"));
						// 昵称
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "niCheng",
								jsonObjectData.getString("NiCheng"));
						// 好友更新标记
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,
								"refreshCount",
								jsonObjectData.getString("refreshCount"));

						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "loginState", "1");
						// 班级列表
						JSONArray classes = new JSONArray(
								jsonObjectData.getString("MsGroup"));
						if (classes.length() > 0) {
							JSONObject curClasses = new JSONObject(classes.get(0)
									.toString());
							// 默认打开第一个班级
							setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId",
									curClasses.getString("gid"));
							// 班级名称
							setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesName",
									curClasses.getString("groupName"));
						}
						setPrivateXml(ParameterUtil.CLASSES_XML, "classes",
								classes.toString());
						dealLoginAccountRecord(jsonObjectData.getString("UserID"),
								accountStr, pwdStr, jsonObjectData.getString("refreshCount"),
								jsonObjectData.getString("NiCheng"));
						isLogin="1";
						getRecentList();
					} else {
						Toast.makeText(AccountManagementActivity.this,
								jsonObject.getString("desc"), Toast.LENGTH_SHORT)
								.show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AccountManagementActivity.this, "登录失败",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(AccountManagementActivity.this, "登录失败",
						Toast.LENGTH_SHORT).show();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}

	}

}
