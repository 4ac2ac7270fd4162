/*
 * Lets the user close a cookbook screen with a rightward fling that starts near the left edge.
 * Every touch goes to a GestureDetector before the normal dispatch. When onFling judges the
 * gesture a swipe back, it calls finish.
 */
package com.example.administrator.cookman.ui.activity;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

/**
 * Cookbook screen that a swipe to the right, started at the left edge, closes.
 */
public abstract class BaseSwipeBackActivity extends BaseActivity {
    private GestureDetector swipeBackDetector;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 32dp in pixels, so 96px at density 3.
        final float edge = 32 * getResources().getDisplayMetrics().density;
        swipeBackDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                int width = getWindow().getDecorView().getWidth();
                // e1 can be null, so it is checked first. The fling must start within the edge
                // strip and travel right more than a third of the width, using integer division.
                // It must also move faster sideways than up or down. Example: at 1080px wide, the
                // finger must travel more than 360px.
                if (e1 != null && e1.getX() < edge && e2.getX() - e1.getX() > width / 3
                        && Math.abs(velocityX) > Math.abs(velocityY)) {
                    finish();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The detector sees each event before any child can consume it, and its result is ignored,
        // so children still get every touch.
        swipeBackDetector.onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }
}
