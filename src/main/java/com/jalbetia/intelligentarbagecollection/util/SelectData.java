/*
 * Builds a popup entirely in code: a bar with cancel, title and confirm, then a row of five
 * NumberPicker wheels, each followed by its unit label. The year and month wheels share one
 * listener that resets the day wheel's maximum to that month's length. Confirm passes padded
 * values to the OnDateClickListener set through setDateClickListener and then dismisses; cancel
 * only dismisses. When showTime is false the hour and minute wheels are hidden but still exist, so
 * their values are still passed on.
 */
package com.jalbetia.intelligentarbagecollection.util;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Locale;

/**
 * Bottom popup for picking a date and, when showTime is true, a time (hour and minute). It opens
 * at the current time; years run from this year to next year. Values come back zero-padded
 * ("2018", "03", "07", "09", "05").
 */
public class SelectData extends PopupWindow {

    /**
     * Receives the year unpadded and the month, day, hour and minute as two-digit strings.
     */
    public interface OnDateClickListener {
        void onClick(String year, String month, String day, String hour, String minute);
    }

    private final NumberPicker year, month, day, hour, minute;
    /**
     * Null until setDateClickListener is called; confirm then only dismisses.
     */
    private OnDateClickListener dateClickListener;

    public SelectData(Activity activity, boolean showTime) {
        super(activity);
        Calendar now = Calendar.getInstance();
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);

        LinearLayout bar = new LinearLayout(activity);
        bar.setBackgroundColor(Color.parseColor("#F2F2F2"));
        TextView cancel = button(activity, "取消", "#999999");
        TextView title = button(activity, showTime ? "选择日期和时间" : "选择日期", "#333333");
        TextView confirm = button(activity, "确定", "#2E9E4F");
        bar.addView(cancel);
        // Zero width with weight 1 lets the title take all the space between the two buttons.
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);

        LinearLayout wheels = new LinearLayout(activity);
        wheels.setGravity(Gravity.CENTER);
        root.addView(wheels);
        // The year wheel spans this year and next, starting at this year.
        year = picker(activity, wheels, now.get(Calendar.YEAR), now.get(Calendar.YEAR) + 1, now.get(Calendar.YEAR), "年");
        month = picker(activity, wheels, 1, 12, now.get(Calendar.MONTH) + 1, "月");
        // The initial day maximum is the current month's length; later changes come from fixDays.
        day = picker(activity, wheels, 1, now.getActualMaximum(Calendar.DAY_OF_MONTH), now.get(Calendar.DAY_OF_MONTH), "日");
        hour = picker(activity, wheels, 0, 23, now.get(Calendar.HOUR_OF_DAY), "时");
        minute = picker(activity, wheels, 0, 59, now.get(Calendar.MINUTE), "分");
        if (!showTime) {
            // Children alternate wheel and label, so indexes 0-5 are year, month and day, and
            // index 6 onward are the hour wheel, its label, the minute wheel and its label.
            for (int i = 6; i < wheels.getChildCount(); i++) {
                wheels.getChildAt(i).setVisibility(View.GONE);
            }
        }
        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                // A cleared calendar set to day 1 cannot roll over. For February of a non-leap
                // year getActualMaximum gives 28, and NumberPicker clamps a higher selected day
                // down to that new maximum.
                Calendar c = Calendar.getInstance();
                c.clear();
                c.set(year.getValue(), month.getValue() - 1, 1);
                day.setMaxValue(c.getActualMaximum(Calendar.DAY_OF_MONTH));
            }
        };
        year.setOnValueChangedListener(fixDays);
        month.setOnValueChangedListener(fixDays);

        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dateClickListener != null) {
                    // Values are read at the moment confirm is tapped, hidden wheels included.
                    dateClickListener.onClick(String.valueOf(year.getValue()), two(month), two(day), two(hour), two(minute));
                }
                dismiss();
            }
        });

        setContentView(root);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // Focusable together with outside-touchable lets a tap outside the popup or the back key
        // dismiss it.
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.WHITE));
    }

    public void setDateClickListener(OnDateClickListener dateClickListener) {
        this.dateClickListener = dateClickListener;
    }

    private static String two(NumberPicker p) {
        // For example, 3 gives "03"; Locale.CHINA keeps the digits ASCII.
        return String.format(Locale.CHINA, "%02d", p.getValue());
    }

    private static TextView button(Activity activity, String text, String color) {
        TextView tv = new TextView(activity);
        // 14dp converted to pixels by the screen density, for example 42 px at density 3.0.
        int pad = (int) (14 * activity.getResources().getDisplayMetrics().density);
        tv.setPadding(pad, pad, pad, pad);
        tv.setGravity(Gravity.CENTER);
        tv.setText(text);
        tv.setTextSize(16);
        tv.setTextColor(Color.parseColor(color));
        return tv;
    }

    /** Adds a wheel and its unit label to the row. */
    private static NumberPicker picker(Activity activity, LinearLayout row, int min, int max, int value, String unit) {
        NumberPicker p = new NumberPicker(activity);
        p.setMinValue(min);
        p.setMaxValue(max);
        p.setValue(value);
        p.setFormatter(new NumberPicker.Formatter() {
            @Override
            public String format(int v) {
                // Pads only the displayed label; getValue still returns the plain int.
                return String.format(Locale.CHINA, "%02d", v);
            }
        });
        // Blocking descendant focus keeps the wheel's inner text field from taking focus and
        // opening the keyboard.
        p.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        row.addView(p);
        TextView label = new TextView(activity);
        label.setText(unit);
        label.setTextColor(Color.parseColor("#333333"));
        row.addView(label);
        return p;
    }
}
