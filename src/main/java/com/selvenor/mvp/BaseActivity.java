package com.selvenor.mvp;

import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;

import com.selvenor.Toast.AppToastMgr;

/**
 * Base of every screen: builds the screen in a fixed order (getLayoutId, initViews, initData,
 * initEvent), starts other screens, shows a loading dialog, and passes app-wide "common"
 * broadcasts and push messages to the screen.
 */
public abstract class BaseActivity extends AppCompatActivity implements View.OnClickListener {

    /** Action of the app-wide broadcast; the code travels in {@link #EXTRA_IDENTIFY_CODE}. */
    public static final String ACTION_COMMON_BROADCAST = "com.selvenor.action.COMMON_BROADCAST";
    public static final String EXTRA_IDENTIFY_CODE = "identify_code";
    /** Request code of {@link #selectPhoto(int)}; the result carries the paths in "photos". */
    public static final int REQUEST_SELECT_PHOTO = 10086;

    /** This screen, set before getLayoutId() is called. */
    protected BaseActivity activity;
    /** The loading dialog, created on the first showProgress(). */
    protected ProgressDialog progress;
    private String progressMsg = "加载中...";

    private final BroadcastReceiver commonReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onCommonBroadcastReceive(intent, intent.getStringExtra(EXTRA_IDENTIFY_CODE));
        }
    };

    /** Push custom messages, forwarded as "<package>.MESSAGE_RECEIVED_ACTION" (local or app-wide). */
    private final BroadcastReceiver messageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onMessageReceived(intent.getStringExtra("title"), intent.getStringExtra("message"),
                    intent.getStringExtra("extras"), intent.getStringExtra("contentType"));
        }
    };

    protected abstract int getLayoutId();

    protected abstract void initViews(Bundle savedInstanceState);

    protected abstract void initData();

    protected abstract void initEvent();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        setContentView(getLayoutId());
        // Registered for the whole life of the screen, so screens in the back stack hear it too.
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.registerReceiver(commonReceiver, new IntentFilter(ACTION_COMMON_BROADCAST));
        IntentFilter messageFilter = new IntentFilter(getPackageName() + ".MESSAGE_RECEIVED_ACTION");
        lbm.registerReceiver(messageReceiver, messageFilter);
        registerReceiver(messageReceiver, messageFilter, getPackageName() + ".permission.JPUSH_MESSAGE", null);
        initViews(savedInstanceState);
        initData();
        initEvent();
    }

    @Override
    protected void onDestroy() {
        LocalBroadcastManager lbm = LocalBroadcastManager.getInstance(this);
        lbm.unregisterReceiver(commonReceiver);
        lbm.unregisterReceiver(messageReceiver);
        try {
            unregisterReceiver(messageReceiver);
        } catch (IllegalArgumentException ignored) {
            // not registered
        }
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
        super.onDestroy();
    }

    public void gotoActivity(Class<?> cls) {
        gotoActivity(cls, false);
    }

    /** Starts cls with no extras (screens tell their modes apart by whether extras exist). */
    public void gotoActivity(Class<?> cls, boolean finish) {
        startActivity(new Intent(this, cls));
        if (finish) {
            finish();
        }
    }

    /** Starts cls with the bundle (an empty one when null) as extras. */
    public void gotoActivity(Class<?> cls, boolean finish, Bundle bundle) {
        startActivity(new Intent(this, cls).putExtras(bundle != null ? bundle : new Bundle()));
        if (finish) {
            finish();
        }
    }

    /** Starts cls for a result; the result comes back to onActivityResult with requestCode. */
    public void gotoActivity(Class<?> cls, Bundle bundle, int requestCode) {
        startActivityForResult(new Intent(this, cls).putExtras(bundle != null ? bundle : new Bundle()), requestCode);
    }

    /** Message for the loading dialog (also updates one that is showing). */
    public void setProgressMsg(String msg) {
        progressMsg = msg;
        if (progress != null) {
            progress.setMessage(msg);
        }
    }

    /** Shows the loading dialog; does nothing when it is already showing. Back cancels it. */
    public void showProgress() {
        if (isFinishing()) {
            return;
        }
        if (progress == null) {
            progress = new ProgressDialog(this);
            progress.setCancelable(true);
            progress.setCanceledOnTouchOutside(false);
        }
        progress.setMessage(progressMsg);
        if (!progress.isShowing()) {
            progress.show();
        }
    }

    /** Hides the loading dialog; safe when none is shown. */
    public void hideProgress() {
        if (progress != null && progress.isShowing()) {
            progress.dismiss();
        }
    }

    /** Sends identifyCode to every live BaseActivity (this one included), delivered asynchronously. */
    public void sendCommonBroadcast(String identifyCode) {
        Intent intent = new Intent(ACTION_COMMON_BROADCAST).putExtra(EXTRA_IDENTIFY_CODE, identifyCode);
        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /** Receives every common broadcast; screens override it. */
    public void onCommonBroadcastReceive(Intent intent, String identifyCode) {
    }

    /** Receives a push custom message; screens override it. */
    public void onMessageReceived(String title, String message, String extras, String contentType) {
    }

    /** Opens the photo picker; up to max paths come back with requestCode 10086 as "photos". */
    public void selectPhoto(int max) {
        Intent intent = new Intent("com.selvenor.action.SELECT_PHOTO").setPackage(getPackageName())
                .putExtra("max_count", max);
        try {
            startActivityForResult(intent, REQUEST_SELECT_PHOTO);
        } catch (ActivityNotFoundException e) {
            AppToastMgr.show(this, "无法打开相册");
        }
    }
}
