/*
 * Signs two strings by sorting them with the shared key, joining them and hashing the result with
 * SHA-1 into lowercase hex.
 */
package com.zentadex.xmgjj.utils;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;

public class SignUtil {
	
	public static String signKey = "SIGN_KEY_PLACEHOLDER";

	/**
	 * key,a,b排序后加密为数字指纹
	 * 
	 * @return 数字指纹
	 */
	public static String sign(String a, String b) {
		String signed = null;
		String[] signTemp = { signKey, a, b };
		// Sorting makes the argument order irrelevant, so sign(x, y) equals sign(y, x); a null
		// argument makes the sort throw.
		Arrays.sort(signTemp);
		String temp = signTemp[0].concat(signTemp[1]).concat(signTemp[2]);
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-1");
			signed = toHex(md.digest(temp.getBytes()));
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		return signed;
	}

	public static String toHex(byte input[]) {
		StringBuffer output = new StringBuffer(input.length * 2);
		for (int i = 0; i < input.length; i++) {
			// Masking turns the signed byte into 0–255, and values under 16 get a leading 0. For
			// example, -1 gives ff and 10 gives 0a.
			int current = input[i] & 0xff;
			if (current < 16) {
				output.append(0);
			}
			output.append(Integer.toHexString(current));
		}
		return output.toString();
	}

}
