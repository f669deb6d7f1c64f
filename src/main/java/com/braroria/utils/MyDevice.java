/*
 * Static readers of device and telephony facts: a device identifier, phone and network type, SIM
 * state and serial number, whether external storage is mounted, and the OS release string. Each
 * method that takes a Context returns "" or 0 when the context is null. getDeviceId branches on
 * MyApp.VERSION_NAME: the xam variant returns Settings.getActivePhone, and other variants use the
 * TelephonyManager device id, with a hashed UTDevice id as fallback.
 */
package com.braroria.utils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.braroria.vehiclescrap.impls.Settings;
import com.ta.utdid2.device.UTDevice;

public class MyDevice {
	public static String getDeviceId(Context context) {
		String mDeviceId = "";
		if (context == null) {
			return mDeviceId;
		} else {
			if (MyApp.VERSION_NAME.equals(MyApp.VERSION_XAM)) {
				return Settings.getActivePhone(context);
			} else {
				TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				// The result can be null or empty, e.g. on devices without telephony; then the
				// 16-character MD5 slice of the utdid is used, so the id still has a fixed length.
				mDeviceId = tel.getDeviceId();
				if (TextUtils.isEmpty(mDeviceId)) {
					try {
						String utdid = UTDevice.getUtdid(context);
						mDeviceId = MD5Utils.encrypt16(utdid);
					} catch (Exception e) {
						// A hashing failure is only logged, leaving mDeviceId as TelephonyManager
						// returned it, null or empty.
						MyLog.e("MyDevice->getDeviceId()" + e.getMessage());
					}				
				}
			}
		}
		return mDeviceId;
	}
	
	//手机制式，如TelephonyManager.PHONE_TYPE_GSM
	public static int getPhoneType(Context context) {
		if (context == null) {
			// 0 equals TelephonyManager.PHONE_TYPE_NONE, so a null context reads as a device with
			// no phone radio.
			return 0;
		} else {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tel.getPhoneType();
		}
	}
	
	//网络类型，如TelephonyManager.NETWORK_TYPE_GPRS
	public static int getNetworkType(Context context) {
		if (context == null) {
			// 0 equals TelephonyManager.NETWORK_TYPE_UNKNOWN.
			return 0;
		} else {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tel.getNetworkType();
		}
	}
	
	//SIM卡状态，如TelephonyManager.SIM_STATE_READY
	public static int getSimSate(Context context) {
		if (context == null) {
			// 0 equals TelephonyManager.SIM_STATE_UNKNOWN.
			return 0;
		} else {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			return tel.getSimState();
		}
	}
	
	public static String getSimSerialNumber(Context context) {
		String mSimSerialNumber = "";
		if (context == null) {
			return mSimSerialNumber;
		} else {
			TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			int iSimState = tel.getSimState();
			// States PIN_REQUIRED (2) through READY (5) mean a card is present, whether locked or
			// ready; UNKNOWN (0) and ABSENT (1) skip the read and return "".
			if (iSimState >= TelephonyManager.SIM_STATE_PIN_REQUIRED && iSimState <= TelephonyManager.SIM_STATE_READY) {
				String simSerial = tel.getSimSerialNumber();
				if (simSerial != null) {
					mSimSerialNumber = simSerial;
				}
			}
		}
		return mSimSerialNumber;
	}
	
    //是否存在sd卡
	public static boolean isHasSD() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}
	
	//当前手机系统的版本号
	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
}
