/*
 * Maps two string flags onto Android notification defaults and registers the resulting style with
 * the push library.
 */
package com.lorberia.Kindergarten.util;

import android.app.Notification;
import android.content.Context;

import cn.jpush.android.api.BasicPushNotificationBuilder;
import cn.jpush.android.api.JPushInterface;

public class PushNotificationUtil {
	/** Push notifications sound with bell "1" and vibrate with vibrate "1". */
	public static void setStyleBasic(Context context, String bell, String vibrate) {
		BasicPushNotificationBuilder builder = new BasicPushNotificationBuilder(context);
		// Each flag adds its bit only when it equals "1". For example, bell "1" and vibrate "0"
		// give DEFAULT_SOUND alone. A null flag counts as off, since "1".equals(null) is false.
		builder.notificationDefaults = ("1".equals(bell) ? Notification.DEFAULT_SOUND : 0)
				| ("1".equals(vibrate) ? Notification.DEFAULT_VIBRATE : 0);
		// The style is registered under builder id 1.
		JPushInterface.setPushNotificationBuilder(1, builder);
	}
}
