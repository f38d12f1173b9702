/** Stand-in for Umeng share's image media (com.umeng.socialize.media), written for this app: keeps the resource id. */
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    private final int resId;

    public UMImage(Context context, int resId) {
        this.resId = resId;
    }
}
