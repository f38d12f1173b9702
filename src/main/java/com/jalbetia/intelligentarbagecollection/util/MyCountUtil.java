/*
 * Counts down and shows the time left in one TextView as mm:ss. When the count ends, it hides that
 * view and a second one.
 */
package com.jalbetia.intelligentarbagecollection.util;

import android.os.CountDownTimer;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

public class MyCountUtil extends CountDownTimer {
    private TextView tv, tv_ss;

    public MyCountUtil(long millisInFuture, long countDownInterval, TextView tv, TextView tv_ss) {
        super(millisInFuture, countDownInterval);
        this.tv = tv;
        this.tv_ss = tv_ss;

    }

    @Override
    public void onTick(long millisUntilFinished) {
        tv.setText(getDateToString(millisUntilFinished));//参数是long类型
    }

    @Override
    public void onFinish() {
        //计时完毕时触发
        tv.setVisibility(View.GONE);
        tv_ss.setVisibility(View.GONE);
    }

    // 将毫秒数格式化为 mm:ss
    public static String getDateToString(long time) {
        // The duration is read as an instant after the epoch, so in GMT its minutes and seconds
        // are those of the duration. For example, 125000 ms gives 02:05. From one hour up the hour
        // is dropped, so 3725000 ms also gives 02:05.
        Date d = new Date(time);
        SimpleDateFormat sf = new SimpleDateFormat("mm:ss");
        sf.setTimeZone(TimeZone.getTimeZone("GMT"));// a duration, so no zone offset
        return sf.format(d);
    }
}
