package com.selvenor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date strings.
 */
public class AppDateMgr {

    /** Now as "yyyy-MM-dd HH:mm:ss" (the format TimeUtil.getTimeTwo reads). */
    public static String todayYyyyMmDdHhMmSs() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
