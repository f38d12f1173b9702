package com.selvenor.screen;

import android.content.Context;

/**
 * Screen size helpers.
 */
public class AppScreenMgr {

    /** Screen width in px. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
