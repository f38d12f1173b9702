/** Stand-in for SwipeRecyclerView 1.0's SwipeMenuItem (com.yanzhenjie.recyclerview.swipe), written for this app: one menu button (background, text, colour, size in px). */
package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;

public class SwipeMenuItem {

    final Context context;
    int backgroundRes;
    String text;
    int textColor = Color.WHITE;
    /** px; 0 or less means 70dp. */
    int width;
    /** px; 0 or less means the row's height. */
    int height;

    public SwipeMenuItem(Context context) {
        this.context = context;
    }

    public SwipeMenuItem setBackgroundDrawable(int resId) {
        backgroundRes = resId;
        return this;
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextColor(int color) {
        textColor = color;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }
}
