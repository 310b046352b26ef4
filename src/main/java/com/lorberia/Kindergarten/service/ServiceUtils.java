/*
 * Schedules the keep-link alarm and handles a forced re-login. startKeepLinkService arms a
 * repeating alarm with a one-minute period once an sn is stored, and each firing reaches
 * KeepLinkService through AlarmReceiver. When that service sees state -4 it calls showLoginDialog.
 * The dialog's confirm button calls kickUser, which opens AccountLoginActivity after the server
 * answers SUCCEED.
 */
package com.lorberia.Kindergarten.service;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.lorberia.Kindergarten.AccountLoginActivity;
import com.lorberia.Kindergarten.R;
import com.lorberia.Kindergarten.api.ApiClient;
import com.lorberia.Kindergarten.extend.StatusCode;
import com.lorberia.Kindergarten.util.ParameterUtil;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

public class ServiceUtils {

	private static final String TAG = "ServiceUtils";
	/**
	 * The re-login dialog on the screen: a later call replaces it with one of its own message and uid.
	 */
	private static Dialog dialog;
	
	/**
	 * Does nothing when no sn is stored; otherwise it sets the alarm with a one-minute period.
	 */
	public static void startKeepLinkService(Context context){
		SharedPreferences sp_sn = context.getSharedPreferences(
				ParameterUtil.CUR_ACCOUNT_SN_XML, Context.MODE_PRIVATE);
		String sn = sp_sn.getString("sn", "");
		Log.d(TAG, "service sn set:" + !TextUtils.isEmpty(sn));
		if (!TextUtils.isEmpty(sn)) {
			setAlarm(context, 1);
		}
	}
	
	
	/**
	 * 设置闹铃 定时周期时间(分钟)* 60 * 1000
	 */
	public static void setAlarm(Context context,int repeatTime) {
		AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// Request code 0 with FLAG_UPDATE_CURRENT yields the same PendingIntent on every call, so
		// setRepeating replaces the earlier alarm instead of adding another.
		Intent intent = new Intent(context, AlarmReceiver.class);
		int requestCode = 0;
		PendingIntent pendIntent = PendingIntent.getBroadcast(context,
				requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Uses the current elapsed time, so the first broadcast is due at once.
		long triggerAtTime = SystemClock.elapsedRealtime();// 触发一次服务的时刻
		
		// The period is computed in int milliseconds: repeatTime 1 gives 60000, and values above
		// 35791 overflow the int before it widens to long. ELAPSED_REALTIME_WAKEUP counts time
		// since boot and wakes the device.
		alarmMgr.setRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP,
				triggerAtTime, repeatTime * 60 * 1000, pendIntent);
		
	}
	

	public static void showLoginDialog(final Context cotext, String msg,
            final String uid) {
        AlertDialog.Builder builder = new AlertDialog.Builder(cotext);
        builder.setTitle(R.string.tip);
        builder.setMessage(msg);
        // A null listener means Cancel only closes the dialog.
        builder.setNegativeButton(R.string.cancel, null);
        builder.setPositiveButton(R.string.login_again,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ServiceUtils.kickUser(cotext, uid);
                    }
                });
        // Dismissing the previous dialog first keeps at most one on screen.
        if (dialog != null)
            dialog.dismiss();
        dialog = builder.create();
        // A system-alert window type lets the dialog show from a Service context, which has no
        // activity window to attach to.
        dialog.getWindow().setType(
                WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        dialog.show();
    }

    /**
     * Asks the server to kick uid with source 1. Only a reply whose state equals SUCCEED leads to
     * the login screen; other states, parse errors and request failures are just logged or
     * ignored.
     */
    public static void kickUser(final Context context, String uid) {
        RequestParams params = new RequestParams();
        params.put("uid", uid);
        params.put("source", 1);
        ApiClient.get("kickUser", params, new AsyncHttpResponseHandler() {

            @Override
            public void onSuccess(int statusCode, Header[] headers,
                    byte[] responseBody) {
                Log.d(TAG, "kickUser:" + new String(responseBody));
                String result = new String(responseBody);
                if (!TextUtils.isEmpty(result))
                    try {
                        JSONObject jsonObject = new JSONObject(result);
                        if (jsonObject != null) {
                            int state = jsonObject.getInt("state");
                            if (state == StatusCode.SUCCEED) {
                                Intent it = new Intent(context,
                                        AccountLoginActivity.class);
                                it.putExtra("source", "0");
                                // NEW_TASK is required when starting an activity from a
                                // non-activity context such as the service, and CLEAR_TOP drops
                                // any activities above an existing login screen.
                                it.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                                        | Intent.FLAG_ACTIVITY_NEW_TASK);
                                context.startActivity(it);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers,
                    byte[] responseBody, Throwable error) {
                Log.d(TAG, "kickUser:" + error.toString());
            }
        });
    }

}
