/*
 * Background service that sends a keepLink request for the stored account each time it is started,
 * unless the app is in the background. The uid and sn come from two private preference files. The
 * server's state is saved to a third file, and state -4 raises a re-login dialog through
 * ServiceUtils. The service asks to be restarted both by returning START_STICKY and by starting
 * itself again in onDestroy.
 */
package com.lorberia.Kindergarten.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.util.AppInfoUtil;
import com.lorberia.Kindergarten.util.ParameterUtil;

import java.util.Date;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class KeepLinkService extends Service {

	private static final String TAG = "KeepLinkService";

	@Override
	public IBinder onBind(Intent intent) {
		// Returns null so the service cannot be bound; it runs only through startService.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		Log.d(TAG, "time:" + new Date().toLocaleString());
		Log.d(TAG,
				"isApplicationBroughtToBackground:"
						+ AppInfoUtil
								.isApplicationBroughtToBackground(KeepLinkService.this));
		// Skips the request whenever AppInfoUtil reports the app as brought to the background.
		if (!AppInfoUtil
				.isApplicationBroughtToBackground(KeepLinkService.this)) {
			keepLink();
		}
		// START_STICKY asks the system to recreate the service if its process is killed.
		return Service.START_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Issues a new start request for this same service while it is being destroyed.
		Intent localIntent = new Intent();
		localIntent.setClass(this, KeepLinkService.class); // 销毁时重新启动Service
		this.startService(localIntent);
	}

	private void keepLink() {

		SharedPreferences sp_uid = getSharedPreferences(
				ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, Context.MODE_PRIVATE);
		SharedPreferences sp_sn = getSharedPreferences(
				ParameterUtil.CUR_ACCOUNT_SN_XML, Context.MODE_PRIVATE);
		// Both values default to empty, so the request is sent only when both a uid and an sn are
		// stored.
		final String uid = sp_uid.getString("uid", "");
		String sn = sp_sn.getString("sn", "");
		Log.d(TAG, "uid:" + uid + ",sn set:" + !TextUtils.isEmpty(sn));
		if (!TextUtils.isEmpty(uid) && !TextUtils.isEmpty(sn)) {
			RequestParams params = new RequestParams();
			params.put("uid", uid);
			params.put("source", 1);
			params.put("sn", sn);
			ApiClient.get("keepLink", params, new AsyncHttpResponseHandler() {

				@Override
				public void onSuccess(int statusCode, Header[] headers,
						byte[] responseBody) {
					Log.d(TAG, "keepLink:" + new String(responseBody));
					String result = new String(responseBody);
					if (!TextUtils.isEmpty(result)) {
						try {
							JSONObject jsonObject = new JSONObject(result);
							if (jsonObject != null) {
								// getInt and getString throw JSONException when state or desc is
								// missing, which skips both the dialog and the saved state; only
								// state -4 shows the dialog, with desc as its message.
								int state = jsonObject.getInt("state");
								String msg = jsonObject.getString("desc");
								if (state == -4) {
									ServiceUtils.showLoginDialog(KeepLinkService.this,
											msg, uid);
								}
								// Every parsed reply is saved as text under the key state, not
								// just the -4 case; for example, state 1 is stored as "1".
								setPrivateXml(ParameterUtil.LOGIN_TIME_OUT, "state", state + "");
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}

				}

				@Override
				public void onFailure(int statusCode, Header[] headers,
						byte[] responseBody, Throwable error) {
					// Failures are only logged, and no state is saved.
					Log.d(TAG, "keepLink:" + error.toString());
				}
			});
		}

	}
	
	/**
	 * 缓存项
	 * 
	 * @param filename
	 *            保存的文件名
	 * @param fileItem
	 *            文件参数名
	 * @param parameter
	 *            传递的值
	 * @return true or false
	 */
	public boolean setPrivateXml(String filename, String fileItem, String parameter) {
	    // Returns true once commit has been called, whatever commit reports, and returns false
	    // only when an exception is thrown and swallowed.
	    boolean flag = false;
	    try {
	        SharedPreferences cache = getSharedPreferences(filename, Context.MODE_PRIVATE);
	        SharedPreferences.Editor Ads = cache.edit();
	        Ads.putString(fileItem, parameter);
	        Ads.commit();
	        flag = true;
	    } catch (Exception e) {
	    }
	    return flag;
	}
}
