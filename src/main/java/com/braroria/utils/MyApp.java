/*
 * Application subclass that holds app-wide state: which build variant is active, the current
 * user's login fields and server time, and a static handle to the running instance. onCreate
 * stores that handle, so getInstance returns null until the framework has created the application.
 */
package com.braroria.utils;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

public class MyApp extends Application {
	public static String VERSION_XAM = "xam";
	public static String VERSION_GENERAL = "general";
	/**
	 * Build variant selector; MyDevice compares it with VERSION_XAM to choose where the device id
	 * comes from.
	 */
	public static String VERSION_NAME = VERSION_GENERAL;
	public static int LIST_DIALOG_MIN_VERSION = 23;
	
	private static MyApp instance = null;
	
	public String UserId = "admin";
	public String UserName = "admin";
	public String Password = "";
	public String ServerTime = "";
	
	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
		
	public static MyApp getInstance() {
		return instance;
    }
	
	//获取app版本名称
	public static String getVersion(Context mContext) {
		// Reads the fixed package "com.braroria.vehiclescrap", not the caller's package. Returns ""
		// when it is not found.
		String version = "";
		try {
			PackageManager manager = mContext.getPackageManager();
			PackageInfo info = manager.getPackageInfo("com.braroria.vehiclescrap", 0);
			version = info.versionName;
		} catch (PackageManager.NameNotFoundException x) {
			MyLog.e("MyApp->getVersion()" + x.getMessage());
		}
		return  version;
	}
}
