/*
 * Checks mobile numbers against a precompiled pattern; null is rejected instead of throwing.
 */
package com.bellebex.ultimatefram.util;

import java.util.regex.Pattern;

/**
 * 常用格式的正则校验。
 */
public class RegularUtil {

	/**
	 * 中国大陆手机号：1开头，第二位3~9，共11位数字
	 */
	private static final Pattern MOBILE = Pattern.compile("^1[3-9]\\d{9}$");

	private RegularUtil() {
	}

	/**
	 * @return 是否是有效的手机号
	 */
	public static boolean isValidMobile(String mobile) {
		// matches() requires the whole string, so "13812345678" passes, while "12812345678"
		// (second digit 2) and any string with spaces fail.
		return mobile != null && MOBILE.matcher(mobile).matches();
	}
}
