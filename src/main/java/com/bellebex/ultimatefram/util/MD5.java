package com.bellebex.ultimatefram.util;

import java.security.MessageDigest;

/**
 * Calculating the MD5 value
 */
public class MD5 {
	private MD5(){}

	/**
	 * Calculating the MD5 value
	 *
	 * @param input The data of the input buffer
	 * @return String MD5
	 */
	public static String getMessageDigest(byte[] input) {
		char[] hexDigits = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};
		StringBuilder digest = new StringBuilder();
		try {
			MessageDigest algorithm = MessageDigest.getInstance("MD5");
			algorithm.update(input);
			byte[] hash = algorithm.digest();
			char[] str = new char[hash.length * 2];
			int k = 0;
			for(byte bt : hash) {
				// Each byte becomes two lowercase hex chars, high nibble first. & 0xf drops sign
				// extension, so byte 0xAB gives "ab".
				str[k++] = hexDigits[bt >>> 4 & 0xf];
				str[k++] = hexDigits[bt & 0xf];
			}
			digest = digest.append(str);
		} catch (Exception  ignored){
		}
		// Empty if hashing fails.
		return digest.toString();
	}
}
