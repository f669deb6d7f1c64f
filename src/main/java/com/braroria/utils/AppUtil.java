/*
 * Static helpers that ask the PackageManager about other apps: the version code of a package,
 * whether a package is installed, and whether any activity answers an intent action. The package
 * lookups swallow NameNotFoundException and return a fallback value instead of throwing.
 */
package com.braroria.utils;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

public class AppUtil {
	
    /**
     * 检查应用程序版本号
     * @param context
     * @param packagename
     * @return
     */
    public static int getAppVersionCode(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) { }
        // An unknown package yields 1, the same value an installed package with version code 1
        // returns.
        if (packageInfo == null) {
            return 1;
        } else {
            return packageInfo.versionCode;
        }
    }
    
	/**
     * 检查应用程序是否安装
     * @param context
     * @param packagename
     * @return
     */
    public static boolean isAppInstalled(Context context, String packagename) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager()
                    .getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) { }
        if (packageInfo != null) {
            return true;
        } else {
            return false;
        }
    }
	
    public static boolean isIntentApp(Context context, String intentStr) {
    	PackageManager packageManager = context.getPackageManager();
    	Intent intent = new Intent(intentStr);
    	// MATCH_DEFAULT_ONLY counts only activities that accept CATEGORY_DEFAULT, i.e. those that
    	// startActivity could launch with this implicit intent.
    	List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
    	return (activities.size() > 0);
    }
}
