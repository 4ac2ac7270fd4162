/*
 * Decides for each gesture whether the refresh layout may take it over. Once a move runs sideways
 * beyond the touch slop, interception is refused until the finger lifts, so a horizontally swiping
 * child keeps the gesture.
 */
package com.ixnetro.lot.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * A SwipeRefreshLayout that leaves mostly horizontal drags to an inner ViewPager.
 */
public class VpSwipeRefreshLayout extends SwipeRefreshLayout {
    private final int touchSlop;
    private float startX;
    private float startY;
    /**
     * Set for the rest of a gesture once it is judged horizontal; reset on down, up and cancel.
     */
    private boolean pagerDragging;

    public VpSwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public VpSwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                startX = ev.getX();
                startY = ev.getY();
                pagerDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (pagerDragging) {
                    return false;
                }
                float distanceX = Math.abs(ev.getX() - startX);
                float distanceY = Math.abs(ev.getY() - startY);
                // Example with a slop of 16: a move 20 px across and 5 px down is horizontal; 10
                // px across is still undecided and goes to the parent's own check.
                if (distanceX > touchSlop && distanceX > distanceY) {
                    pagerDragging = true;
                    return false;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                pagerDragging = false;
                break;
        }
        // Down, up, cancel and undecided moves still reach the parent, so its own pull tracking
        // keeps seeing the gesture.
        return super.onInterceptTouchEvent(ev);
    }
}
