/*
 * String helper used for zero-padded months in the calendar.
 */
package com.solmeza.flyinghorse.home.Calendar.utils;

/**
 * 日历用的字符串工具。
 */
public class StringUtils {

    /**
     * 在 str 左边补 padStr，直到长度为 size，例如 leftPad("5", 2, "0") 得 "05"；已够长则原样返回。
     * padStr 为空时用空格补。
     */
    public static String leftPad(String str, int size, String padStr) {
        int pads = size - str.length();
        if (pads <= 0) {
            return str;
        }
        if (padStr == null || padStr.isEmpty()) {
            padStr = " ";
        }
        StringBuilder sb = new StringBuilder(size);
        while (sb.length() < pads) {
            sb.append(padStr);
        }
        // Trims the overshoot of a multi-character padStr: leftPad("7", 4, "ab") builds "abab",
        // cuts it to "aba" and returns "aba7".
        sb.setLength(pads);
        return sb.append(str).toString();
    }
}
