package com.lorberia.Kindergarten;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorberia.Kindergarten.util.ParameterUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/** Starts the stand-in server for each test, points the app at it, and signs in a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTest {
	/**
	 * A new server per test, stopped in stopServer.
	 */
	protected StandInServer server;

	@Before
	public void startServer() throws Exception {
		server = StandInServer.start();
		// Static fields, so each test must set them before any activity is built. Otherwise
		// requests would go to the previous test's server.
		ParameterUtil.webServiceUrl = server.base;
		ParameterUtil.headUrl = server.base;
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Stores the session of a signed-in user, as a login does. */
	protected void signIn(String uid, String roleType, String classesId) {
		// commit writes synchronously, so the session is stored before the next activity reads it.
		prefs(ParameterUtil.CUR_ACCOUNT_MANAGEMENT_XML).edit().putString("uid", uid).putString("RoleType", roleType)
				.putString("classesId", classesId).putString("loginState", "1").putString("refreshCount", "0").commit();
	}

	protected static SharedPreferences prefs(String name) {
		return RuntimeEnvironment.getApplication().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	/** Runs the main looper until the condition holds, for ten seconds at most. */
	protected static void until(Callable<Boolean> condition) throws Exception {
		// Idles before each check so posted work runs. Times out after ten seconds of wall-clock
		// time, polling every 20 ms. An exception from the condition, such as a null adapter, ends
		// the test at once instead of retrying.
		for (long end = System.currentTimeMillis() + 10000; System.currentTimeMillis() < end; Thread.sleep(20)) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
		}
		throw new AssertionError("timed out");
	}

	/** The popup window shown last. */
	protected static android.widget.PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** A finger pulled over v by dy pixels (down is positive). */
	protected static void pull(View v, float dy) {
		long t = SystemClock.uptimeMillis();
		// Only a down and an up are sent, with no moves between, 100 ms apart and sharing the same
		// down time.
		v.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 300, 0));
		v.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 10, 300 + dy, 0));
	}

	/** Scrolls the list to its end and pulls it up, as for the next page. */
	protected static void pullUp(android.widget.AbsListView list) {
		// The list must be at its end for the pull to count as a pull-up. Idling lays it out
		// first.
		list.setSelection(list.getCount() - 1);
		shadowOf(Looper.getMainLooper()).idle();
		pull(list, -200);
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The texts of the visible views under v. */
	protected static List<String> texts(View v) {
		List<String> all = new ArrayList<String>();
		// isShown is false for views under a hidden parent, so their texts are skipped even though
		// the recursion still visits them.
		if (v instanceof TextView && v.isShown()) {
			all.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				all.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return all;
	}
}
