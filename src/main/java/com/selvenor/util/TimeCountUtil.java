/*
 * A countdown for a TextView button. Each tick shows the whole seconds left and blocks clicks.
 * When the countdown ends, onFinish restores endText, makes the button clickable again and calls
 * the finish listener. The caller starts the countdown through CountDownTimer's start.
 */
package com.selvenor.util;

import android.os.CountDownTimer;
import android.widget.TextView;

/**
 * 按钮倒计时
 */

public class TimeCountUtil extends CountDownTimer {
    private final long millisInFuture;
    private final long countDownInterval;
    private final TextView btn;
    private final String endText;
    private final setOnTimeFinishListener setOnTimeFinishListener;


    public TimeCountUtil(long millisInFuture, long countDownInterval, TextView btn, String endText, setOnTimeFinishListener setOnTimeFinishListener) {
        super(millisInFuture, countDownInterval);
        this.millisInFuture=millisInFuture;
        this.countDownInterval=countDownInterval;
        this.btn = btn;
        this.endText=endText;
        this.setOnTimeFinishListener=setOnTimeFinishListener;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Integer division drops the fraction, so 59400 ms left shows as "59秒".
        btn.setText(millisUntilFinished / 1000 + "秒");
        btn.setClickable(false);
    }

    @Override
    public void onFinish() {
        btn.setText(endText);
        btn.setClickable(true);
        // Called without a null check, so a listener must be passed to the constructor.
        setOnTimeFinishListener.onTimeFinishListener();
    }



    public interface setOnTimeFinishListener {
        void onTimeFinishListener();
    }
}
