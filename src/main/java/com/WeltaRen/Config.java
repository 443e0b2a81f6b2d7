/*
 * Holds the fixed update and media storage paths on external storage. It also holds the
 * per-account snapshot and video directories, which stay empty strings until InitUserDir fills
 * them.
 */
package com.WeltaRen;

public class Config {
	
	/** Setting "update.url" points the update check at another server. */
	public static final String UPDATE_URL = System.getProperty("update.url", "http://update.example/liveupdate.aspx?p=app_android");
	
	public static final String UPDATE_APK_PATH = "/sdcard/NewMEye/UpdateAPK/";
	public static final String UPDATE_APK_NAME = "update.apk";
	private static final String IMAGE_DIR = "/sdcard/NewMEye/Snap/";	
	private static final String VIDEO_DIR = "/sdcard/NewMEye/Video/";	
	public static String UserImageDir = "";
	public static String UserVideoDir = "";
	
	
	/**
	 * Both directories use the same name segment from server, user and password, and each ends in
	 * a slash so a file name can be appended directly.
	 */
	public static void InitUserDir(String server, String userName, String passWord){
		UserImageDir = IMAGE_DIR + Utility.ToFileName(server, userName, passWord) + "/";
		UserVideoDir = VIDEO_DIR + Utility.ToFileName(server, userName, passWord) + "/";
	}

}
