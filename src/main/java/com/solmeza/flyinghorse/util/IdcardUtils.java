/*
 * Checks a Chinese resident ID number by format, province prefix and a strict birth-date parse.
 * For 18-digit numbers it also compares the last character with the weighted-sum check code.
 */
package com.solmeza.flyinghorse.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * 居民身份证号码校验：15 位或 18 位，省份代码、出生日期和（18 位的）校验码都要正确。
 */
public class IdcardUtils {
    /**
     * 省级行政区代码（号码前两位）
     */
    private static final List<String> PROVINCE_CODES = Arrays.asList(
            "11", "12", "13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35", "36", "37",
            "41", "42", "43", "44", "45", "46", "50", "51", "52", "53", "54", "61", "62", "63", "64", "65",
            "71", "81", "82", "91");
    /**
     * 18 位号码前 17 位的加权因子
     */
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    /**
     * 加权和除以 11 的余数对应的校验码
     */
    private static final char[] CHECK_CODES = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public static boolean validateCard(String card) {
        if (card == null) return false;
        // Trimming and upper-casing let a lowercase "x" check character pass.
        String id = card.trim().toUpperCase();
        // A 15-digit number has its birth date as yyMMdd at indexes 6–11, and "19" is prefixed to
        // it.
        if (id.matches("\\d{15}")) {
            // 15 位号码的出生日期为 6 位，年份是 19xx
            return PROVINCE_CODES.contains(id.substring(0, 2)) && isBirthday("19" + id.substring(6, 12));
        }
        // An 18-digit number has yyyyMMdd at indexes 6–13 and may end in X.
        if (id.matches("\\d{17}[0-9X]")) {
            return PROVINCE_CODES.contains(id.substring(0, 2)) && isBirthday(id.substring(6, 14))
                    && id.charAt(17) == checkCode(id);
        }
        return false;
    }

    private static char checkCode(String id) {
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            // Only the first 17 characters, all digits here, are summed. Each char minus '0' gives
            // its digit value. A sum with remainder 2 maps to 'X'.
            sum += (id.charAt(i) - '0') * WEIGHTS[i];
        }
        return CHECK_CODES[sum % 11];
    }

    /**
     * yyyyMMdd 是真实存在的日期，在 1900 年之后且不晚于今天
     */
    private static boolean isBirthday(String yyyyMMdd) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects 19990230 instead of rolling it over to March 2.
        format.setLenient(false);
        try {
            Date birthday = format.parse(yyyyMMdd);
            // Both bounds are inclusive. 19000101 passes, and today's date parses to midnight,
            // which is not after now, so it passes too.
            return !birthday.before(format.parse("19000101")) && !birthday.after(new Date());
        } catch (ParseException e) {
            return false;
        }
    }
}
