/*
 * Small string helpers: an emptiness test and the rupee sign for prices.
 */
package com.lanvovan.rideshare.util;

public class StringUtil {

    /**
     * True for null or "". Blank text is not empty, so callers trim first where spaces must not count.
     */
    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    public static String getRupeeSymbol() {
        return "\u20B9";
    }
}
