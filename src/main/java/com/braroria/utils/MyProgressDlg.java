/*
 * Wraps an Android ProgressDialog built with a message, with calls to show it, change its message
 * and dismiss it.
 */
package com.braroria.utils;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 进度对话框
 */
public class MyProgressDlg {
	private ProgressDialog dlg = null;

	public MyProgressDlg(Context context, String msg) {
		dlg = new ProgressDialog(context);
		dlg.setMessage(msg);
	}

	public void setMessage(String msg) {
		dlg.setMessage(msg);
	}

	public void show() {
		dlg.show();
	}

	/**
	 * 关闭对话框
	 */
	public void close() {
		// Dismisses only a dialog that is showing, so calling close twice, or before show, does
		// nothing.
		if (dlg.isShowing()) {
			dlg.dismiss();
		}
	}
}
