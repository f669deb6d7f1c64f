/*
 * Formats the current date and time and converts between the compact digit form and the dashed
 * form. Each call builds its own SimpleDateFormat. The converters rewrite only strings of exactly
 * the expected shape and pass everything else through.
 */
package com.braroria.utils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 日期时间工具类
 * 短格式：yyyyMMdd / yyyyMMddHHmmss，长格式：yyyy-MM-dd / yyyy-MM-dd HH:mm:ss
 */
public class MyDateTime {

	/**
	 * 当前日期(时间)短格式
	 * @param hasTime false:yyyyMMdd true:yyyyMMddHHmmss
	 */
	public static String getNowShort(boolean hasTime) {
		return new SimpleDateFormat(hasTime ? "yyyyMMddHHmmss" : "yyyyMMdd").format(new Date());
	}

	/**
	 * 当前时间短格式 yyyyMMddHHmmss
	 */
	public static String getNowShort() {
		return getNowShort(true);
	}

	/**
	 * 当前日期(时间)长格式
	 * @param hasTime false:yyyy-MM-dd true:yyyy-MM-dd HH:mm:ss
	 */
	public static String getNowLong(boolean hasTime) {
		return new SimpleDateFormat(hasTime ? "yyyy-MM-dd HH:mm:ss" : "yyyy-MM-dd").format(new Date());
	}

	/**
	 * 短格式转长格式，其他内容原样返回，null返回""
	 */
	public static String toLong(String str) {
		if (str == null) {
			return "";
		}
		// Only an exact 8- or 14-digit run is rewritten. For example "20240310120000" becomes
		// "2024-03-10 12:00:00", while "2024/03/10" is returned as it is.
		if (str.matches("\\d{8}")) {
			return str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8);
		}
		if (str.matches("\\d{14}")) {
			return str.substring(0, 4) + "-" + str.substring(4, 6) + "-" + str.substring(6, 8) + " "
					+ str.substring(8, 10) + ":" + str.substring(10, 12) + ":" + str.substring(12, 14);
		}
		return str;
	}

	/**
	 * 长格式转短格式，其他内容原样返回，null返回""
	 */
	public static String toShort(String str) {
		if (str == null) {
			return "";
		}
		// Takes a dashed date with an optional time. Stripping dashes, spaces and colons turns
		// "2024-03-01" into "20240301" and "2024-03-10 12:00:00" into "20240310120000".
		if (str.matches("\\d{4}-\\d{2}-\\d{2}( \\d{2}:\\d{2}:\\d{2})?")) {
			return str.replaceAll("[- :]", "");
		}
		return str;
	}

	/**
	 * 根据当前时间取整数(流水号初值)
	 */
	public static int getIntByTime() {
		// The last three digits of the current second (0-999): below both counters' wrap points
		// (person id 10000, car id 1000), so either counter continues from it instead of being
		// reset to 1 on first use.
		return (int) (System.currentTimeMillis() / 1000 % 1000);
	}
}
