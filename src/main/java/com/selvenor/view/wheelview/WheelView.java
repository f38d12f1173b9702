package com.selvenor.view.wheelview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * The wheel that OnWheelChangedListener, OnWheelClickedListener and OnWheelScrollListener report about. Only
 * its type is named by them; no screen of the app shows a wheel.
 */
public class WheelView extends View {

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
