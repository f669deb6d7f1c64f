/*
 * Computes MD5 digests of a string's UTF-8 bytes as lowercase hex text, in a 32-character full
 * form and a 16-character middle slice. Both public methods go through encrypt, which hashes the
 * bytes and passes the digest to bytes2HexStr. Any failure inside is rethrown as a plain Exception
 * with its message prefixed.
 */
package com.braroria.utils;

import android.text.TextUtils;

import java.security.MessageDigest;

public class MD5Utils {
	private static final String MD5_CHARSET = "UTF-8";
	
	/**
	 * 32位md5加密
	 * @param password
	 * @return
	 */
	public static final String encrypt32(String password) throws Exception  {
		return MD5Utils.encrypt(password, MD5_CHARSET);
	}

	/**
	 * 16位md5加密
	 * @param password
	 * @return
	 */
	public static final String encrypt16(String password) throws Exception  {
		String md5 = MD5Utils.encrypt(password, MD5_CHARSET);
		// Keeps hex characters 8 through 23, the middle 16 of the 32, which is the usual
		// 16-character MD5 form.
		return md5.substring(8, 24);
	}	
	
	/**
	 * MD5加密
	 * @param password 需要加密的内容
	 * @param charsetName 字符集名称
	 * @return
	 */
	private static final String encrypt(String password, String charsetName) throws Exception {
		// Null or empty input returns "" without hashing.
		if (TextUtils.isEmpty(password)) {
			return "";
		} else {
			String md5_result = "";
			try {
				// 生成实现指定摘要算法的 MessageDigest 对象。
				MessageDigest md = MessageDigest.getInstance("MD5");
				// 使用指定的字节数组更新摘要。
			    md.update(password.getBytes(charsetName));
			    // 通过执行诸如填充之类的最终操作完成哈希计算。
				byte[] b = md.digest();
				md5_result = MD5Utils.bytes2HexStr(b);
			} catch (Exception e) {
				throw new Exception("MD5加密错误," + e.getMessage());
			}
			return md5_result;
		}
	}
	
	/**
	 * byte转换为16进制字符串
	 * @param bytes 需要转换的byte
	 * @return String
	 */
	private static final String bytes2HexStr(byte[] bytes) {
		if (bytes == null) {
			return "";
		}
		
		StringBuilder strBuilder = new StringBuilder();
		int mByte;  
		String singleStr;
		int len = bytes.length;
		if (len > 0) {
			// 从每一个byte值转换成长度为2的Hex String，如果不足2位则进行补零操作。
			for(int i = 0; i < len; i++) {    
				// Masking with 0xFF turns a negative byte such as -1 into 255, so toHexString
				// gives "ff" instead of a sign-extended "ffffffff".
				mByte = bytes[i] & 0xFF;
				singleStr = Integer.toHexString(mByte);
				// Values below 16 give one digit, e.g. 10 -> "a", so a leading 0 keeps every byte
				// at exactly two characters: "0a".
				if (singleStr.length() == 1) {
					strBuilder.append("0");
				}
				strBuilder.append(singleStr);
			}
			return strBuilder.toString();
		} else {
			return "";
		}
	}
}
