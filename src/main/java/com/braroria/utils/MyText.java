/*
 * Stateless string helpers: increment a zero-padded numeric id, split a string at the first
 * occurrence of a separator, match input against fixed regular expressions for digits, phone
 * numbers, email, postal codes, Chinese and wide characters and IPv4 addresses, and measure length
 * with wide characters counted as two. Each validator returns false for null before matching;
 * isEmail builds on containWidechar and length on isWidechar.
 */
package com.braroria.utils;

import java.math.BigInteger;

/**
 * 自定义String工具类
 * 
 */

public class MyText {
	/**
	 * 根据参数获取下一订单Id串
	 */
	public static String getNextOrderId(String orderId, int len)
	{
		String nextId = "";
		// A blank id or a non-positive width yields ""; the id must also be digits only, as
		// checked next.
		if(orderId == null || orderId.trim().length() <= 0 || len <= 0)
		{
			return nextId;
		}
		
		if(MyText.isNumber(orderId, false) == false)
		{
			return nextId;
		}
		
		// BigInteger takes a digit string of any length, such as a date-based id.
		BigInteger nextOrderId = new BigInteger(orderId).add(BigInteger.ONE);
		// Pads with zeros to at least len digits but never truncates: "0099" with len 4 gives
		// "0100", while "9999" gives "10000".
		String format = "%0"+len+"d";
		nextId = String.format(format, nextOrderId);
		return nextId;
	}
	
	/**
	 * 获取指定分割标记前子字符串
	 */
	public static String getBeforeStr(String src, String slipStr)
	{
		String subStr = "";
		if(src == null || src.trim().length() <= 0 || slipStr == null || slipStr.length() <= 0)
		{
			return subStr;
		}
		
		// Only the first occurrence splits: with "a=b=c" and "=", getBeforeStr returns "a" and
		// getAfterStr returns "b=c".
		int slipPos = src.indexOf(slipStr);
		if(slipPos < 0)
		{
			// A missing separator returns the whole source from both getBeforeStr and getAfterStr.
			subStr = src;
		}
		else
		{
			subStr = src.substring(0, slipPos);
		}
		
		return subStr;
	}
	
	
	/**
	 * 获取指定分割标记后字符串
	 */
	public static String getAfterStr(String src, String slipStr)
	{
		String subStr = "";
		if(src == null || src.trim().length() <= 0 || slipStr == null || slipStr.length() <= 0)
		{
			return subStr;
		}
		
		int slipPos = src.indexOf(slipStr);
		if(slipPos < 0)
		{
			subStr = src;
		}
		else
		{
			subStr = src.substring(slipPos + slipStr.length());
		}
		
		return subStr;
	}
	
	/**
	 * 判断是否全为数字(支持非负整型和浮点型)
	 */
	public static boolean isNumber(String str, boolean hasMark)
	{
		boolean isValid = true;
		
		if(str == null)
		{
			isValid = false;
			return isValid;
		}
		
		// Without hasMark only one or more digits pass, so signs, spaces and "" fail.
		String exp = "^[\\d]{1,}$";
		if(hasMark)
		{
			// With hasMark a single dot needs digits on both sides: "12.5" passes, "12." and ".5"
			// do not.
			exp = "^[\\d]{1,}\\.[\\d]{1,}$|^[\\d]{1,}$";
		}
		isValid = str.matches(exp);
		return isValid;
	}
	
	/**
	 * 电话号码合法性判断
	 */
	public static boolean isPhonecode(String str)
	{
		boolean isValid = true;
		
		if(str == null)
		{
			isValid = false;
			return isValid;
		}
		
		// Either 6 to 12 plain digits, or a 7 or 8 digit number with an optional 3 or 4 digit
		// prefix and suffix joined by hyphens, e.g. "010-12345678-123".
		String exp = "^([\\d]{6,12})$|^(\\d{3,4}-)?(\\d{7,8})(-(\\d{3,4}))?$";
		isValid = str.matches(exp);
		return isValid;
	}
	
	/**
	 * Email合法性判断
	 */
	public static boolean isEmail(String str)
	{
		boolean isValid = true;
		
		if(str == null)
		{
			isValid = false;
			return isValid;
		}
		
		// Any character above U+00FF fails before the pattern runs; the pattern then needs at
		// least one dot after '@', so "a@host" fails.
		if(containWidechar(str))
		{
			isValid = false;
			return isValid;
		}
		
		String EMAIL_PATTERN = "^[\\w-]+(\\.[\\w-]+)*@[\\w-]+(\\.[\\w-]+)+$";  
		/*
		 * EMAIL_PATTERN大体解释如下：		 
		 * 1。^[\w-]+表示邮件的'@'之前以数字、字母、下划线、减号开头，并且至少出现一次，即长度大于0  
		 * 2。(\.[\w-]+)*表示邮件的'@'之前可以包含0个或多个'.'，即可有或没有  
		 * 3。@[\w-]+表示匹配'@'之后的数字、字母、下划线、减号，并且至少出现一次
		 * 4。(\.[\w-]+)+表示邮件的最后部分，根域名前至少有一个'.',并且长度大于0
		 */
				
		isValid = str.matches(EMAIL_PATTERN);
		return isValid;
	}
	
	/**
	 * 邮编合法性判断
	 */
	public static boolean isPostcode(String str)
	{
		boolean isValid = true;
		
		if(str == null)
		{
			isValid = false;
			return isValid;
		}
		
		String exp = "^\\d{6}$";
		isValid = str.matches(exp);
		return isValid;
	}
	
	/**
	 * 判断是否全为中文
	 */
	public static boolean isChinese(String str)
	{
		boolean isValid = true;
		
		if(str == null)
		{
			isValid = false;
			return isValid;
		}
		
		String exp = "^[一-龥]+$";
		isValid = str.matches(exp);
		return isValid;
	}	
	
	/**
	 * 判断是否包含中文
	 */
	public static boolean containChinese(String str)
	{
		boolean isValid = true;
		
		if(str == null)
		{
			isValid = false;
			return isValid;
		}
		
		String exp = ".*[一-龥]+.*";
		isValid = str.matches(exp);
		return isValid;
	}
	
	/**
	 * 判断是否全为宽字符(全角)
	 */
	public static boolean isWidechar(String str)
	{
		boolean isValid = true;
		
		if(str == null)
		{
			isValid = false;
			return isValid;
		}
		
		// Wide means any character outside U+0000 to U+00FF, so Latin-1 accented letters count as
		// narrow.
		String exp = "^[^\\x00-\\xff]+$";
		isValid = str.matches(exp);
		return isValid;
	}	
	
	/**
	 * 判断是否包含宽字符(全角)
	 */
	public static boolean containWidechar(String str)
	{
		boolean isValid = true;
		
		if(str == null)
		{
			isValid = false;
			return isValid;
		}
		
		String exp = "^.*[^\\x00-\\xff]+.*$";
		isValid = str.matches(exp);
		return isValid;
	}
	
	/**
	 * IP地址合法性判断
	 */
	public static boolean isIP(String ip)
	{
		boolean isValid = true;
		
		if(ip == null || ip.trim().length() <= 0)
		{
			isValid = false;
			return isValid;
		}
		
		String exp = "\\b((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\.((?!\\d\\d\\d)\\d+|1\\d\\d|2[0-4]\\d|25[0-5])\\b";
		isValid = ip.matches(exp);
		return isValid;
	}
	
	/**
	 * 获取字符串长度(全角算二个字节)
	 */
	public static int length(String str)
	{
		int len = 0;
		
		// Blank input returns 0, so "   " measures 0, not 3.
		if(str == null || str.trim().length() <= 0)
		{
			return len;
		}
		
		int strlen = str.length();
		for(int i=0; i<strlen; i++) {
			String tmpstr = str.substring(i, i+1);
			// Counted one character at a time: "ab中" gives 1 + 1 + 2 = 4.
			if(MyText.isWidechar(tmpstr)) {
				len += 2;
			}
			else {
				len += 1;
			}
		}
		
		return len;
	}
}
