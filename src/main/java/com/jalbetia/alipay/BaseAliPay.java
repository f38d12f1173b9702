package com.jalbetia.alipay;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.alipay.sdk.app.PayTask;

import java.util.Map;

/**
 * Pays a server-signed order string with Alipay. The payment runs off the main thread; its result
 * comes back on the main thread: resultStatus 9000 paid, 8000 still being processed, anything else
 * failed or cancelled.
 */
public abstract class BaseAliPay {

    private final Activity activity;
    private final Handler handler = new Handler(Looper.getMainLooper());

    public BaseAliPay(Activity activity) {
        this.activity = activity;
    }

    public void startPay(final String orderInfo) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                String status = null;
                try {
                    Map<String, String> result = new PayTask(activity).payV2(orderInfo, true);
                    status = result == null ? null : result.get("resultStatus");
                } catch (Throwable e) {
                    // no result: counted as a failure
                }
                final String resultStatus = status;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        if ("9000".equals(resultStatus)) {
                            onPaySucceed();
                        } else if ("8000".equals(resultStatus)) {
                            onPayWaitCountersign();
                        } else {
                            onPayFailure();
                        }
                    }
                });
            }
        }, "alipay").start();
    }

    /** The order is paid. */
    public abstract void onPaySucceed();

    /** Alipay is still processing the payment (resultStatus 8000). */
    public abstract void onPayWaitCountersign();

    /** The payment failed or was cancelled. */
    public abstract void onPayFailure();
}
