/*
 * Shows a full-screen splash for three seconds, then opens the main screen if the stored is_first
 * flag is true, or the guide screen if it is false or unset.
 */
package com.jalbetia.intelligentarbagecollection.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.selvenor.mvp.BaseActivity;
import com.selvenor.systemBar.AppSystemBarMgr;
import com.selvenor.util.AppSharePreferenceMgr;
import com.jalbetia.intelligentarbagecollection.R;

public class WelComeActivity extends BaseActivity {
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        // Hides the status bar inside getLayoutId so the splash layout takes the whole screen.
        AppSystemBarMgr.hideStatusBar(activity);
        return R.layout.activity_wel_come;
    }

    @Override
    protected void initViews(Bundle savedInstanceState) {
        // The delayed check reads is_first with a default of false, so a fresh install goes to the
        // guide screen.
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                boolean is_first = (Boolean) AppSharePreferenceMgr.get(activity,"is_first",false);
                if (is_first) {
                    gotoActivity(MainActivity.class,true);

                }else {
                    gotoActivity(GuideActivity.class,true);
                }
            }
        }, 3000);
    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initEvent() {

    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the pending delayed task, so no screen is opened after this activity has been
        // destroyed.
        handler.removeCallbacksAndMessages(null);
    }

}
