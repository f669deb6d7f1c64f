/*
 * Static helpers that show messages to the user: modal AlertDialogs for information, errors with a
 * detail view, and confirmation, plus short or long Toasts at the default or centred position and
 * a status-bar notification. Each method builds and shows its UI at once from the given Context
 * and returns nothing, so callers react only through the button listeners they pass in. The error
 * dialog reuses the one-button info dialog to show its details.
 */
package com.braroria.utils;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.Gravity;
import android.widget.Toast;

/**
 * 消息提示类
 * 
 */

public class MyMsg {
	private static final String BUTTON_OK = "确定";
	private static final String BUTTON_CANCEL = "取消";
	private static final String BUTTON_KNOW = "我知道了";
	private static final String ERROR_DETAILS = "错误详情";
	
	/**
	 * 信息提示框(弹出框)
	 */
	public static void info(Context context, String message)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setTitle("提示");
		alertDialog.setMessage(message);
		// A null listener still dismisses the dialog when the button is tapped, and nothing else
		// happens.
		alertDialog.setPositiveButton(BUTTON_KNOW, null);
		alertDialog.show();
	}
	
	/**
	 * 信息提示框(弹出框)
	 */
	public static void info(Context context, String message, DialogInterface.OnClickListener listenerOK)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setIcon(android.R.drawable.ic_dialog_info);
		alertDialog.setTitle("提示");
		alertDialog.setMessage(message);
		// Same dialog as the two-argument form, but listenerOK runs when the single button is
		// tapped, so the caller can continue after the user acknowledges.
		alertDialog.setPositiveButton(BUTTON_KNOW, listenerOK);
		alertDialog.show();
	}
	
	/**
	 * 错误提示框(弹出框)
	 */
	public static void error(Context context, final String error, final String details)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle("错误");
		alertDialog.setMessage(error);
		alertDialog.setPositiveButton(BUTTON_KNOW, null);
		// The neutral button opens a second info dialog with the details; the parameters are final
		// so this listener can still read them after the method has returned.
		alertDialog.setNeutralButton(ERROR_DETAILS, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Null or blank details fall back to repeating the error text, e.g. details "  "
				// shows the error message again.
				if(details != null && details.trim().length() > 0){
					MyMsg.info(context, details);
				}
				else {
					MyMsg.info(context, error);
				}
			}
		});
		alertDialog.show();
	}

	/**
	 * 确认提示框(弹出框)
	 */
	public static void confirm(Context context, String message, DialogInterface.OnClickListener listenerOK)
	{
		AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
		alertDialog.setIcon(android.R.drawable.ic_dialog_alert);
		alertDialog.setTitle("确认");
		alertDialog.setMessage(message);
		// The positive slot carries the Cancel label and only dismisses; the caller's action is
		// bound to the neutral OK button, so listenerOK runs only on confirmation.
		alertDialog.setPositiveButton(BUTTON_CANCEL, null);
		alertDialog.setNeutralButton(BUTTON_OK, listenerOK);
		alertDialog.show();
	}
	
	/**
	 * 长时间消息框
	 */
	public static void toastL(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
	
	/**
	 * 短时间消息框
	 */
	public static void toastS(Context context, String message)
	{
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * 长时间消息框,屏幕中央
	 */
	public static void toastLC(Context context, String message)
	{
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_LONG);
		// Centred with no x or y offset; otherwise the same as toastL.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 短时间消息框,屏幕中央
	 */
	public static void toastSC(Context context, String message)
	{
		Toast toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}
	
	/**
	 * 状态栏通知提醒
	 */
	public static void notice(Context context, int noticeIcon, String notice, String noticeTitle, String noticeContent, Intent noticeIntent)
	{
		//实例化通知
		Notification notification = new Notification(noticeIcon, notice, System.currentTimeMillis());
		// Auto-cancel removes the entry when it is tapped; the notify id and the PendingIntent
		// request code are both 0 and FLAG_UPDATE_CURRENT is used, so a newer notice replaces one
		// still shown and its intent extras replace the earlier ones.
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		//设置铃声和震动
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		//声明通知管理器
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		//声明跳转Activity意图
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, noticeIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		//设置通知
		notification.setLatestEventInfo(context, noticeTitle, noticeContent, pendingIntent);
		//通知消息
		notificationManager.notify(0,notification);
	}
}
