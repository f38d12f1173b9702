/*
 * Shows a toast for each way a share can end (success, failure or cancel) using the activity it
 * was built with. The start of a share shows nothing.
 */
package com.jalbetia.umengsocialshare.common;

import android.app.Activity;

import com.selvenor.Toast.AppToastMgr;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Tells the user how a share ended.
 */
public class MyShareListener implements UMShareListener {

    private final Activity activity;

    public MyShareListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onStart(SHARE_MEDIA platform) {
    }

    @Override
    public void onResult(SHARE_MEDIA platform) {
        AppToastMgr.show(activity, "分享成功");
    }

    @Override
    public void onError(SHARE_MEDIA platform, Throwable t) {
        // The Throwable is neither shown nor logged; the user sees only the failure toast.
        AppToastMgr.show(activity, "分享失败");
    }

    @Override
    public void onCancel(SHARE_MEDIA platform) {
        AppToastMgr.show(activity, "分享取消");
    }
}
