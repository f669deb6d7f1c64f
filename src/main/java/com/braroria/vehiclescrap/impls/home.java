/*
 * Checks that the device's company settings and operator are set before home functions run. It
 * shows an alert dialog and returns false at the first missing item.
 */
package com.braroria.vehiclescrap.impls;

import android.app.AlertDialog;
import android.content.Context;

import com.braroria.vehiclescrap.R;

/**
 * 首页
 */
public class home {

	/**
	 * 首页功能验证(基础信息的合法性验证)
	 */
	public static boolean validate(Context context) {
		String prompt = null;
		String companyId = Settings.getCompanyId(context);
		String companyName = Settings.getCompanyName(context);
		String operator = Settings.getOperator(context);
		// Company id and name are checked first, so when both these and the operator are missing,
		// only the activation prompt appears.
		if (companyId == null || companyId.length() <= 0 || companyName == null || companyName.length() <= 0) {
			prompt = "设备未激活，请先激活设备！";
		} else if (operator == null || operator.length() <= 0) {
			prompt = "操作人信息未设置，请设置！";
		}

		if (prompt != null) {
			new AlertDialog.Builder(context).setIcon(null).setTitle("提示").setMessage(prompt)
					.setNegativeButton(R.string.btn_know, null).show();
			// show() does not block, so false is returned while the dialog is still open; the
			// button has no listener and only dismisses it.
			return false;
		}

		return true;
	}
}
