/*
 * Clips each draw of the image to a rounded rectangle that covers the whole view, with an 8 dp
 * corner radius.
 */
package com.ixnetro.lot.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

/**
 * An image view whose picture is clipped to rounded corners.
 */
public class RoundAppCompatImageView extends AppCompatImageView {
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private final float radius;

    public RoundAppCompatImageView(Context context) {
        this(context, null);
    }

    public RoundAppCompatImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Radius in pixels: 8 dp times density, e.g. 24 px at density 3.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The path is rebuilt on every draw so it follows size changes; reusing one Path and RectF
        // avoids allocating in onDraw.
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // save and restore keep the clip to this view's own drawing; without restore, later
        // drawing on the canvas would stay clipped.
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        canvas.restore();
    }
}
