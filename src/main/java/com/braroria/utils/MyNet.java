/*
 * Reports whether the device has an active network connection, using ConnectivityManager.
 */
package com.braroria.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络工具类
 */
public class MyNet {
	/**
	 * 检查网络是否连接
	 * @param context
	 * @param timeout 超时(秒)
	 * @return
	 */
	public static boolean checkNet(Context context, int timeout) {
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			// This only reads the system's connection state and does not contact any host.
			return info != null && info.isConnected();
		} catch (Exception x) {
			// Any failure, such as a missing permission, counts as no network after being logged.
			MyLog.e("MyNet->checkNet()" + x.getMessage());
			return false;
		}
	}
}
