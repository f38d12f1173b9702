/**
 * Stand-in for JPush's client interface (cn.jpush.android.api), written for this app: no push service is
 * reached. setAliasAndTags answers gotResult(0, alias, tags) on the main thread; stopPush/resumePush keep
 * the stopped state in the app's preferences (file "jpush_standin"), read by isPushStopped.
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.Set;

public class JPushInterface {
    private static final String KEY_STOPPED = "stopped";

    private JPushInterface() {
    }

    public static void setAliasAndTags(Context context, final String alias, final Set<String> tags,
                                       final TagAliasCallback callback) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).apply();
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).apply();
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    private static SharedPreferences prefs(Context context) {
        Context app = context.getApplicationContext();
        return (app != null ? app : context).getSharedPreferences("jpush_standin", Context.MODE_PRIVATE);
    }
}
