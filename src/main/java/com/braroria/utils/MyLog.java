/*
 * Sends every message to the Android log and also appends it as a row to the Log table of the log
 * database, tagged with level, time and the current user. v and e both go through write. write is
 * synchronized, and the isWriting flag stops a nested call on the same thread while a row is being
 * stored. Every error in the database path is caught, so logging never throws to the caller.
 */
package com.braroria.utils;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日志类：写入log.db3的Log表，同时输出到系统日志
 */
public class MyLog {
	/**
	 * Shared tag for every message sent to the Android log.
	 */
	private static final String TAG = "VehicleScrap";
	//正在写日志(防止MySqlite出错时再调用MyLog造成递归)
	private static boolean isWriting = false;

	/**
	 * 一般日志
	 */
	public static void v(String content) {
		// String.valueOf turns a null message into "null" before it reaches Log.
		Log.v(TAG, String.valueOf(content));
		write("V", content);
	}

	/**
	 * 异常日志
	 */
	public static void e(String content) {
		Log.e(TAG, String.valueOf(content));
		write("E", content);
	}

	/**
	 * 写入日志库，日志库不存在(未初始化)时不写，任何错误都不抛出
	 */
	private static synchronized void write(String level, String content) {
		// synchronized does not block the same thread from re-entering, so this flag is what drops
		// a nested write, for example one started by a MySqlite error logged through MyLog.e. A
		// nested message is then only in the Android log.
		if (isWriting) {
			return;
		}
		isWriting = true;
		MySqlite db = null;
		try {
			// Opened with openLog, never getInstance: getInstance would close the shared instance
			// that the caller may be using.
			db = new MySqlite(MyConstant.DB_LOG);
			if (db.openLog()) {
				// Before the application instance exists, the row records "admin" as user id and
				// name.
				MyApp app = MyApp.getInstance();
				db.setValue("Level", level);
				db.setValue("Content", content);
				// Milliseconds are kept so that rows written within the same second still sort in
				// order.
				db.setValue("Time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()));
				db.setValue("UserId", app != null ? app.UserId : "admin");
				db.setValue("UserName", app != null ? app.UserName : "admin");
				db.insert("Log");
			}
		} catch (Exception x) {
			Log.e(TAG, "MyLog->write()" + x.getMessage());
		} finally {
			if (db != null) {
				db.close();
			}
			// Cleared in finally, so the flag never stays set after a failure and the next message
			// is still written.
			isWriting = false;
		}
	}
}
