/*
 * Forwards info, debug and error messages with their tag to android.util.Log at the matching
 * level, adding nothing.
 */
package com.jalbetia.intelligentarbagecollection.jpush;

import android.util.Log;

/**
 * Log output of the push code.
 */
public class Logger {

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
