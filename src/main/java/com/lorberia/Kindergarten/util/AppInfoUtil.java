/*
 * Decides foreground or background from the system's list of running app processes, looking for
 * the process named after this app's package.
 */
package com.lorberia.Kindergarten.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppInfoUtil {
	/** True unless the app's process is in the foreground. */
	public static boolean isApplicationBroughtToBackground(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		// A null list, or no process with the package name, falls through to true.
		if (processes != null) {
			for (ActivityManager.RunningAppProcessInfo process : processes) {
				if (process.processName.equals(context.getPackageName())) {
					return process.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
				}
			}
		}
		return true;
	}
}
