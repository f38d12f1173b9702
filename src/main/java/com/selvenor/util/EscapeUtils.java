package com.selvenor.util;

/**
 * JavaScript-style unescape of texts the server sends escaped (%XX and %uXXXX).
 */
public class EscapeUtils {

    /** Decodes %uXXXX and %XX sequences; other characters, and a '%' not followed by hex, stay as they are. */
    public static String unescape(String src) {
        if (src == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder(src.length());
        int i = 0;
        while (i < src.length()) {
            char c = src.charAt(i);
            if (c == '%') {
                if (i + 5 < src.length() && src.charAt(i + 1) == 'u' && isHex(src, i + 2, 4)) {
                    sb.append((char) Integer.parseInt(src.substring(i + 2, i + 6), 16));
                    i += 6;
                    continue;
                }
                if (i + 2 < src.length() && isHex(src, i + 1, 2)) {
                    sb.append((char) Integer.parseInt(src.substring(i + 1, i + 3), 16));
                    i += 3;
                    continue;
                }
            }
            sb.append(c);
            i++;
        }
        return sb.toString();
    }

    private static boolean isHex(String s, int from, int count) {
        for (int i = from; i < from + count; i++) {
            if (Character.digit(s.charAt(i), 16) < 0) {
                return false;
            }
        }
        return true;
    }
}
