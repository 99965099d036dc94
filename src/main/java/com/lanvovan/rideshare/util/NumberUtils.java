/*
 * Digit-only check; matches needs the whole string, so "", "-5" and "1.5" fail.
 */
package com.lanvovan.rideshare.util;

public class NumberUtils {

    /**
     * True when the text is one or more decimal digits, so Integer.parseInt can read it.
     */
    public static boolean isNumber(String s) {
        return s != null && s.matches("[0-9]+");
    }
}
