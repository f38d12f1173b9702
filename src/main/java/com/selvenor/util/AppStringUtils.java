package com.selvenor.util;

/**
 * String helpers.
 */
public class AppStringUtils {

    /** Masks a phone number: keeps the first 3 and last 4 characters (13812345678 -> 138****5678); in a shorter one the 4th to 7th characters are masked, the rest kept. */
    public static String replaceTell(String tell) {
        if (tell == null) {
            return "";
        }
        int n = tell.length();
        if (n <= 3) {
            return tell;
        }
        int keepEnd = n >= 11 ? 4 : Math.max(0, n - 7);
        StringBuilder sb = new StringBuilder(tell.substring(0, 3));
        for (int i = 3; i < n - keepEnd; i++) {
            sb.append('*');
        }
        return sb.append(tell.substring(n - keepEnd)).toString();
    }

    /** Drops trailing zeros of a decimal and a trailing dot: "12.50" -> "12.5", "12.0" -> "12". */
    public static String subZeroAndDot(String s) {
        if (s != null && s.indexOf('.') > 0) {
            s = s.replaceAll("0+$", "").replaceAll("\\.$", "");
        }
        return s;
    }
}
