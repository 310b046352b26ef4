/*
 * Holds the app's JPush message permission name as a string constant.
 */
package com.lorberia.Kindergarten;

public final class Manifest {
	public static final class permission {
		public static final java.lang.String JPUSH_MESSAGE = "com.lorberia.Kindergarten.permission.JPUSH_MESSAGE";
	}
}
