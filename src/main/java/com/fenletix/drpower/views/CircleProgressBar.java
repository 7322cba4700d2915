/*
 * Draws three arcs on one ring, bottom to top: a full grey track, the secondary progress, then the
 * progress, so progress covers secondary where they overlap. Each setter stores its value and
 * calls invalidate, and onDraw converts each value into a sweep of 360 * value / max degrees.
 */
package com.fenletix.drpower.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Ring progress bar: a track, the secondary progress and the progress, clockwise from the top.
 */
public class CircleProgressBar extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int max = 100;
    private float progress, secondaryProgress;

    public CircleProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
    }

    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(float progress) {
        this.progress = progress;
        invalidate();
    }

    public void setSecondaryProgress(float secondaryProgress) {
        this.secondaryProgress = secondaryProgress;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke is 8% of the shorter side and the oval is inset by half a stroke so the line
        // stays inside the view; a 200x200 view gets a 16px stroke and an oval from 8 to 192.
        float stroke = Math.min(getWidth(), getHeight()) * 0.08f;
        paint.setStrokeWidth(stroke);
        rect.set(stroke / 2, stroke / 2, getWidth() - stroke / 2, getHeight() - stroke / 2);
        paint.setColor(Color.parseColor("#E0E0E0"));
        canvas.drawArc(rect, 0, 360, false, paint);
        paint.setColor(Color.parseColor("#FCC5B9"));
        // Starts at 12 o'clock (-90) and is capped at 360 so values above max draw one full ring;
        // secondaryProgress 25 with max 100 sweeps 90 degrees.
        canvas.drawArc(rect, -90, Math.min(360, 360 * secondaryProgress / max), false, paint);
        paint.setColor(Color.parseColor("#F98A73"));
        canvas.drawArc(rect, -90, Math.min(360, 360 * progress / max), false, paint);
    }
}
