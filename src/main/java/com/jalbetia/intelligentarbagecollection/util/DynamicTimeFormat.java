/*
 * Formats refresh times relative to now and places the result into the caller's template through
 * String.format. It picks among just now, minutes ago, today, yesterday, month-day with time, and
 * the full date. The choice depends on elapsed minutes first, then calendar year and day of year.
 */
package com.jalbetia.intelligentarbagecollection.util;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Refresh-header time: the "%s" of the given format is filled with a relative time
 * ("刚刚", "5分钟前", "今天 10:20", "昨天 10:20", "03-12 10:20", "2017-03-12").
 */
public class DynamicTimeFormat extends SimpleDateFormat {

    private final String format;

    public DynamicTimeFormat(String format) {
        // The parent pattern is fixed and format never uses it; the caller's "%s" template is kept
        // in the format field.
        super("yyyy-MM-dd HH:mm", Locale.CHINA);
        this.format = format;
    }

    @Override
    public StringBuffer format(Date date, StringBuffer toAppendTo, FieldPosition pos) {
        Calendar now = Calendar.getInstance();
        Calendar then = Calendar.getInstance();
        then.setTime(date);
        // Whole minutes, truncated: 59 seconds gives 0 and "刚刚". A future date gives a negative
        // count, which also shows "刚刚".
        long minutes = (now.getTimeInMillis() - then.getTimeInMillis()) / 60000;
        String text;
        if (minutes < 1) {
            text = "刚刚";
        } else if (minutes < 60) {
            text = minutes + "分钟前";
        } else if (now.get(Calendar.YEAR) != then.get(Calendar.YEAR)) {
            text = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
        } else {
            // Day-of-year difference within one year: 0 is today, 1 is yesterday, and anything
            // else, such as 71 minus 69 = 2, falls back to the MM-dd HH:mm form.
            int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
            String time = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
            text = days == 0 ? "今天 " + time : days == 1 ? "昨天 " + time
                    : new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
        }
        return toAppendTo.append(String.format(format, text));
    }
}
