package com.selvenor.systemBar;

import android.app.Activity;
import android.view.WindowManager;

/**
 * Status bar helpers.
 */
public class AppSystemBarMgr {

    /** Full screen without the status bar (call before or after setContentView). */
    public static void hideStatusBar(Activity activity) {
        activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }
}
