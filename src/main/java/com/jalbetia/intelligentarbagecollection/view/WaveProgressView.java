/*
 * Draws a circle sized by the smaller side, clips to it, and fills it from the bottom with a
 * sine-edged shape whose height follows progress. While the level is strictly between 0 and 100
 * and the window is visible, each draw advances phase and schedules another draw 30 ms later. That
 * repeated redraw is what animates the wave.
 */
package com.jalbetia.intelligentarbagecollection.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * A round gauge filled with moving water up to a level of 0-100 percent (setProgress): a bin's
 * fill level. Drawn with plain paths, no custom attributes.
 */
public class WaveProgressView extends View {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path circle = new Path();
    private final Path wave = new Path();
    private int progress;
    /**
     * Radians added to the sine, growing by 0.1 on each animated frame.
     */
    private float phase;

    public WaveProgressView(Context context) {
        this(context, null);
    }

    public WaveProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        circlePaint.setColor(Color.parseColor("#E8F5E9"));
        wavePaint.setColor(Color.parseColor("#43A047"));
    }

    public void setProgress(int progress) {
        // Clamped, so -5 becomes 0 and 150 becomes 100.
        this.progress = Math.max(0, Math.min(100, progress));
        invalidate();
    }

    public int getProgress() {
        return progress;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float r = Math.min(w, h) / 2f;
        // A view with zero width or height draws nothing and schedules no further frame.
        if (r <= 0) {
            return;
        }
        float cx = w / 2f, cy = h / 2f;
        canvas.drawCircle(cx, cy, r, circlePaint);
        circle.reset();
        circle.addCircle(cx, cy, r, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(circle);
        // Water top in pixels: with cy 100, r 100 and progress 25, level is 100 + 100 - 50 = 150.
        float level = cy + r - 2 * r * progress / 100f;
        // An empty or full gauge gets a flat edge, and with amp 0 the animation loop below stops.
        float amp = progress == 0 || progress == 100 ? 0 : r / 12f;
        wave.reset();
        wave.moveTo(cx - r, cy + r);
        for (float x = cx - r; x <= cx + r; x += 4) {
            // One sine period spans the diameter, sampled every 4 px.
            wave.lineTo(x, level + amp * (float) Math.sin((x - cx) / r * 2 * Math.PI + phase));
        }
        wave.lineTo(cx + r, cy + r);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        canvas.restore();
        // Scheduling stops while the window is hidden; a later draw resumes it.
        if (amp > 0 && getWindowVisibility() == VISIBLE) {
            phase += 0.1f;
            postInvalidateDelayed(30);
        }
    }
}
