/*
 * Base screen that the app's other activities extend. It keeps string settings in private
 * SharedPreferences files, with the login state and current user stored in "userinfoxml". It owns
 * one reusable message dialog that createDialog replaces and disDialog closes. A receiver is
 * registered in onCreate and unregistered in onDestroy, so a broadcast with the action
 * "com.lorberia.Kindergarten.exit" finishes every open subclass screen. It also copies the
 * database file into the app's external files folder and keeps a JSON list of accounts that have
 * logged in, marking the current one.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorberia.Kindergarten.util.DBSourse;
import com.lorberia.Kindergarten.util.DateTimeHelper;
import com.lorberia.Kindergarten.util.ParameterUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class BaseActivity extends Activity {
	protected static final boolean DEBUG = true;
	protected SQLiteDatabase baseDb = null;
	protected SQLiteDatabase db = null;
	protected ContentValues values = null;
	protected List<String> paramList = null;
	/**
	 * Shared result buffer; subclasses such as ChoiceMyFriendsActivity write the last server
	 * response text here.
	 */
	protected String strResult = "";
	/**
	 * Holds the dialog most recently built by createDialog; disDialog and subclasses dismiss it
	 * through this field.
	 */
	public Dialog dialog;

	/**
	 * @Description 获取用户缓存参数/形式
	 * */
	public String getPrivateXml(String pathName, String vName, String defaultStr) {
		// Three outcomes: the stored value, defaultStr when the key is absent, or "" if reading
		// the preferences throws.
		String strReturn = "";
		try {
			SharedPreferences preferences = getSharedPreferences(pathName,
					MODE_PRIVATE);
			strReturn = preferences.getString(vName, defaultStr);
		} catch (Exception e) {

		}

		return strReturn;
	}

	/**
	 * @Description 设置用户缓存参数/形式
	 * */
	public boolean setPrivateXml(String pathName, String vName, String vValue) {
		boolean bo = false;
		// Returns true whenever no exception was thrown; commit writes to disk synchronously, and
		// its own boolean result is not checked.
		try {
			SharedPreferences preferences = getSharedPreferences(pathName,
					MODE_PRIVATE);
			SharedPreferences.Editor poEditor = preferences.edit();
			poEditor.putString(vName, vValue);
			poEditor.commit();
			bo = true;
		} catch (Exception e) {

		}
		return bo;
	}

	/**
	 * @Description 设置当前登录用户信息
	 * */
	protected boolean loginUser(String uid, String zhanghao, String mima,
			String nickname, String headImg) {
		boolean bo = false;
		// All six user fields go through one editor, so a single commit writes them together;
		// userstate "1" is what getUserState reports as logged in.
		try {
			SharedPreferences preferences = getSharedPreferences("userinfoxml",
					MODE_PRIVATE);
			SharedPreferences.Editor poEditor = preferences.edit();
			poEditor.putString("userstate", "1");
			poEditor.putString("userid", uid);
			poEditor.putString("username", zhanghao);
			poEditor.putString("userpwd", mima);
			poEditor.putString("usernickname", nickname);
			poEditor.putString("userheadimg", headImg);
			poEditor.commit();
			bo = true;
		} catch (Exception e) {
		}
		return bo;
	}

	/**
	 * @Description 注销当前登录用户
	 * */
	protected boolean loginOutUser() {
		boolean bo = false;
		// Only userstate is reset to "0"; id, name, password, nickname and head image stay stored,
		// so getUserInfo still returns them after logout.
		try {
			SharedPreferences preferences = getSharedPreferences("userinfoxml",
					MODE_PRIVATE);
			SharedPreferences.Editor poEditor = preferences.edit();
			poEditor.putString("userstate", "0");
			poEditor.commit();
			bo = true;
		} catch (Exception e) {
		}
		return bo;
	}

	/**
	 * @Disc 显示信息提示框
	 * */
	public void createDialog(String msg) {
		View diaView = LayoutInflater.from(this).inflate(
				R.layout.dialog_base, null);
		LinearLayout dialogLL = (LinearLayout) diaView;
		TextView tv_msg = (TextView) dialogLL.findViewById(R.id.tv_msg);
		tv_msg.setText(msg);
		// A dialog still shown from an earlier call is closed before the field is replaced.
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		dialog = new Dialog(this, R.style.dialog_mass);
		Window win = dialog.getWindow();
		WindowManager.LayoutParams params = win.getAttributes();
		// -2 is the value of WRAP_CONTENT, so the dialog window shrinks to the size of the
		// inflated message layout.
		params.height = -2;
		params.width = -2;
		win.setAttributes(params);
		dialog.setContentView(dialogLL);
		dialog.show();
	}

	/**
	 * @Disc 取消信息提示框
	 * */
	public void disDialog() {
		// Nothing is dismissed once the activity is finishing.
		if (!isFinishing()) {
			if (null != dialog) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		}
	}

	/**
	 * @Description 获取用户登录状态
	 * */
	public String getUserState() {
		String strReturn = "0";
		try {
			strReturn = getPrivateXml("userinfoxml", "userstate", "0");
		} catch (Exception e) {

		}
		return strReturn;
	}

	/**
	 * @Description 获取用户信息
	 * */
	public HashMap<String, String> getUserInfo() {
		HashMap<String, String> mMap = null;
		// The map is null only if an exception occurs; otherwise missing keys come back as "0" for
		// userstate and "" for the rest.
		try {
			SharedPreferences preferences = getSharedPreferences("userinfoxml",
					MODE_PRIVATE);
			if (null != preferences) {
				mMap = new HashMap<String, String>();
				mMap.put("userstate", preferences.getString("userstate", "0"));
				mMap.put("userid", preferences.getString("userid", ""));
				mMap.put("username", preferences.getString("username", ""));
				mMap.put("userpwd", preferences.getString("userpwd", ""));
				mMap.put("usernickname",
						preferences.getString("usernickname", ""));
				mMap.put("userheadimg", preferences.getString("userheadimg", ""));
			}

		} catch (Exception e) {

		}
		return mMap;
	}

	/**
	 * @Description 获取菜单单击事件
	 * */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The superclass result is ignored, and every item is reported as handled.
		super.onOptionsItemSelected(item);
		return true;
	}

	/**
	 * @Description 设置菜单栏视图
	 * */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Returning true lets the options menu show, but no items are added here, so it is empty
		// unless a subclass adds them.
		return true;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The br field is initialised at construction, so it already exists when it is registered
		// here; each registration is paired with the unregisterReceiver call in onDestroy.
		IntentFilter inf = new IntentFilter();
		inf.addAction("com.lorberia.Kindergarten.exit");
		registerReceiver(br, inf);
	}

	/**
	 * @param 销毁时调用指定方法 @return
	 */
	@Override
	protected void onDestroy() {

		super.onDestroy();
		unregisterReceiver(br);
	}

	/**
	 * @Description 启动时调用的方法
	 * */
	@Override
	protected void onStart() {
		super.onStart();
	}

	/**
	 * @Description 中断调用的方法
	 * */
	@Override
	protected void onStop() {
		super.onStop();
	}

	// 收到退出广播时关闭当前页面
	private BroadcastReceiver br = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	/**
	 * @param 将数据库文件拷贝并保存到sd卡 @return
	 */
	protected boolean copyDb() {
		// The database file is streamed in 1024-byte chunks to a file named "db" followed by
		// today's yyyy-MM-dd. The method returns true only if the target file could be created and
		// the whole copy finished without an exception.
		boolean bo = true;
		try {
			// The destination name carries only the day, so a second copy on the same day
			// overwrites the first.
			// The copy stays in this app's own folder, which other apps cannot read.
			String desDbString = getExternalFilesDir("kindergartendb") + "/db"
					+ DateTimeHelper.formatDateTimetoString(new Date(),
							"yyyy-MM-dd");
			String oldDbString = "/data/data/com.lorberia.Kindergarten/databases/kindergarten";
			FileInputStream is = new FileInputStream(oldDbString);
			// If the target file cannot be created, nothing is written and false is returned.
			if (DBSourse.createFile(desDbString)) {
				FileOutputStream fos = new FileOutputStream(desDbString);
				byte[] buffer = new byte[1024];
				int count = 0;// 读取的byte放入count,当count==-1时表示读取完了
				while (true) {
					count = is.read(buffer);
					if (count == -1)
						break;
					fos.write(buffer, 0, count);
				}
				fos.flush(); // 将缓冲区剩余的内容全部写入Outputstream
				fos.close();
				is.close();
			} else {
				is.close();
				bo = false;
			}
		} catch (Exception e) {
			bo = false;
		}
		return bo;
	}

	/**
	 * @param 登录时用户账户信息的记录 @return
	 */
	protected void dealLoginAccountRecord(String uid, String account,
			String pwd, String refreshCount, String niCheng) {
		// Accounts are kept as one JSON array string, and after a successful call exactly one
		// entry has curLogin "1". For example, with A current and B stored, logging in as B sets A
		// to "0" and B to "1". An existing entry updates only curLogin and refreshCount, keeping
		// its old pwd and niCheng. If the stored text is not valid JSON, the exception is
		// swallowed and nothing is saved.
		String accounts = getPrivateXml(ParameterUtil.ACCOUNT_MANAGEMENT_XML,
				"accounts", "");
		if ("".equals(accounts)) {// 第一次
			try {
				JSONArray ja = new JSONArray();
				JSONObject jo = new JSONObject();
				jo.put("uid", uid);
				jo.put("account", account);
				jo.put("pwd", pwd);
				jo.put("refreshCount", refreshCount);
				jo.put("niCheng", niCheng);
				jo.put("curLogin", "1");
				ja.put(jo);
				setPrivateXml(ParameterUtil.ACCOUNT_MANAGEMENT_XML, "accounts",
						ja.toString());
			} catch (Exception e) {}
		} else {
			try {
				JSONArray ja = new JSONArray(accounts);
				boolean isExsit = false;
				for (int i = 0; i < ja.length(); i++) {
					JSONObject jo = ja.getJSONObject(i);
					if (jo.getString("uid").equals(uid)) {
						jo.put("curLogin", "1");
						jo.put("refreshCount",refreshCount);
						isExsit = true;
					} else {
						jo.put("curLogin", "0");
					}
				}
				if (!isExsit) {// 添加
					JSONObject jo = new JSONObject();
					jo.put("uid", uid);
					jo.put("account", account);
					jo.put("pwd", pwd);
					jo.put("refreshCount", refreshCount);
					jo.put("niCheng", niCheng);
					jo.put("curLogin", "1");
					ja.put(jo);
				}
				setPrivateXml(ParameterUtil.ACCOUNT_MANAGEMENT_XML, "accounts",
						ja.toString());
			} catch (Exception e) {}
		}
	}

	/**
	 * Returns true if the file already exists or was created. Missing parent folders are created
	 * first, and false is returned if that or createNewFile fails.
	 */
	protected boolean createFile(String destFileName) {
		boolean bo = true;
		try {
			File file = new File(destFileName);
			if (file.exists()) {
			} else {
				// 获得父目录是否存在
				if (!file.getParentFile().exists()) {
					System.out.println("目标文件所在路径不存在，准备创建。。。");
					// 父目录不存在 创建父目录
					if (!file.getParentFile().mkdirs()) {
						System.out.println("创建目录文件所在的目录失败！");
						return false;
					} else {
						System.out.println("创建目录文件所在的目录成功！");
					}
				}
				if (file.createNewFile()) {
					System.out.println("创建文件" + destFileName + "成功！");
				} else {
					System.out.println("创建文件" + destFileName + "失败！");
					bo = false;
				}
			}
		} catch (Exception e) {
			System.out.println("创建文件异常" + destFileName + "失败！");
			bo = false;
		}
		return bo;
	}
	/**
	 * strid is a string resource id, not literal text.
	 */
	protected void showToast(int strid){
		Toast.makeText(this, strid, Toast.LENGTH_SHORT).show();
	}
}
