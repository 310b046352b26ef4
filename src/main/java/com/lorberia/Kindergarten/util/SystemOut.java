package com.lorberia.Kindergarten.util;

import android.util.Log;

/** Debug output of the app. */
public class SystemOut {
	public static void println(String msg) {
		// String.valueOf logs a null message as the text "null".
		Log.d("Kindergarten", String.valueOf(msg));
	}
}
