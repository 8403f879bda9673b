/*
 * Replaces each GB2312 level-one hanzi in a string with a lowercase pinyin initial; every other
 * character is kept as it is. Each character is encoded to GB2312, and its two bytes become a
 * zone-position code. That code is looked up against the ranges bounded by SECTION_STARTS, and
 * SECTION_LETTERS gives the letter for the matching range. The output always has the same length
 * as the input. The lazily created singleton holds no per-call state.
 */
package com.bellebex.ultimatefram.util;

import java.nio.charset.Charset;

/**
 * 汉字转拼音首字母，供按A-Z分组排序(UltimateUtils.matchA_Z)使用。
 * GB2312一级汉字按拼音排列，按其区位码所在区间即可得到首字母；二级汉字与其他字符原样保留。
 */
public class CharacterParser {

	/**
	 * Resolved once and shared by every getFirstLetter call.
	 */
	private static final Charset GB2312 = Charset.forName("GB2312");

	/**
	 * 各声母首字的区位码(区号*100+位号)，最后一项是一级汉字之后的界限
	 */
	private static final int[] SECTION_STARTS = {
			1601, 1637, 1833, 2078, 2274, 2302, 2433, 2594, 2787, 3106, 3212, 3472,
			3635, 3722, 3730, 3858, 4027, 4086, 4390, 4558, 4684, 4925, 5249, 5590
	};

	/**
	 * 与SECTION_STARTS前23个区间对应的首字母(没有i、u、v开头的拼音)
	 */
	private static final char[] SECTION_LETTERS = {
			'a', 'b', 'c', 'd', 'e', 'f', 'g', 'h', 'j', 'k', 'l', 'm',
			'n', 'o', 'p', 'q', 'r', 's', 't', 'w', 'x', 'y', 'z'
	};

	private static CharacterParser mInstance;

	private CharacterParser() {
	}

	public static synchronized CharacterParser getInstance() {
		if (mInstance == null) {
			mInstance = new CharacterParser();
		}
		return mInstance;
	}

	/**
	 * 把字符串中的GB2312一级汉字换成其拼音首字母(小写)，其余字符不变。
	 * 例如"北京abc"得到"bjabc"。
	 *
	 * @param chs 原字符串
	 * @return 转换后的字符串，长度与原串相同
	 */
	public String getSelling(String chs) {
		StringBuilder builder = new StringBuilder(chs.length());
		for (int i = 0; i < chs.length(); i++) {
			char c = chs.charAt(i);
			// ASCII never maps to a letter, so it skips the encoder; only non-ASCII chars go
			// through the GB2312 lookup.
			builder.append(c < 0x80 ? c : getFirstLetter(c));
		}
		return builder.toString();
	}

	private char getFirstLetter(char c) {
		byte[] bytes = String.valueOf(c).getBytes(GB2312);
		// Only two-byte GB2312 encodings carry a zone-position code; anything else is returned
		// unchanged.
		if (bytes.length != 2) {
			return c;
		}
		// GB2312编码的两个字节各减0xA0即为区号与位号
		int code = ((bytes[0] & 0xFF) - 0xA0) * 100 + ((bytes[1] & 0xFF) - 0xA0);
		// Range i is [SECTION_STARTS[i], SECTION_STARTS[i+1]), so the last start serves only as an
		// upper bound. For example, bytes 0xB1 0xB1 give (0xB1-0xA0)*100 + (0xB1-0xA0) = 17*100+17
		// = 1717, which lies in [1637, 1833) and yields 'b'.
		for (int i = 0; i < SECTION_LETTERS.length; i++) {
			if (code >= SECTION_STARTS[i] && code < SECTION_STARTS[i + 1]) {
				return SECTION_LETTERS[i];
			}
		}
		// Codes below the first start, or at or above the last bound, match no range and pass
		// through unchanged.
		return c;
	}
}
