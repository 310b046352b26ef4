package com.lorberia.Kindergarten.util;

import android.os.Environment;

/**
 * Server addresses, service names, local folders and preference file names shared by the screens.
 * The base URLs end in "/" and are not final, so a start or a test can point them at another server.
 */
public class ParameterUtil {
	/**
	 * Both base URLs must end in "/", since actions are appended straight after them.
	 */
	public static String webServiceUrl = "http://127.0.0.1:8080/";
	public static String headUrl = "http://127.0.0.1:8080/";
	public static String webWs_userInfo = "userInfo";
	public static String webWs_group = "group";
	public static String webWs_time = "time";
	public static String webVali = "";

	/**
	 * The storage root is read once, when the class loads.
	 */
	private static final String ROOT = Environment.getExternalStorageDirectory() + "/Kindergarten/";
	public static String userHeadImg = ROOT + "head/";
	public static String userCircleImg = ROOT + "circle/";
	public static String listImg = ROOT + "list/";
	public static String detailImgPath = ROOT + "detail/";
	public static String saveImgPath = ROOT + "save/";
	public static String dataImgPath = ROOT + "data/";
	public static String loadSharePicPath = ROOT + "share/";
	public static String loadShareDetailPicPath = ROOT + "sharedetail/";
	public static String saveImgTempPath = ROOT + "temp/";
	/**
	 * Gives ".../Kindergarten/tempsmall/". It is taken once from the first value, so reassigning
	 * saveImgTempPath later does not move it; every "temp" in the path is replaced.
	 */
	public static String saveImgTempPathSmall = saveImgTempPath.replace("temp", "tempsmall");
	public static String saveImgTempZipPath = ROOT + "zip/";

	public static String CUR_ACCOUNT_MANAGEMENT_XML = "cur_account_management";
	public static String ACCOUNT_MANAGEMENT_XML = "account_management";
	public static String CUR_ACCOUNT_SN_XML = "cur_account_sn";
	public static String CLASSES_XML = "classes";
	public static String LOGIN_TIME_OUT = "login_time_out";
}
