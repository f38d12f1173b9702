/*
 * Shows a short toast from any thread, posting it to the main looper when the caller runs
 * elsewhere. Toast is an alias of show.
 */
package com.selvenor.Toast;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts; safe from any thread, ignores an empty message.
 */
public class AppToastMgr {

    public static void show(Context context, final String message) {
        // A null context or a null or empty message returns without showing anything.
        if (context == null || TextUtils.isEmpty(message)) {
            return;
        }
        // The application context is preferred, so the toast keeps no reference to a short-lived
        // activity.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // The toast is always made on the main thread: directly here, otherwise through a Runnable
        // posted to the main looper.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                }
            });
        }
    }

    /** Same as {@link #show(Context, String)}. */
    public static void Toast(Context context, String message) {
        show(context, message);
    }
}
