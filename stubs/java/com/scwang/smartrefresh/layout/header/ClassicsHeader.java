/**
 * Stand-in for SmartRefreshLayout 1.0's ClassicsHeader (com.scwang.smartrefresh.layout.header),
 * written for this app: a state line ("下拉可以刷新", "正在刷新...") over the last update time, shown
 * with the DateFormat given.
 */
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class ClassicsHeader extends LinearLayout {

    private final TextView titleText;
    private final TextView timeText;
    private Date lastUpdateTime = new Date();
    private DateFormat timeFormat = new SimpleDateFormat("上次更新 MM-dd HH:mm", Locale.CHINA);

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        titleText.setTextColor(Color.parseColor("#666666"));
        titleText.setTextSize(15);
        timeText = new TextView(context);
        timeText.setTextColor(Color.parseColor("#999999"));
        timeText.setTextSize(12);
        addView(titleText);
        addView(timeText);
        setStateText("下拉可以刷新");
        showTime();
    }

    public ClassicsHeader setLastUpdateTime(Date time) {
        lastUpdateTime = time;
        showTime();
        return this;
    }

    public ClassicsHeader setTimeFormat(DateFormat format) {
        timeFormat = format;
        showTime();
        return this;
    }

    /** Shows the refresh state line (called by SmartRefreshLayout). */
    public void setStateText(CharSequence text) {
        titleText.setText(text);
    }

    private void showTime() {
        timeText.setText(timeFormat.format(lastUpdateTime));
    }
}
