/*
 * A header view drawn as a filled wave with a ring at its centre and a 90-degree arc on the ring.
 * Each draw turns the arc 8 degrees and schedules the next frame. Its shape follows its current
 * height, so it deepens as TwinklingRefreshLayout opens it.
 */
package com.example.administrator.cookman.ui.component.twinklingrefreshlayout.header.bezierlayout;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;

/**
 * Pull-down header: a wave that deepens with the pull, with a ring and a turning arc in it.
 */
public class BezierLayout extends View {
    /**
     * The fill for the wave.
     */
    private final Paint wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The ring's stroke.
     */
    private final Paint ripplePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * The turning arc's stroke.
     */
    private final Paint progressPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path wave = new Path();
    private final RectF arc = new RectF();
    /**
     * Start angle of the arc in degrees, kept within 0 to 359.
     */
    private int angle;

    public BezierLayout(Context context) {
        super(context);
        float stroke = 3 * getResources().getDisplayMetrics().density;
        ripplePaint.setStyle(Paint.Style.STROKE);
        ripplePaint.setStrokeWidth(stroke);
        progressPaint.setStyle(Paint.Style.STROKE);
        progressPaint.setStrokeWidth(stroke);
    }

    public void setRoundProgressColor(int color) {
        progressPaint.setColor(color);
    }

    public void setWaveColor(int color) {
        wavePaint.setColor(color);
    }

    public void setRippleColor(int color) {
        ripplePaint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        int h = getHeight();
        if (h == 0) {
            // At zero height nothing is drawn and no frame is scheduled.
            return;
        }
        wave.reset();
        // The path starts at the top-left corner, runs across the top, and then down the right
        // side to 70% of the height.
        wave.lineTo(w, 0);
        wave.lineTo(w, h * 0.7f);
        // A quadratic curve back to the left side, with its control point at 130% of the height.
        // Its midpoint lies at 0.25 × 0.7 + 0.5 × 1.3 + 0.25 × 0.7 = 1.0, so the wave just touches
        // the bottom in the middle.
        wave.quadTo(w / 2f, h * 1.3f, 0, h * 0.7f);
        wave.close();
        canvas.drawPath(wave, wavePaint);
        // A quarter of the height, capped at 16dp.
        float r = Math.min(h * 0.25f, 16 * getResources().getDisplayMetrics().density);
        arc.set(w / 2f - r, h / 2f - r, w / 2f + r, h / 2f + r);
        canvas.drawOval(arc, ripplePaint);
        canvas.drawArc(arc, angle, 90, false, progressPaint);
        angle = (angle + 8) % 360;
        // Schedules the next frame, so the arc keeps turning while the header has height.
        postInvalidateOnAnimation();
    }
}
