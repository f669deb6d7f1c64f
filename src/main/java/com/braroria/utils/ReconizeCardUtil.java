/*
 * Starts an external card-recognition screen through an implicit intent with the extra save set to
 * false, and shows an info dialog instead if starting it throws any exception.
 */
package com.braroria.utils;

import android.app.Activity;
import android.content.Intent;

/**
 * 身份证识别工具类
 * 
 */
public class ReconizeCardUtil {
	//安装包下载地址
	public static String ZJSBAPKURL = "http://203.0.113.10:8006/Download/AppStore/Android/Zjsb/zjsb.apk";

	/**
	 * 启动识别画面
	 */
	public static void startReconizeActivity(Activity context, int requestCode) {
		try {
			Intent intentReadCard = new Intent("com.braroria.action.CI");
			intentReadCard.putExtra("save", false);
			context.startActivityForResult(intentReadCard, requestCode);
		} catch (Exception e) {
			MyMsg.info(context, "未安装身份证识别");
		}
	}
}
