package com.selvenor.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * System date strings.
 */
public class AppSysDateMgr {

    /** Now as "yyyy-MM-dd HH:mm:ss". */
    public static String getSysDateByFull() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
    }
}
