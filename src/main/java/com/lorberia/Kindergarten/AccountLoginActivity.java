/*
 * Logs a user into the kindergarten service from an account and password form, then stores the
 * returned profile and class list and leaves the screen. A tap on the login button checks both
 * fields, shows a progress dialog and posts the credentials through ApiClient. The response
 * handler writes the session and account values into private preferences, starts the keep-link
 * service, and calls goBack. The fields accountStr, pwdStr, source and isLogin are shared by the
 * click handler, the response handlers, goBack and the inner LoginAsyncTask, which runs the same
 * login over a web-service call.
 */
package com.lorberia.Kindergarten;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.jpush.android.api.JPushInterface;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.service.ServiceUtils;
import com.lorberia.Kindergarten.util.AppUtils;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AccountLoginActivity extends BaseActivity implements View.OnClickListener{
	private static final String TAG = "AccountLoginActivity";
	private LinearLayout al_back;
	private EditText et_account,et_pwd;
	private TextView tv_login;
	/**
	 * Starts as "0" and becomes "1" only after a successful login, just before goBack, so a caller
	 * that gets the result can tell whether the user logged in.
	 */
	private String isLogin = "0",//是否登录的标志
			accountStr = "",pwdStr = "";
	private String source = "0";//区分直接加载（该页面为导航页面）还是跳转加载（该页面为子页面）：0—直接加载，1-跳转加载
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.accountloginactivity);
		// getStringExtra returns null when the caller sent no "source" extra; goBack then treats
		// the screen like the navigation case and opens KindergartenActivity.
		source = getIntent().getStringExtra("source");
		bindEvent();
	}
	
	/**
	 * Looks up the views and sets this activity as click listener for the back bar and the login
	 * button; it must run after setContentView or findViewById returns null.
	 */
	private void bindEvent(){
		al_back = (LinearLayout)findViewById(R.id.al_back);
		al_back.setOnClickListener(this);
		et_account = (EditText)findViewById(R.id.et_account);
		et_pwd = (EditText)findViewById(R.id.et_pwd);
		tv_login = (TextView)findViewById(R.id.tv_login);
		tv_login.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.al_back://返回
			goBack();
			break;
		case R.id.tv_login://登录
			// Both values are trimmed, so input made only of spaces counts as empty and is
			// rejected with a toast before any request is sent.
			accountStr = et_account.getText().toString().trim();
			pwdStr = et_pwd.getText().toString().trim();
			if("".equals(accountStr))Toast.makeText(this,"帐号不能为空",Toast.LENGTH_SHORT).show();
			else if("".equals(pwdStr))Toast.makeText(this,"密码不能为空",Toast.LENGTH_SHORT).show();
			else {
				// The progress dialog created here is the inherited dialog field, which the
				// success, failure and async-task handlers dismiss when the request ends.
				createDialog("正在登录,请稍后...");
				userLogin();
			}
			break;
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Setting source to "-1" makes goBack finish without setting a result or starting
				// an activity; the key event is still passed to the superclass afterwards.
				source = "-1";
				goBack();
				break;
		}
		
		return super.onKeyDown(keyCode, event);
	}
	
	/**
	 * Chooses where to go on leaving: source "1" returns isLogin to the caller through setResult,
	 * "-1" only closes, and any other value, null included, opens KindergartenActivity first. For
	 * example, after a login from source "1" the caller gets isLogin "1".
	 */
	private void goBack(){
		if("1".equals(source)){
			Intent intent = new Intent(this,AccountManagementActivity.class);
			intent.putExtra("isLogin", isLogin);
			setResult(RESULT_OK,intent);
		}else if(!"-1".equals(source)){
			Intent intent = new Intent(this,KindergartenActivity.class);
			startActivity(intent);
		}
		finish();
	}
	
	//登录
	private void userLogin(){
		// Sends the account, password, push device id, platform code and OS version; the result
		// comes back asynchronously to the handler below, not to this method.
		RequestParams params = new RequestParams();
		params.put("UserName", accountStr);
		params.put("UserPwd", pwdStr);
		params.put("keyDeviceToken", "@"+JPushInterface.getUdid(getApplicationContext()));
		params.put("codeType", 2);//平台类型
		params.put("version", AppUtils.getOsVersion());
		Log.e(TAG,"login account :"+accountStr);
		ApiClient.post("userLogin", params, new AsyncHttpResponseHandler() {
			
			@Override
			public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
				// The body is decoded with the platform default charset before being parsed as a
				// JSON object.
				String result = new String(responseBody);
				Log.e(TAG, "login result:"+new String(responseBody));
				try {
					JSONObject jsonObject = new JSONObject(result);
					if(jsonObject.getInt("state") == StatusCode.SUCCEED){//登录成功
						// The session "sn" is stored before the keep-link service starts, and the
						// account, password, role, user id, nickname and refresh count follow,
						// with loginState set to "1".
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_SN_XML, "sn", jsonObject.getString("sn"));
						ServiceUtils.startKeepLinkService(AccountLoginActivity.this);
						JSONObject jsonObjectData = new JSONObject(jsonObject.getString("data"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "account", accountStr);
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "pwd", pwdStr);
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "RoleType", jsonObjectData.getString("RoleType"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", jsonObjectData.getString("UserID"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "niCheng", jsonObjectData.getString("NiCheng"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "refreshCount", jsonObjectData.getString("refreshCount"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"loginState","1");
						//设置当前班级信息
						JSONArray classes = new JSONArray(jsonObjectData.getString("MsGroup"));
						if(classes.length()>0){
							JSONObject curClasses = new JSONObject(classes.get(0).toString());
							setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId", curClasses.getString("gid"));
							setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesName", curClasses.getString("groupName"));
						}
						//班级信息
						setPrivateXml(ParameterUtil.CLASSES_XML,"classes",classes.toString());
						
						// Passes the same user id, credentials, refresh count and nickname that
						// were just stored on to the saved-account record.
						dealLoginAccountRecord(jsonObjectData.getString("UserID"), accountStr, pwdStr,jsonObjectData.getString("refreshCount"),jsonObjectData.getString("NiCheng"));
						
						// Source "0" uses the enter-from-right animation; any other source,
						// including null, uses the two animations in reverse order.
						if("0".equals(source)){//从导航界面至登录界面
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}else{
							overridePendingTransition(R.anim.out_to_left,R.anim.in_from_right);
						}
						
						// isLogin must be set before goBack, because goBack puts it into the
						// result intent when source is "1".
						isLogin="1";
						goBack();
					}else{//登录失败
						Toast.makeText(AccountLoginActivity.this, jsonObject.getString("desc"), Toast.LENGTH_SHORT).show();
						// The "data" value is read as a user id; if the key is missing, getString
						// throws and the catch below shows a second, generic failure toast.
						String uid = jsonObject.getString("data");
						
						// Only state 0 offers the dialog that can kick the user id out and retry;
						// other failure states just show the desc toast.
						if(jsonObject.getInt("state") == 0){
							showLoginDialog(AccountLoginActivity.this,jsonObject.getString("desc"),uid);
						}
					}
				} catch (JSONException e) {
					// A malformed or incomplete response, such as one missing "data" or "MsGroup",
					// lands here after any preferences already written.
					e.printStackTrace();
					Toast.makeText(AccountLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
				// The progress dialog is dismissed after every parsed or failed response, even
				// when goBack has already finished the activity.
				if(dialog!=null)dialog.dismiss();
			}
			
			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
				// A network or HTTP error only closes the progress dialog and shows a message;
				// nothing is stored and the screen stays open.
				if(dialog!=null)dialog.dismiss();
				showToast(R.string.http_fail);
			}
		});
	}
	
	/**
	 * The cancel button has no listener, so it only closes the dialog; the positive button passes
	 * the uid from the failed response to ServiceUtils.kickUser.
	 */
	private void showLoginDialog(Context context,String msg,final String uid){
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.tip);
		builder.setMessage(msg);
		builder.setNegativeButton(R.string.cancel, null);
		builder.setPositiveButton(R.string.login_again, new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				ServiceUtils.kickUser(AccountLoginActivity.this, uid);
			}
		});
		Dialog dialog = builder.create();
		dialog.show();
	}
	
	//登录
	class LoginAsyncTask extends AsyncTask<Void, Void, String>{
		/**
		 * Builds one JSON string with platform code 0 and sends it as the single parameter of the
		 * userLogin web-service call; any exception leaves result null.
		 */
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try{
				List<String> paramList = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("UserName", accountStr);
				jsonObject.put("UserPwd", pwdStr);
				jsonObject.put("keyDeviceToken", "@"+JPushInterface.getUdid(getApplicationContext()));
				jsonObject.put("codeType", 0);//平台类型
				paramList.add(jsonObject.toString());
				String strResult = ServiceUtil.getServiceXML(ParameterUtil.webServiceUrl,ParameterUtil.webWs_userInfo,"userLogin",paramList,AccountLoginActivity.this);
				result = JsonFormater.divisionStr(strResult);
			}catch(Exception e){}finally{
				SystemOut.println("result "+result);
			}
			return result;
		}
		
		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null result, from an exception or an empty reply, skips parsing and shows the
			// generic failure toast.
			if(result!=null){
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Stores the same account, profile and class values as the HTTP success path,
					// but without the sn value or the keep-link service.
					if(jsonObject.getInt("state") == StatusCode.SUCCEED){//登录成功
						JSONObject jsonObjectData = new JSONObject(jsonObject.getString("data"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "account", accountStr);
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "pwd", pwdStr);
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "RoleType", jsonObjectData.getString("RoleType"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "uid", jsonObjectData.getString("UserID"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "niCheng", jsonObjectData.getString("NiCheng"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "refreshCount", jsonObjectData.getString("refreshCount"));
						setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"loginState","1");
						//设置当前班级信息
						JSONArray classes = new JSONArray(jsonObjectData.getString("MsGroup"));
						if(classes.length()>0){
							JSONObject curClasses = new JSONObject(classes.get(0).toString());
							setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesId", curClasses.getString("gid"));
							setPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "classesName", curClasses.getString("groupName"));
						}
						//班级信息
						setPrivateXml(ParameterUtil.CLASSES_XML,"classes",classes.toString());
						
						dealLoginAccountRecord(jsonObjectData.getString("UserID"), accountStr, pwdStr,jsonObjectData.getString("refreshCount"),jsonObjectData.getString("NiCheng"));
						
						if("0".equals(source)){//从导航界面至登录界面
							overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
						}else{
							overridePendingTransition(R.anim.out_to_left,R.anim.in_from_right);
						}
						
						isLogin="1";
						goBack();
					}else{//登录失败
						Toast.makeText(AccountLoginActivity.this, jsonObject.getString("desc"), Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(AccountLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
				}
			}else Toast.makeText(AccountLoginActivity.this, "登录失败", Toast.LENGTH_SHORT).show();
			// Closes the progress dialog on every outcome of the task, success or failure.
			if(dialog!=null)dialog.dismiss();
		}
	}
}
