package com.selvenor.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Time conversions.
 */
public class TimeUtil {

    private static final String[] PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd'T'HH:mm:ss",
            "yyyy/MM/dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** A date-time such as "2018-05-04 10:00:00" as milliseconds since 1970 (a number string); "0" when unreadable. */
    public static String getTimeTwo(String time) {
        if (time == null) {
            return "0";
        }
        time = time.trim();
        if (time.matches("\\d+")) {
            return time;
        }
        for (String pattern : PATTERNS) {
            try {
                return String.valueOf(new SimpleDateFormat(pattern, Locale.US).parse(time).getTime());
            } catch (ParseException ignored) {
                // try the next pattern
            }
        }
        return "0";
    }
}
