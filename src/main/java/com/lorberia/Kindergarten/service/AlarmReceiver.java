/*
 * Starts KeepLinkService each time the repeating alarm from ServiceUtils.setAlarm fires, so the
 * keep-link request runs on schedule.
 */
package com.lorberia.Kindergarten.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent serviceIntent = new Intent(context,KeepLinkService.class);
		context.startService(serviceIntent);
	}

}
