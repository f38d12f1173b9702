/*
 * Runs a countdown that makes a TextView unclickable and shows the whole seconds left between two
 * fixed text pieces. When the count ends, it restores the given end text, makes the view clickable
 * again and calls the listener.
 */
package com.jalbetia.intelligentarbagecollection.util;

import android.graphics.Color;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.selvenor.util.SpannableStringUtils;

public class TimeCountDownUtil extends CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private final TextView btn;
    private final String endText;
    private final setOnTimeFinishListener setOnTimeFinishListener;

    public interface setOnTimeFinishListener {
        void onTimeFinishListener();
    }

    /**
     * 参数 millisInFuture       倒计时时间总数
     * 参数 countDownInterval    显示每一次倒计时时间
     * 倒计时的类型判断使用 长 时间单位 毫秒
     */
    public TimeCountDownUtil(long millisInFuture, long countDownInterval, TextView btn, String endText, setOnTimeFinishListener setOnTimeFinishListener) {
        super(millisInFuture, countDownInterval);
        this.millisInFuture = millisInFuture;
        this.countDownInterval = countDownInterval;
        this.btn = btn;
        this.endText = endText;
        this.setOnTimeFinishListener = setOnTimeFinishListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Seconds are truncated by integer division, so 4999 ms left shows 4s and the last tick
        // before onFinish can show 0s.
        btn.setText(SpannableStringUtils.getBuilder().append("二维码").append(((millisUntilFinished / 1000) + "s")).setForegroundColor(Color.parseColor("#FD7400")).append("后关闭").create());
        // Clickability is set again on every tick, so the view stays disabled for the whole
        // countdown.
        btn.setClickable(false);
    }

    @Override
    public void onFinish() {
        btn.setText(endText);
        btn.setClickable(true);
        // The listener is called without a null check, after the view has been restored, so it
        // must not be null.
        setOnTimeFinishListener.onTimeFinishListener();
    }
}
