/*
 * A footer view that draws a 270-degree arc and turns it 10 degrees each frame. Every draw
 * schedules the next one, so it keeps spinning as long as it has height. TwinklingRefreshLayout
 * opens it to a height while loading more.
 */
package com.example.administrator.cookman.ui.component.twinklingrefreshlayout.Footer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.View;

/**
 * Load-more footer: a turning arc.
 */
public class BottomProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF arc = new RectF();
    /**
     * Start angle in degrees, kept within 0 to 359.
     */
    private int angle;

    public BottomProgressView(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * getResources().getDisplayMetrics().density);
    }

    public void setAnimatingColor(int color) {
        paint.setColor(color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int h = getHeight();
        if (h == 0) {
            // At zero height it returns before scheduling a frame, so a closed footer stops
            // animating until it is laid out and drawn again.
            return;
        }
        // 30% of the height, capped at 12dp. Example: 60dp at density 2 is 120px, and 36px against
        // a 24px cap gives a 24px radius.
        float r = Math.min(h * 0.3f, 12 * getResources().getDisplayMetrics().density);
        arc.set(getWidth() / 2f - r, h / 2f - r, getWidth() / 2f + r, h / 2f + r);
        canvas.drawArc(arc, angle, 270, false, paint);
        angle = (angle + 10) % 360;
        // Asks for the next frame, which advances the arc again.
        postInvalidateOnAnimation();
    }
}
