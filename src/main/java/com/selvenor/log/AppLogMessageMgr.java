/*
 * Thin wrappers over android.util.Log for error and debug output; the one-argument e() forwards to
 * the two-argument form with the class's fixed tag.
 */
package com.selvenor.log;

import android.util.Log;

/**
 * Log helpers (null messages are logged as "null").
 */
public class AppLogMessageMgr {

    private static final String TAG = "AppLogMessageMgr";

    public static void e(String msg) {
        e(TAG, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }
}
