/*
 * Validates mainland resident ID numbers of 15 or 18 characters, widens 15-digit numbers to 18,
 * and reads sex, birthday and region out of a valid number. check, toCardId18 and parser share
 * isValid for the province and birthday, and getCheckCode for the final character. parser first
 * widens through toCardId18 and then calls check at level 3, so its results always come from a
 * valid 18-character number.
 */
package com.braroria.utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 身份证号码校验、15位转18位、解析(GB 11643)
 */
public class MyIDCard {
	//加权因子
	private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
	//校验码
	private static final char[] CHECK_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};
	//省级行政区划代码
	private static final List<String> PROVINCES = Arrays.asList("11", "12", "13", "14", "15", "21", "22", "23",
			"31", "32", "33", "34", "35", "36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52", "53",
			"54", "61", "62", "63", "64", "65", "71", "81", "82", "83", "91");

	/**
	 * 解析结果
	 */
	public static class ParseResult {
		public String sex;		//性别 1:男 2:女
		public String birthday;	//出生日期 yyyyMMdd
		public String region;	//行政区划代码(6位)
	}

	/**
	 * 校验身份证号码
	 * @param id 身份证号码(15位或18位)
	 * @param level 校验级别 1:低(只校验位数) 2:中(不校验校验位) 3:高(全部校验)，其他按高
	 */
	public static boolean check(String id, int level) {
		if (id == null || (id.length() != 15 && id.length() != 18)) {
			return false;
		}
		if (level == 1) {
			return true;
		}
		// Upper-casing lets a trailing lowercase x pass the regex and the check-character
		// comparison.
		id = id.toUpperCase();
		//15位：全数字，出生日期为19yyMMdd，无校验位
		if (id.length() == 15) {
			// A 15-digit number has a 6-digit yyMMdd at positions 6 to 11, and "19" is put in
			// front of it before the date check. Such numbers have no check character, so level 3
			// adds nothing for them.
			return id.matches("\\d{15}") && isValid(id.substring(0, 2), "19" + id.substring(6, 12));
		}
		if (!id.matches("\\d{17}[\\dX]") || !isValid(id.substring(0, 2), id.substring(6, 14))) {
			return false;
		}
		// Any level other than 1 or 2, for example 0 or 99, runs on to the full check below.
		if (level == 2) {
			return true;
		}
		return id.charAt(17) == getCheckCode(id);
	}

	/**
	 * 15位身份证号码转18位，18位原样返回(x转大写)，其他位数原样返回
	 */
	public static String toCardId18(String id) {
		if (id == null) {
			return "";
		}
		if (id.length() == 15 && id.matches("\\d{15}")) {
			// Inserts "19" after the 6-digit region. For example "150428840807001" becomes
			// "15042819840807001", and its check character '9' makes "150428198408070019".
			String id17 = id.substring(0, 6) + "19" + id.substring(6);
			return id17 + getCheckCode(id17);
		}
		if (id.length() == 18) {
			return id.toUpperCase();
		}
		// Anything else, including a 15-character value that is not all digits, comes back
		// unchanged, so check then rejects it.
		return id;
	}

	/**
	 * 解析身份证号码，校验(高)不通过返回null
	 */
	public static ParseResult parser(String id) {
		// A null id becomes "", which check rejects, so the result is null.
		String id18 = toCardId18(id);
		if (!check(id18, 3)) {
			return null;
		}
		ParseResult result = new ParseResult();
		//顺序码末位：奇数为男，偶数为女
		result.sex = (id18.charAt(16) - '0') % 2 == 1 ? "1" : "2";
		result.birthday = id18.substring(6, 14);
		result.region = id18.substring(0, 6);
		return result;
	}

	/**
	 * 省级代码及出生日期(yyyyMMdd，1900年起，不晚于当天)是否有效
	 */
	private static boolean isValid(String province, String birthday) {
		// A plain string comparison is enough here because both values are 8 digits.
		if (!PROVINCES.contains(province) || birthday.compareTo("19000101") < 0) {
			return false;
		}
		try {
			SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
			// Non-lenient parsing rejects impossible dates such as "19840230" instead of rolling
			// them over into March.
			format.setLenient(false);
			// The parsed date is midnight, so a birthday of today is still not after now and
			// passes.
			return !format.parse(birthday).after(new Date());
		} catch (Exception x) {
			return false;
		}
	}

	/**
	 * 计算校验码(ISO 7064 MOD 11-2)，取前17位
	 */
	private static char getCheckCode(String id) {
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * WEIGHT[i];
		}
		// Reads only the first 17 characters. For "15042819840807001" the weighted sum is 300, and
		// 300 % 11 = 3 picks '9'.
		return CHECK_CODE[sum % 11];
	}
}
