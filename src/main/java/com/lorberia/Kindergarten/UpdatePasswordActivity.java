/*
 * Lets the signed-in user set a new password. onCreate reads the uid from the account prefs, and
 * the send button takes the password field's text. Blank input gets a warning toast; otherwise a
 * progress dialog opens and ApiClient posts uid and newPwd to version1UpdatePwd. The "state" in
 * the JSON reply, compared with StatusCode.SUCCEED, picks the success or failure toast, and an
 * HTTP failure also shows the failure toast. UpdatePwdAsyncTask calls the same method through
 * ServiceUtil.
 */
package com.lorberia.Kindergarten;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.util.JsonFormater;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.ServiceUtil;
import com.lorberia.Kindergarten.util.SystemOut;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class UpdatePasswordActivity extends BaseActivity implements View.OnClickListener {

	private EditText password;
	private LinearLayout settings_back;
	private TextView top_send;
	/**
	 * uid and newPwd are read by both request paths, so newPwd must be set from the field before
	 * either one is sent.
	 */
	private String uid = "";
	private String newPwd = "";
	private LinearLayout sets_pwd_root;
	
	private static final String TAG = "UpdatePasswordActivity";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sets_password_activity);
		uid = getPrivateXml(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML,"uid", "");
		init();
	}

	private void init() {
		settings_back = (LinearLayout) findViewById(R.id.settings_back);
		settings_back.setOnClickListener(this);
		top_send = (TextView) findViewById(R.id.top_send);
		top_send.setOnClickListener(this);
		password = (EditText) findViewById(R.id.password);
		sets_pwd_root = (LinearLayout) findViewById(R.id.sets_pwd_root);
		sets_pwd_root.startAnimation(AnimationUtils.loadAnimation(this, R.anim.left_in));
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.settings_back:
			finish();
			break;
		case R.id.top_send:
			newPwd = password.getText().toString();
			// The trim is used only for the check, and the untrimmed text is what gets sent: " ab
			// " passes and goes out with its spaces.
			if (!"".equals(newPwd.trim())) {
				// Both ApiClient callbacks dismiss this dialog through disDialog.
				createDialog("提交中...");
				version1UpdatePwd();
			} else {
				Toast.makeText(this, "新密码不能为空！", Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.password:
			Intent i = null;
			i = new Intent(this, UpdatePasswordActivity.class);
			
			break;
		default:
			break;
		}
	}

	
	
	/****
	 * **************************************axhttp请求数据********************************************
	 ***/

	/**
	 * version1UpdatePwd(修改密码)
	 */
	private void version1UpdatePwd() {
		RequestParams params = new RequestParams();
		params.put("uid", uid);
		params.put("newPwd", newPwd);

		ApiClient.post("version1UpdatePwd", params,
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						Log.e(TAG, "version1UpdatePwd:" + new String(responseBody));
						disDialog();
						String result = new String(responseBody);
						// An empty reply shows no toast, though the dialog is already closed.
						if (!TextUtils.isEmpty(result)) {
							try {
								JSONObject jsonObject = new JSONObject(result);
								// getInt throws JSONException when "state" is missing or not a
								// number, and the catch below then shows the failure toast.
								int state = jsonObject.getInt("state");
								if (state == StatusCode.SUCCEED) {
									Toast.makeText(UpdatePasswordActivity.this,
											"密码修改成功...", Toast.LENGTH_SHORT).show();
								} else {
									Toast.makeText(UpdatePasswordActivity.this,
											"密码修改失败...", Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e1) {
								e1.printStackTrace();
								Toast.makeText(UpdatePasswordActivity.this,
										"密码修改失败...", Toast.LENGTH_SHORT).show();
							}
						}

					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						disDialog();
						Toast.makeText(UpdatePasswordActivity.this,
								"密码修改失败...", Toast.LENGTH_SHORT).show();
					}
				});
	}
	
	/**************************************axhttp请求数据********************************************/
	
	
	
	class UpdatePwdAsyncTask extends AsyncTask<Void, Void, String> {
		@Override
		protected String doInBackground(Void... params) {
			String result = null;
			try {
				List<String> paramList = new ArrayList<String>();
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("uid", uid);
				jsonObject.put("newPwd", newPwd);
				paramList.add(jsonObject.toString());
				String strResult = ServiceUtil.getServiceXML(
						ParameterUtil.webServiceUrl,
						ParameterUtil.webWs_userInfo, "version1UpdatePwd",
						paramList, UpdatePasswordActivity.this);
				result = JsonFormater.divisionStr(strResult);
			} catch (Exception e) {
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
			// A null result or a parse error gives the failure toast, while a parsed state other
			// than SUCCEED shows no toast on this path.
			if (result != null) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					int state = jsonObject.getInt("state");
					if (state == StatusCode.SUCCEED) {
						Toast.makeText(UpdatePasswordActivity.this,
								"密码修改成功...", Toast.LENGTH_SHORT).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(UpdatePasswordActivity.this, "密码修改失败...",
							Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(UpdatePasswordActivity.this, "密码修改失败...",
						Toast.LENGTH_SHORT).show();
			}
			if (dialog != null) {
				dialog.dismiss();
			}
		}
	}

}
