/*
 * Fixes the bar's maximum at 100 and, after the normal bar is drawn, paints the current progress
 * followed by "%" centred over it in dark grey 10sp text.
 */
package com.ixnetro.lot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * A horizontal progress bar that draws its percentage in the middle.
 */
public class CustomNumProgressBar extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public CustomNumProgressBar(Context context) {
        this(context, null);
    }

    public CustomNumProgressBar(Context context, AttributeSet attrs) {
        // The horizontal style attribute makes a bar created in code draw as a track rather than a
        // spinner. With max at 100, the progress value equals the percent.
        super(context, attrs, android.R.attr.progressBarStyleHorizontal);
        setMax(100);
        textPaint.setColor(Color.DKGRAY);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    /**
     * Sets the progress in percent, 0 to 100.
     */
    public void setMyProgress(int percent) {
        // Clamps to 0..100, so 130 becomes 100 and -5 becomes 0.
        setProgress(Math.max(0, Math.min(100, percent)));
        invalidate();
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Ascent is negative, so subtracting half of descent plus ascent lowers the baseline
        // enough to centre the glyphs vertically.
        float y = getHeight() / 2f - (textPaint.descent() + textPaint.ascent()) / 2f;
        canvas.drawText(getProgress() + "%", getWidth() / 2f, y, textPaint);
    }
}
