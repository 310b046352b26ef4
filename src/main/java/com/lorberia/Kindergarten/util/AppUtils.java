/*
 * Returns the device's Android release string, read from Build.VERSION.
 */
package com.lorberia.Kindergarten.util;

public class AppUtils {



	public static String getOsVersion() {
		return android.os.Build.VERSION.RELEASE;
	}




}
