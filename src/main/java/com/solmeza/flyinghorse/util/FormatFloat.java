/*
 * Formats a float as a two-decimal amount string.
 */
package com.solmeza.flyinghorse.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * 金额格式：保留两位小数的文字。
 */
public class FormatFloat {

    /**
     * 如 12.5f → "12.50"，四舍五入到分
     */
    public static String m2(float value) {
        // Float.toString gives the shortest decimal, so 2.675f becomes "2.675" and rounds to
        // "2.68". Converting the float straight to BigDecimal would see 2.67499… and give "2.67".
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP).toPlainString();
    }
}
