/*
 * Encrypts a string with AES in CBC mode, using a key and IV taken from fixed constants, and
 * returns Base64 without line breaks. Because the IV is fixed, the same input always yields the
 * same output.
 */
package com.lt.pms.yl.utils;

import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 登录密码的加密：AES/CBC/PKCS5Padding，固定的密钥和向量，结果为Base64(NO_WRAP)。
 * 服务器用同一个密钥、向量和算法解密（stubs/server中的解密与这里的常量必须一致）。
 */
public class CryptoSym {

	/** 算法 */
	private static final String ALGORITHM = "AES/CBC/PKCS5Padding";
	/** 密钥，16字节(UTF-8) */
	private static final String KEY = "lt.pms.yl.key.16";
	/** 向量，16字节(UTF-8) */
	private static final String IV = "lt.pms.yl.iv.016";

	public static String Encrypt(String content) throws Exception {
		Cipher cipher = Cipher.getInstance(ALGORITHM);
		// AES accepts only 16, 24 or 32 key bytes and CBC needs a 16-byte IV, so changing either
		// constant's byte length makes init throw.
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(KEY.getBytes("UTF-8"), "AES"),
				new IvParameterSpec(IV.getBytes("UTF-8")));
		// PKCS5 pads to a multiple of 16 bytes, so a 5-byte input becomes 16 bytes, which is 24
		// Base64 characters.
		byte[] encrypted = cipher.doFinal(content.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, Base64.NO_WRAP);
	}
}
