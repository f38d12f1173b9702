/**
 * Stand-in for Umeng share's UMShareAPI (com.umeng.socialize), written for this app: sign-in reaches no
 * platform. It completes on the main thread with the identity from the system properties umeng.openid,
 * umeng.name, umeng.iconurl and umeng.accesstoken (map keys openid, name, iconurl, accesstoken), and
 * reports onError when umeng.openid is not set.
 */
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

public class UMShareAPI {
    private static UMShareAPI instance;

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    public void doOauthVerify(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, UMAuthListener.ACTION_AUTHORIZE, listener);
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        signIn(platform, UMAuthListener.ACTION_GET_PROFILE, listener);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // nothing is waiting for a platform's answer
    }

    private void signIn(final SHARE_MEDIA platform, final int action, final UMAuthListener listener) {
        if (listener == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onStart(platform);
                String openid = System.getProperty("umeng.openid");
                if (TextUtils.isEmpty(openid)) {
                    listener.onError(platform, action, new IllegalStateException("umeng.openid is not set"));
                    return;
                }
                Map<String, String> data = new HashMap<>();
                data.put("openid", openid);
                put(data, "name", "umeng.name");
                put(data, "iconurl", "umeng.iconurl");
                put(data, "accesstoken", "umeng.accesstoken");
                listener.onComplete(platform, action, data);
            }
        });
    }

    private static void put(Map<String, String> data, String key, String property) {
        String value = System.getProperty(property);
        if (value != null) {
            data.put(key, value);
        }
    }
}
