/*
 * Provides an image button that the user can drag around the screen. It is kept inside the screen
 * width and inside a vertical band from one fifth to four fifths of the screen height. When a drag
 * ends, the button animates horizontally to the nearer side edge over 200 ms. A press with no move
 * leaves dragging false, so the normal button handling still runs and a tap still clicks.
 */
package com.ixnetro.lot.view;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.animation.DecelerateInterpolator;

import com.ixnetro.lot.util.DisplayUtils;

public class DragFloatButton extends AppCompatImageButton {
    private int lastRawX, lastRawY;
    private int screenWidth, screenHeight;
    private int halfScreenWidth;
    /**
     * Vertical limits for the button; for a screen height of 2000 they become 400 and 1600.
     */
    private int minTop = -1, maxBottom = -1;
    private boolean dragging;

    public DragFloatButton(Context context) {
        super(context);
        init();
    }

    public DragFloatButton(Context context, AttributeSet set) {
        super(context, set);
        init();
    }

    public DragFloatButton(Context context, AttributeSet set, int defAttrStyle) {
        super(context, set, defAttrStyle);
        init();
    }

    private void init() {
        screenWidth = DisplayUtils.getScreenWidth(getContext());
        // Midpoint that decides which side edge the button snaps to on release.
        halfScreenWidth = screenWidth / 2;

        screenHeight = DisplayUtils.getScreenHeight(getContext());

        minTop = screenHeight / 5;
        maxBottom = screenHeight -  minTop;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                // Reset on every new gesture, so a tap after a drag is not treated as a drag.
                dragging = false;
                // Keeps the parent from intercepting the coming moves, such as a scrolling
                // container taking them.
                getParent().requestDisallowInterceptTouchEvent(true);
                lastRawX = rawX;
                lastRawY = rawY;
                break;
            case MotionEvent.ACTION_UP:
                if (dragging) {
                    setPressed(false);
                    // The side is chosen by the finger's raw X, not by the button's centre.
                    if (rawX > halfScreenWidth) {
                        // Moves by the gap to the right edge: with screen width 1080, button width
                        // 120 and x 700, it moves by 260 and ends at x 960.
                        animate().setInterpolator(new DecelerateInterpolator()).setDuration(200).xBy(screenWidth - getWidth() - getX()).start();
                    } else {
                        ObjectAnimator animator = ObjectAnimator.ofFloat(this, "x", getX(), 0);
                        animator.setInterpolator(new DecelerateInterpolator());
                        animator.setDuration(200);
                        animator.start();
                    }
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // Any move, even one pixel, counts as a drag and suppresses the click.
                dragging = true;
                int dx = rawX - lastRawX;
                int dy = rawY - lastRawY;

                int left = getLeft() + dx;
                int bottom = getBottom() + dy;
                int right = getRight() + dx;
                int top = getTop() + dy;
                // Clamps run left, top, right, bottom, so a later clamp wins if both apply.
                // Example: left -30 with width 120 becomes left 0, right 120.
                if (left < 0) {
                    left = 0;
                    right = left + getWidth();
                }
                if (top < minTop) {
                    top = minTop;
                    bottom = top + getHeight();
                }
                if (right > screenWidth) {
                    right = screenWidth;
                    left = right - getWidth();
                }
                if (bottom > maxBottom) {
                    bottom = maxBottom;
                    top = bottom - getHeight();
                }
                layout(left, top, right, bottom);
                lastRawX = (int) event.getRawX();
                lastRawY = (int) event.getRawY();
                postInvalidate();
                break;
        }
        // Returning true while dragging keeps ImageButton from seeing the release as a click.
        // dragging stays true until the next press, so the up event of a drag is consumed too.
        return dragging || super.onTouchEvent(event);
    }
}
