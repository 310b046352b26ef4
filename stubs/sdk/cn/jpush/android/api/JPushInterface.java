// Stand-in for the push SDK (not served by any registry): no push service. It keeps the device id,
// whether push is stopped and the notification builders in this process.
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class JPushInterface {
	private static boolean stopped;
	private static final Map<Integer, BasicPushNotificationBuilder> builders = new HashMap<Integer, BasicPushNotificationBuilder>();

	/** A device id made once and kept in the app's preferences. */
	public static String getUdid(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("jpush", Context.MODE_PRIVATE);
		String udid = prefs.getString("udid", null);
		if (udid == null) {
			udid = UUID.randomUUID().toString();
			prefs.edit().putString("udid", udid).commit();
		}
		return udid;
	}

	public static void stopPush(Context context) {
		// Only sets a flag here; JPush itself stops its push service.
		stopped = true;
	}

	public static void resumePush(Context context) {
		stopped = false;
	}

	public static boolean isPushStopped(Context context) {
		return stopped;
	}

	public static void setPushNotificationBuilder(Integer id, BasicPushNotificationBuilder builder) {
		builders.put(id, builder);
	}

	public static BasicPushNotificationBuilder getPushNotificationBuilder(Integer id) {
		return builders.get(id);
	}
}
