package com.selvenor.screen;

import android.content.Context;

/**
 * dp to px.
 */
public class DensityUtils {

    public static int dp2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    /** Same as {@link #dp2px(Context, float)}. */
    public static int dip2px(Context context, float dp) {
        return dp2px(context, dp);
    }
}
