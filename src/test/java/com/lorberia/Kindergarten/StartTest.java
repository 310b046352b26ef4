/*
 * Robolectric tests that drive the app's screens against the server set up by ServerTest. They
 * cover the splash screen, login and the session rules that follow from it: keep-alive, takeover
 * by another device, saved accounts and class switching. They also cover the home tiles, the
 * settings screen and the update flow. Most tests first call login, which only clicks the button,
 * and then pass a condition to until before reading anything the login stored. Checks read shared
 * preferences through prefs and the server's sessions and logged requests, so a test's outcome
 * depends on the state these hold.
 */
package com.lorberia.Kindergarten;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;

import com.lorberia.Kindergarten.service.AlarmReceiver;
import com.lorberia.Kindergarten.service.KeepLinkService;
import com.lorberia.Kindergarten.switchbtn.SwitchButton;
import com.lorberia.Kindergarten.util.ParameterUtil;

import org.json.JSONArray;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class StartTest extends ServerTest {
	/**
	 * Reads and removes the next activity start recorded for from, so two calls in a row see two
	 * different starts. When no start was recorded, getNextStartedActivity gives null and the
	 * getComponent call throws.
	 */
	private static String startedClass(Activity from) {
		return shadowOf(from).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Builds the login screen with source "0", fills both fields and clicks login, then returns at
	 * once. The outcome arrives later, so every caller follows it with until on isFinishing, a
	 * toast or a dialog.
	 */
	private AccountLoginActivity login(String account, String pwd) {
		AccountLoginActivity login = Robolectric.buildActivity(AccountLoginActivity.class,
				new Intent().putExtra("source", "0")).setup().get();
		((EditText) login.findViewById(R.id.et_account)).setText(account);
		((EditText) login.findViewById(R.id.et_pwd)).setText(pwd);
		login.findViewById(R.id.tv_login).performClick();
		return login;
	}

	@Test
	public void splashCopiesTheDatabaseOnceAndOpensLogin() throws Exception {
		WelcomeActivity welcome = Robolectric.setupActivity(WelcomeActivity.class);
		// An isDataWrite value of "1" in the kindergarten preferences marks the database copy as
		// done, and the file-size check below relies on that.
		until(() -> "1".equals(prefs("kindergarten").getString("isDataWrite", "")));
		assertTrue(new File("/data/data/com.lorberia.Kindergarten/databases/kindergarten").length() > 0);
		// Runs main-looper tasks posted up to two seconds ahead, which is when the splash is
		// expected to have started the login screen with source "0".
		ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
		Intent next = shadowOf(welcome).getNextStartedActivity();
		assertEquals(AccountLoginActivity.class.getName(), next.getComponent().getClassName());
		assertEquals("0", next.getStringExtra("source"));
	}

	@Test
	public void loginStoresTheSessionAndOpensHome() throws Exception {
		final AccountLoginActivity login = login("teacher", "123456");
		// A finishing login screen is the sign that the account was accepted, and the stored
		// values below are read only after it.
		until(() -> login.isFinishing());
		assertEquals(KindergartenActivity.class.getName(), startedClass(login));
		// The teacher account is expected to be uid 1 in class 10, and the stored sn must equal
		// the sn the server keeps for uid 1's open session.
		assertEquals("1", prefs(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML).getString("uid", ""));
		assertEquals("10", prefs(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML).getString("classesId", ""));
		assertEquals(server.sessions.get("1"), prefs(ParameterUtil.CUR_ACCOUNT_SN_XML).getString("sn", ""));
		assertEquals(2, new JSONArray(prefs(ParameterUtil.CLASSES_XML).getString("classes", "")).length());
		assertEquals("teacher", new JSONArray(prefs(ParameterUtil.ACCOUNT_MANAGEMENT_XML).getString("accounts", ""))
				.getJSONObject(0).getString("account"));
		AlarmManager alarms = (AlarmManager) login.getSystemService(Context.ALARM_SERVICE);
		// The keep-alive alarm must repeat every 60000 ms, which is one minute.
		assertEquals(60000, shadowOf(alarms).getNextScheduledAlarm().interval);
		// No logged request may carry the password, checked against the text form of the whole
		// log.
		assertFalse(server.requests.toString().contains("123456"));
	}

	@Test
	public void homeWithoutASessionOpensLoginAndAsksTheServerNothing() throws Exception {
		// Only create() runs, so the redirect to login must already happen during onCreate.
		KindergartenActivity home = Robolectric.buildActivity(KindergartenActivity.class).create().get();
		assertEquals(AccountLoginActivity.class.getName(), startedClass(home));
		// The half-second sleep and the main-looper idle give any background request time to reach
		// the server before the log is checked for emptiness.
		Thread.sleep(500);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("[]", server.requests.toString());
	}

	@Test
	public void loginRefusesEmptyFieldsAndWrongPasswords() throws Exception {
		// Empty fields are refused with a toast right after the click, with no wait. The wrong
		// password needs a server round trip, so its toast is awaited.
		login("", "1");
		assertEquals("帐号不能为空", ShadowToast.getTextOfLatestToast());
		login("teacher", "");
		assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
		login("teacher", "000000");
		until(() -> "帐号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// None of the three refused attempts may leave a session open.
		assertTrue(server.sessions.isEmpty());
	}

	@Test
	public void loginElsewhereCanKickTheOtherSession() throws Exception {
		final AccountLoginActivity device = login("teacher", "123456");
		until(() -> device.isFinishing());
		assertEquals(KindergartenActivity.class.getName(), startedClass(device));
		// The first device's sn is kept so the test can later act as that device once its session
		// is stale.
		String first = server.sessions.get("1");
		// The push stub's getUdid makes a new random id when the jpush preferences have none, so
		// the next login is expected to come from another device.
		prefs("jpush").edit().clear().commit();
		final AccountLoginActivity second = login("teacher", "123456");
		// Logging in from a second device while the account is signed in is expected to show a
		// dialog, and its positive button kicks the other session.
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Once uid 1's session is gone, the second login screen is expected to open login again
		// rather than home.
		until(() -> !server.sessions.containsKey("1"));
		until(() -> shadowOf(second).peekNextStartedActivity() != null);
		assertEquals(AccountLoginActivity.class.getName(), startedClass(second));

		// A fresh login opens a new session, and then the old sn is written back so that the
		// keep-alive service presents a stale session.
		login("teacher", "123456");
		until(() -> server.sessions.containsKey("1"));
		prefs(ParameterUtil.CUR_ACCOUNT_SN_XML).edit().putString("sn", first).commit();
		KeepLinkService service = Robolectric.setupService(KeepLinkService.class);
		// The service is started directly with a null intent. A state of "-4" in LOGIN_TIME_OUT is
		// the stale-session answer, and it must show a re-login dialog.
		service.onStartCommand(null, 0, 1);
		until(() -> "-4".equals(prefs(ParameterUtil.LOGIN_TIME_OUT).getString("state", "")));
		Dialog relogin = ShadowDialog.getLatestDialog();
		assertTrue(relogin.isShowing());
	}

	@Test
	public void eachTakeoverShowsItsOwnDialogThatKicksTheUserItNames() throws Exception {
		final AccountLoginActivity teacher = login("teacher", "123456");
		until(() -> teacher.isFinishing());
		final AccountLoginActivity parent = login("parent", "123456");
		until(() -> parent.isFinishing());
		// This sn was never handed out by a login, so the keep-alive checks below are expected to
		// fail.
		prefs(ParameterUtil.CUR_ACCOUNT_SN_XML).edit().putString("sn", "taken-over").commit();
		KeepLinkService service = Robolectric.setupService(KeepLinkService.class);
		// Signing in as user 1 before the first check and as user 2 before the second ties each
		// failure to its own user.
		signIn("1", "2", "10");
		service.onStartCommand(null, 0, 1);
		until(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
		final Dialog first = ShadowDialog.getLatestDialog();
		signIn("2", "0", "10");
		service.onStartCommand(null, 0, 1);
		// The second failure must close the first dialog and show its own. Its positive button
		// kicks only the user it names, 2, and user 1's session must stay.
		until(() -> ShadowDialog.getLatestDialog() != first && ShadowDialog.getLatestDialog().isShowing());
		assertTrue(!first.isShowing());
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> !server.sessions.containsKey("2"));
		assertTrue(server.sessions.containsKey("1"));
	}

	@Test
	public void keepAliveAlarmStartsTheServiceThatKeepsTheSession() throws Exception {
		final AccountLoginActivity login = login("parent", "123456");
		until(() -> login.isFinishing());
		// The receiver is called directly and must start KeepLinkService. Feeding the same intent
		// to that service must then store state "1" for a live session.
		new AlarmReceiver().onReceive(login, new Intent());
		Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
		assertEquals(KeepLinkService.class.getName(), started.getComponent().getClassName());
		Robolectric.setupService(KeepLinkService.class).onStartCommand(started, 0, 1);
		until(() -> "1".equals(prefs(ParameterUtil.LOGIN_TIME_OUT).getString("state", "")));
	}

	@Test
	public void savedAccountsSwitchAndDelete() throws Exception {
		final AccountLoginActivity first = login("parent", "123456");
		until(() -> first.isFinishing());
		final AccountLoginActivity second = login("teacher", "123456");
		until(() -> second.isFinishing());
		AccountManagementActivity accounts = Robolectric.setupActivity(AccountManagementActivity.class);
		final ListView list = (ListView) accounts.findViewById(R.id.recent_listview);
		// Two logins leave four adapter rows. Row 1 must be the parent account, and clicking its
		// front makes uid 2 current.
		assertEquals(4, list.getAdapter().getCount());
		android.view.View parentRow = list.getAdapter().getView(1, null, list);
		assertEquals("小明妈妈", text(parentRow, R.id.recent_list_item_name));
		parentRow.findViewById(R.id.front).performClick();
		until(() -> "2".equals(prefs(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML).getString("uid", "")));
		// Deleting through row 2's action drops one row and leaves one saved account in
		// ACCOUNT_MANAGEMENT_XML.
		list.getAdapter().getView(2, null, list).findViewById(R.id.example_row_b_action_2).performClick();
		until(() -> list.getAdapter().getCount() == 3);
		assertEquals(1, new JSONArray(prefs(ParameterUtil.ACCOUNT_MANAGEMENT_XML).getString("accounts", "")).length());
		accounts.findViewById(R.id.tv_login).performClick();
		// The login button here starts login for a result with source "1", unlike the "0" that
		// login() and the splash use.
		assertEquals("1", shadowOf(accounts).getNextStartedActivityForResult().intent.getStringExtra("source"));
	}

	/**
	 * Logs in as the parent and opens home, then waits until the school name and a notice title
	 * are shown, since both are filled in after setup.
	 */
	private KindergartenActivity home() throws Exception {
		final AccountLoginActivity login = login("parent", "123456");
		until(() -> login.isFinishing());
		final KindergartenActivity home = Robolectric.setupActivity(KindergartenActivity.class);
		until(() -> "阳光幼儿园".equals(text(home, R.id.tv_school_name)) && text(home, R.id.tv_notice_content).length() > 0);
		return home;
	}

	@Test
	public void homeShowsUserSchoolAndLatestNoticeAndOpensEveryTile() throws Exception {
		KindergartenActivity home = home();
		assertEquals("小明妈妈", text(home, R.id.main_username));
		assertEquals("大一班", text(home, R.id.main_tv_state));
		assertEquals("城东的一所公立幼儿园", text(home, R.id.tv_school_desc));
		assertEquals("元旦放假通知", text(home, R.id.tv_notice_content));
		// Both dates are parsed from yyyy-MM-dd, so each falls at midnight and the difference is
		// whole days. For a notice two days old this gives 172800000 / 86400000 = 2 and the text
		// "2天前".
		long days = (new SimpleDateFormat("yyyy-MM-dd").parse(new SimpleDateFormat("yyyy-MM-dd").format(new Date())).getTime()
				- new SimpleDateFormat("yyyy-MM-dd").parse("2026-12-10").getTime()) / 86400000L;
		assertEquals(days + "天前", text(home, R.id.tv_notice_date));
		// tiles and screens are parallel arrays: clicking tiles[i] must start screens[i], so both
		// must keep the same length and order.
		int[] tiles = { R.id.home_notes, R.id.home_news, R.id.home_video, R.id.home_school, R.id.home_camera, R.id.home_my,
				R.id.home_notice, R.id.rl_notice, R.id.ll_school_detail, R.id.ll_settings, R.id.ll_FM, R.id.ll_CM };
		Class<?>[] screens = { PunchCardActivity.class, TrendsActivity.class, VideoActivity.class, SchoolPhotoActivity.class,
				CreateChoiceActivity.class, MyPhotoActivity.class, NotifyActivity.class, NotifyDetailActivity.class,
				SchoolActivity.class, SettingsActivity.class, MyFriendsActivity.class, ClassesManagementActivity.class };
		for (int i = 0; i < tiles.length; i++) {
			home.findViewById(tiles[i]).performClick();
			Intent next = shadowOf(home).getNextStartedActivity();
			assertNotNull(screens[i].getName(), next);
			assertEquals(screens[i].getName(), next.getComponent().getClassName());
			// The school screen is also built from the intent that home sent, to check that the
			// school name shows there too.
			if (screens[i] == SchoolActivity.class) {
				SchoolActivity school = Robolectric.buildActivity(SchoolActivity.class, next).setup().get();
				assertEquals("阳光幼儿园", text(school, R.id.tv_school_name));
			}
		}
		// The first back press only warns with a toast, and the second finishes home.
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertEquals("再按一次返回键关闭程序", ShadowToast.getTextOfLatestToast());
		assertTrue(!home.isFinishing());
		home.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(home.isFinishing());
	}

	@Test
	public void classSwitchMakesAnotherClassCurrent() throws Exception {
		final AccountLoginActivity login = login("teacher", "123456");
		until(() -> login.isFinishing());
		ClassesManagementActivity classes = Robolectric.setupActivity(ClassesManagementActivity.class);
		ListView list = (ListView) classes.findViewById(R.id.list);
		// Row 1's iv_pic must be visible before the switch.
		assertEquals(android.view.View.VISIBLE, list.getAdapter().getView(1, null, list).findViewById(R.id.iv_pic).getVisibility());
		// Clicking position 2 must make class 11 current and store its name along with its id.
		list.performItemClick(null, 2, 2);
		assertEquals("11", prefs(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML).getString("classesId", ""));
		assertEquals("中二班", prefs(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML).getString("classesName", ""));
	}

	@Test
	public void settingsCountQueueSwitchUploadsAndClearTheCachedPages() throws Exception {
		// Setup before the screen opens: user 2 signed in, uploads off through a g_code of "0",
		// one unsent queued post, and a cached first page for class 10 under the key "10data".
		signIn("2", "0", "10");
		prefs("G_state").edit().putString("g_code", "0").commit();
		android.database.sqlite.SQLiteDatabase db = RuntimeEnvironment.getApplication().openOrCreateDatabase("kindergarten", 0, null);
		db.execSQL("insert into New_Queue_table(content,fromUser,receiverUser,publicLevel,circleId,sendState,startTime) values(?,?,?,?,?,?,?)",
				new Object[] { "a", "2", "[]", 1, "10", 1, "2026-12-12" });
		prefs("classesPageOneData").edit().putString("10data", "{\"state\":1}").commit();
		final SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		assertEquals("1条未同步", text(settings, R.id.tv_notsend));
		SwitchButton upload = (SwitchButton) settings.findViewById(R.id.settings_switch);
		assertTrue(!upload.isChecked());
		upload.performClick();
		// Turning the switch on stores a g_code of "1".
		assertEquals("1", prefs("G_state").getString("g_code", ""));
		settings.findViewById(R.id.settings_clearfile).performClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		until(() -> "删除成功...".equals(ShadowToast.getTextOfLatestToast()));
		// The default "x" would come back if the key were removed, so the expected "" means the
		// key stays with an empty value.
		assertEquals("", prefs("classesPageOneData").getString("10data", "x"));
		int[] rows = { R.id.settings_userinfo, R.id.ll_userManager, R.id.settings_sendlist, R.id.settings_remindsets, R.id.settings_about };
		Class<?>[] screens = { SetsUserInfoActivity.class, AccountManagementActivity.class, QueueActivity.class,
				PushManagerActivity.class, SetsAboutWeActivity.class };
		// startedClass removes each start it reads, so each click is matched with its own screen.
		for (int i = 0; i < rows.length; i++) {
			settings.findViewById(rows[i]).performClick();
			assertEquals(screens[i].getName(), startedClass(settings));
		}
	}

	@Test
	public void updateIsOfferedAndDownloadedAgainAfterACancel() throws Exception {
		signIn("2", "0", "10");
		final SettingsActivity settings = Robolectric.setupActivity(SettingsActivity.class);
		settings.findViewById(R.id.settings_version).performClick();
		// While the server's version is unchanged, a check gives the no-update toast.
		until(() -> "版本暂无更新...".equals(ShadowToast.getTextOfLatestToast()));

		// Raising the server's version_code to "2.0" makes the next check offer an update.
		server.app.put("version_code", "2.0");
		settings.findViewById(R.id.settings_version).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		// Cancels the download from its dialog, then clears the recorded dialogs and toasts so the
		// checks below see only new ones.
		ShadowDialog.getLatestDialog().findViewById(R.id.none_canel).performClick();
		ShadowDialog.reset();
		ShadowToast.reset();
		settings.findViewById(R.id.settings_version).performClick();
		until(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After a cancel, accepting again must download once more and end in the package-check
		// failure toast.
		until(() -> "安装包校验失败...".equals(ShadowToast.getTextOfLatestToast()));
	}
}
