/*
 * Decrypts Base64 text with AES in ECB mode with PKCS5 padding and returns the result as UTF-8
 * text; the key is the UTF-8 bytes of the given string.
 */
package com.braroria.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES解密(AES/ECB/PKCS5Padding，密文Base64)
 */
public class AESUtil {
	/**
	 * 解密
	 * @param cipherText Base64密文
	 * @param key 16位密钥
	 * @return 明文
	 */
	public static String Decrypt(String cipherText, String key) throws Exception {
		// AES accepts only 16, 24 or 32 key bytes, so any other length makes init throw. Bad
		// Base64, a wrong key or broken padding also reach the caller as exceptions.
		SecretKeySpec keySpec = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, keySpec);
		byte[] plain = cipher.doFinal(Base64.decode(cipherText, Base64.DEFAULT));
		return new String(plain, "UTF-8");
	}
}
