/*
 * Reads the installed package's versionName. Compares dotted version strings segment by segment,
 * padding the shorter one with "0" and stopping at the first segment that differs.
 */
package com.bellebex.ultimatefram.util;

import android.content.Context;
import android.content.pm.PackageManager;

import java.math.BigInteger;

/**
 * 版本号工具：读取应用的versionName，比较点分版本号。
 */
public class CompareVersion {

	private CompareVersion() {
	}

	/**
	 * @return 应用的versionName；取不到时为""
	 */
	public static String getVersionName(Context context) {
		try {
			String name = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
			// versionName may be null, so callers always get a non-null string.
			return name == null ? "" : name;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return "";
		}
	}

	/**
	 * 逐段比较点分版本号，缺少的段按0计，首尾空白忽略；数字段按数值比较，否则按字符串比较。
	 * 例如"1.2.10"比"1.2.9"大，"1.0"与"1.0.0"相等。
	 *
	 * @return version1较大为1，相等为0，较小为-1
	 */
	public static int compareVersion(String version1, String version2) {
		// The regex splits on a literal dot. A null argument throws NullPointerException here.
		String[] parts1 = version1.trim().split("\\.");
		String[] parts2 = version2.trim().split("\\.");
		int length = Math.max(parts1.length, parts2.length);
		for (int i = 0; i < length; i++) {
			// A missing trailing segment reads as "0", so "1.0" and "1.0.0" tie at every index and
			// return 0.
			String p1 = i < parts1.length ? parts1[i].trim() : "0";
			String p2 = i < parts2.length ? parts2[i].trim() : "0";
			int result = comparePart(p1, p2);
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}

	private static int comparePart(String p1, String p2) {
		// BigInteger keeps long numeric segments from overflowing. If either side is not all
		// digits, plain String.compareTo decides, so "10" vs "9a" gives -1 because '1' < '9'.
		if (p1.matches("\\d+") && p2.matches("\\d+")) {
			return Integer.signum(new BigInteger(p1).compareTo(new BigInteger(p2)));
		}
		return Integer.signum(p1.compareTo(p2));
	}
}
