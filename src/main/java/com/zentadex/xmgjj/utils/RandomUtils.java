/*
 * Builds random strings by drawing each character independently from 62 digits and letters, using
 * one shared SecureRandom. A length of 0 gives an empty string.
 */
package com.zentadex.xmgjj.utils;

import java.security.SecureRandom;

/**
 * 随机字符串(请求头 Nonce 等)。
 */
public class RandomUtils {

	private static final String CHARS = "0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ";
	private static final SecureRandom RANDOM = new SecureRandom();

	/**
	 * 生成由数字和大小写字母组成的指定长度随机串
	 */
	public static String randomString(int length) {
		StringBuilder sb = new StringBuilder(length);
		for (int i = 0; i < length; i++) {
			sb.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
		}
		return sb.toString();
	}
}
