/*
 * Lays its children side by side from left to right, so the menu begins past the right edge. It
 * reveals the menu by scrolling the group's content between 0 and the menu's width. A gesture is
 * taken over once horizontal movement beats both the touch slop and the vertical movement. The
 * scroll then follows the finger, and on release it snaps open or closed through a Scroller that
 * computeScroll advances each frame.
 */
package com.ixnetro.lot.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

/**
 * A list row whose first child is the content and whose second child is a menu hidden to the
 * right; swiping the row to the left reveals the menu.
 */
public class EasySwipeMenuLayout extends ViewGroup {

    private final Scroller scroller;
    private final int touchSlop;
    private boolean canLeftSwipe = true;
    /**
     * Records the last snap target (RIGHTOPEN or CLOSE), not the live scroll offset.
     */
    private PanelState state = PanelState.CLOSE;
    private float downX;
    private float downY;
    private float lastX;

    public EasySwipeMenuLayout(Context context) {
        this(context, null);
    }

    public EasySwipeMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setCanLeftSwipe(boolean canLeftSwipe) {
        this.canLeftSwipe = canLeftSwipe;
        // Turning swiping off also closes an open menu.
        if (!canLeftSwipe) {
            resetStatus();
        }
    }

    /**
     * Closes the menu.
     */
    public void resetStatus() {
        smoothScrollTo(0);
        state = PanelState.CLOSE;
    }

    private int menuWidth() {
        // Only the second child counts toward the scroll range; any later children are laid out
        // but cannot be scrolled into view.
        return getChildCount() > 1 ? getChildAt(1).getMeasuredWidth() : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = 0;
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (getChildCount() > 0) {
            View content = getChildAt(0);
            // The content is measured first because its height becomes the exact height given to
            // every child.
            measureChild(content, widthMeasureSpec, heightMeasureSpec);
            height = content.getMeasuredHeight();
            // When the width is unspecified, the row takes the content's own width.
            if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
                width = content.getMeasuredWidth();
            }
        }
        int childHeightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        if (getChildCount() > 0) {
            getChildAt(0).measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeightSpec);
        }
        for (int i = 1; i < getChildCount(); i++) {
            View menu = getChildAt(i);
            LayoutParams lp = menu.getLayoutParams();
            // A menu with a positive pixel width keeps it. MATCH_PARENT or WRAP_CONTENT become at
            // most the row width.
            int menuSpec = lp.width > 0 ? MeasureSpec.makeMeasureSpec(lp.width, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(width, MeasureSpec.AT_MOST);
            menu.measure(menuSpec, childHeightSpec);
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int x = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
            x += child.getMeasuredWidth();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // downX and downY stay fixed for the intercept test, while lastX follows the
                // finger for incremental scrolling.
                downX = lastX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Intercepts only a mostly horizontal drag past the slop, for example dx 20 and dy
                // 5 with a slop of 8. The parent is then told not to intercept, so a vertical drag
                // stays with the parent list.
                if (canLeftSwipe && dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    return true;
                }
                break;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Returning true keeps this row receiving the rest of the gesture when no child
                // consumed the down event.
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (canLeftSwipe) {
                    // Dragging left raises scrollX. The result is clamped to 0..menuWidth, so with
                    // scrollX 30, lastX 200 and x 180 the target is 50.
                    int target = (int) (getScrollX() + lastX - ev.getX());
                    scrollTo(Math.max(0, Math.min(menuWidth(), target)), 0);
                }
                lastX = ev.getX();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Opens only past half the menu: with a 200px menu, releasing at 101 opens and
                // releasing at 100 closes.
                if (getScrollX() > menuWidth() / 2) {
                    smoothScrollTo(menuWidth());
                    state = PanelState.RIGHTOPEN;
                } else {
                    resetStatus();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void smoothScrollTo(int x) {
        // Animates over 250 ms from the current offset; invalidate leads to computeScroll on the
        // next draw.
        scroller.startScroll(getScrollX(), 0, x - getScrollX(), 0, 250);
        invalidate();
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // Each frame applies the Scroller's position and invalidates again until the animation
            // finishes.
            scrollTo(scroller.getCurrX(), 0);
            invalidate();
        }
    }
}
