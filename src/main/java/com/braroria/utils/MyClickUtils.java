/*
 * Throttles taps app-wide with one static timestamp, so a tap less than a second after the last
 * accepted one on any screen is reported as a repeat.
 */
package com.braroria.utils;

/**
 * 防止重复点击
 */
public class MyClickUtils {
	//上次有效点击时间(所有界面共用)
	private static long lastClickTime;

	/**
	 * 是否快速点击(1秒内的再次点击)
	 * @return
	 */
	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A refused tap leaves lastClickTime alone, so the second is counted from the last
		// accepted tap. A zero or negative gap, such as a clock set back, counts as a new tap.
		if (0 < timeD && timeD < 1000) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
