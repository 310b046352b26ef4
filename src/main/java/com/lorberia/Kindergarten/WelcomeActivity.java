/*
 * On first launch, while the private "kindergarten" preference "isDataWrite" is still "0", copies
 * a database bundled as a raw resource into the app's databases folder on an AsyncTask and sets
 * the flag to "1" once the copy completes. The runnable is then posted two seconds later. It opens
 * the login screen or the main screen depending on the saved login state, then closes this screen.
 * Copy failures are reported to the handler as message 0, which shows a toast on the UI thread.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import com.lorberia.Kindergarten.util.DBSourse;
import com.lorberia.Kindergarten.util.ParameterUtil;
import com.lorberia.Kindergarten.util.SystemOut;

import java.io.FileOutputStream;
import java.io.InputStream;

public class WelcomeActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcomeactivity);
		init();
	}

	private void init() {
		final SharedPreferences sp = getSharedPreferences("kindergarten",
				Activity.MODE_PRIVATE);
		String dataBaseIsEnable = sp.getString("isDataWrite", "0");
		// A missing key also reads as "0", so a fresh install copies; a failed copy leaves the
		// flag at "0" and the next launch tries again.
		if (dataBaseIsEnable.equals("0")) {
			WriteDataBase wsb = new WriteDataBase();
			wsb.execute();
		} else {
			// The redirect runs after 2 seconds, or after the copy when there is one.
			handler.postDelayed(runable, 2000);
		}
	}
	
	/**
	 * Runs on the AsyncTask's background thread and touches no views itself; failure is reported
	 * by sending message 0 to the handler, which was created with the main thread's looper when
	 * the activity was built.
	 */
	private void toWriteData(String dataBaseName, int resourse) {

		InputStream is = WelcomeActivity.this.getResources().openRawResource(
				resourse);
		FileOutputStream fos;
		try {
			String dbpath = "/data/data/com.lorberia.Kindergarten/databases/"
					+ dataBaseName;
			if (DBSourse.createFile(dbpath)) {
				fos = new FileOutputStream(dbpath);
				byte[] buffer = new byte[1024];
				int count = 0;
				while ((count = is.read(buffer)) != -1) {

					fos.write(buffer, 0, count);

				}
				fos.flush();
				fos.close();
				is.close();
			} else {
				handler.sendEmptyMessage(0);
				SystemOut.println("数据库导入失败");
				return;
			}

			// The flag is written only after the whole stream has been copied, so an exception or
			// a refused file leaves it at "0".
			final SharedPreferences sp = getSharedPreferences("kindergarten",
					Activity.MODE_PRIVATE);
			SharedPreferences.Editor e = sp.edit();
			e.putString("isDataWrite", "1");
			e.commit();
			SystemOut.println("数据库导入成功");
		} catch (Exception e) {
			handler.sendEmptyMessage(0);
			SystemOut.println("数据库导入失败");
		}
	}

	class WriteDataBase extends AsyncTask<Void, Void, Void> {

		@Override
		protected Void doInBackground(Void... params) {
			
			toWriteData("kindergarten", R.raw.kindergarten);
			
			return null;
			
		}

		@Override
		protected void onPostExecute(Void result) {
			// Posted whether or not the copy succeeded, so the app still leaves the splash screen
			// after a failure.
			handler.postDelayed(runable, 2000);
		}
		
	}

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case 0:
				Toast.makeText(WelcomeActivity.this, "出错了...", Toast.LENGTH_SHORT)
						.show();
				break;

			default:
				break;
			}
		}

	};

	private Runnable runable = new Runnable() {
		public void run() {
			Intent intent;
			String loginState = getPrivateXml(
					ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML, "loginState", "0");
			// A missing login state also reads as "0" and leads to the login screen with source
			// "0".
			if ("0".equals(loginState)) {
				intent = new Intent(WelcomeActivity.this,
						AccountLoginActivity.class);
				intent.putExtra("source", "0");
			} else {
				intent = new Intent(WelcomeActivity.this,
						KindergartenActivity.class);
			}
			startActivity(intent);
			overridePendingTransition(R.anim.in_from_right, R.anim.out_to_left);
			// Finishing removes this screen from the back stack, so Back from the next screen does
			// not return here.
			finish();
		}
	};
}
