/*
 * Draws its text at a horizontal offset that shrinks by speed each frame, and redraws itself
 * through postInvalidateOnAnimation, so the animation runs for as long as the view keeps drawing.
 * setContent makes the text enter again from the right edge, and release stops the loop after one
 * more draw. The height comes from the font metrics plus padding; the width comes from the layout.
 */
package com.ixnetro.lot.view.marqueeview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.List;

/**
 * One line of text that scrolls from right to left without end. Several notices are shown one
 * after another with a gap between them.
 */
public class Marquee2View extends View {
    private static final String GAP = "        ";

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Never null: setContent turns null into empty text, and empty text stops the animation loop
     * in onDraw.
     */
    private String content = "";
    private float textWidth;
    private float offset;
    private float speed;
    private boolean running = true;

    public Marquee2View(Context context) {
        this(context, null);
    }

    public Marquee2View(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setColor(Color.parseColor("#333333"));
        paint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14,
                getResources().getDisplayMetrics()));
        setTextSpeed(1f);
    }

    public void setContent(List<String> contents) {
        // Puts GAP between notices but not before the first or after the last; an empty list gives
        // empty text.
        StringBuilder builder = new StringBuilder();
        for (String text : contents) {
            if (builder.length() > 0) {
                builder.append(GAP);
            }
            builder.append(text);
        }
        setContent(builder.toString());
    }

    public void setContent(String text) {
        content = text == null ? "" : text;
        // Cached here so onDraw needs no measuring; it also decides when the text has fully left
        // the left edge.
        textWidth = paint.measureText(content);
        // Starts just off the right edge; before the first layout getWidth() is 0, so the text
        // then starts at the left.
        offset = getWidth();
        running = true;
        requestLayout();
        invalidate();
    }

    /**
     * Pixels per frame, in dp.
     */
    public void setTextSpeed(float speed) {
        // Example: speed 1 at density 2.5 moves the text 2.5 px per frame.
        this.speed = speed * getResources().getDisplayMetrics().density;
    }

    /**
     * Stops scrolling for good; the view can be dropped afterwards.
     */
    public void release() {
        running = false;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // One line tall: ascent is negative, so descent minus ascent is the full text height.
        int height = (int) Math.ceil(metrics.descent - metrics.ascent) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Paint.FontMetrics metrics = paint.getFontMetrics();
        // Centres the text vertically by placing the middle of the ascent-to-descent span at the
        // middle of the view.
        float baseline = (getHeight() - metrics.descent - metrics.ascent) / 2f;
        canvas.drawText(content, offset, baseline, paint);
        // The current frame is drawn first, so a stopped marquee keeps its last position instead
        // of going blank.
        if (!running || content.isEmpty()) {
            return;
        }
        offset -= speed;
        // Once the right end of the text has passed the left edge, the text restarts from the
        // right.
        if (offset < -textWidth) {
            offset = getWidth();
        }
        postInvalidateOnAnimation();
    }
}
