/*
 * Draws the switch itself, while CompoundButton keeps the checked state and toggles it on click.
 * setChecked invalidates the view, so onDraw repaints the track colour and the knob side for the
 * new state.
 */
package com.selvenor.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.CompoundButton;

/**
 * On/off switch drawn in code: a rounded track (green when on, grey when off) with a white knob
 * at the right or left end. A tap toggles it and fires the OnCheckedChangeListener.
 */
public class SwitchButton extends CompoundButton {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public SwitchButton(Context context) {
        this(context, null);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setFocusable(true);
        // With no button drawable and no background, onDraw is the only painting.
        setButtonDrawable(null);
        setBackground(null);
    }

    @Override
    public void setChecked(boolean checked) {
        super.setChecked(checked);
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps 48x28 dp unless the parent's spec fixes or caps the size. At density 2
        // that is 96x56 px.
        setMeasuredDimension(resolveSize((int) (48 * density), widthMeasureSpec),
                resolveSize((int) (28 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        // The track is at most half as tall as it is wide and is centred vertically. For example,
        // 96x56 px gives h 48, top 4 and radius 24.
        float h = Math.min(getHeight(), w / 2);
        float top = (getHeight() - h) / 2;
        float radius = h / 2;
        paint.setColor(!isEnabled() ? Color.parseColor("#E0E0E0")
                : isChecked() ? Color.parseColor("#4CAF50") : Color.parseColor("#BDBDBD"));
        rect.set(0, top, w, top + h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        // The knob radius is the track radius less a tenth of the track height, for example 24 -
        // 4.8 = 19.2.
        float inset = h * 0.1f;
        float cx = isChecked() ? w - radius : radius;
        canvas.drawCircle(cx, top + radius, radius - inset, paint);
    }
}
