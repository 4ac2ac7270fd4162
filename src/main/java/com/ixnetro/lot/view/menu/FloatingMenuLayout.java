/*
 * Builds the toggle button in code and adds the menu item views as further children of this frame.
 * All of them are anchored to the bottom-right corner and positioned only through their right and
 * bottom margins. expand computes each item's margins from the button's current margins, so the
 * fan follows the button after it has been dragged; collapse hides all items. The button's touch
 * listener handles vertical dragging and consumes the up event of a drag, so only an undragged tap
 * reaches the click listener that toggles the menu.
 */
package com.ixnetro.lot.view.menu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * A round button that can be dragged along the screen's right edge; a tap fans its menu items out
 * in a quarter circle to its upper left, another tap (or a tap on an item) folds them in again.
 */
public class FloatingMenuLayout extends FrameLayout {
    private static final int BUTTON_DP = 48;
    private static final int ITEM_DP = 40;
    private static final int RADIUS_DP = 96;

    /**
     * Cached once so dp() can convert the dp constants without looking up the display metrics each
     * time.
     */
    private final float density;
    private final ImageView toggleButton;
    private final List<View> itemViews = new ArrayList<>();
    private boolean expanded;
    private float lastY;
    private boolean dragged;

    public FloatingMenuLayout(Context context) {
        this(context, null);
    }

    public FloatingMenuLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = getResources().getDisplayMetrics().density;
        toggleButton = new ImageView(context);
        GradientDrawable circle = new GradientDrawable();
        circle.setShape(GradientDrawable.OVAL);
        circle.setColor(Color.parseColor("#D32F2F"));
        toggleButton.setBackground(circle);
        LayoutParams params = new LayoutParams(dp(BUTTON_DP), dp(BUTTON_DP), Gravity.BOTTOM | Gravity.END);
        // Starts 12 dp from the right and RADIUS_DP above the bottom edge; dragging later changes
        // only bottomMargin.
        params.setMargins(0, 0, dp(12), dp(RADIUS_DP));
        addView(toggleButton, params);
        // The touch handler returns false for taps, so the click listener below still runs; it
        // returns true while dragging and on the up event of a drag, which keeps the click from
        // firing.
        toggleButton.setOnTouchListener(this::onButtonTouch);
        toggleButton.setOnClickListener(v -> {
            if (expanded) {
                collapse();
            } else {
                expand();
            }
        });
    }

    public void setMenuItems(List<CircleMenuItem> menuItems) {
        // Views from an earlier call are removed first, so calling again replaces the menu instead
        // of adding to it.
        for (View view : itemViews) {
            removeView(view);
        }
        itemViews.clear();
        for (final CircleMenuItem item : menuItems) {
            ImageView itemView = new ImageView(getContext());
            itemView.setImageResource(item.icon);
            itemView.setContentDescription(item.title);
            itemView.setVisibility(GONE);
            itemView.setOnClickListener(v -> {
                collapse();
                item.onClick();
            });
            addView(itemView, new LayoutParams(dp(ITEM_DP), dp(ITEM_DP), Gravity.BOTTOM | Gravity.END));
            itemViews.add(itemView);
        }
        // The items were added after the button and would draw over it; bringing the button to the
        // front keeps it on top and touchable where they overlap.
        toggleButton.bringToFront();
    }

    private void expand() {
        expanded = true;
        LayoutParams buttonParams = (LayoutParams) toggleButton.getLayoutParams();
        int count = itemViews.size();
        for (int i = 0; i < count; i++) {
            // Spread from straight left (0) to straight up (90 degrees).
            double angle = count == 1 ? 0 : Math.PI / 2 * i / (count - 1);
            LayoutParams params = (LayoutParams) itemViews.get(i).getLayoutParams();
            // Centres each smaller item on the button's centre: (48 - 40) / 2 gives a 4 dp inset
            // on both margins.
            int offset = (dp(BUTTON_DP) - dp(ITEM_DP)) / 2;
            // Cos moves the item left and sin moves it up from the button. Example with three
            // items: angles of 0, 45 and 90 degrees place them 96 dp to the left, about 67 dp left
            // and 67 dp up, and 96 dp straight up.
            params.rightMargin = buttonParams.rightMargin + offset + (int) (dp(RADIUS_DP) * Math.cos(angle));
            params.bottomMargin = buttonParams.bottomMargin + offset + (int) (dp(RADIUS_DP) * Math.sin(angle));
            itemViews.get(i).setLayoutParams(params);
            itemViews.get(i).setVisibility(VISIBLE);
        }
    }

    public void collapse() {
        expanded = false;
        for (View view : itemViews) {
            view.setVisibility(GONE);
        }
    }

    private boolean onButtonTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastY = event.getRawY();
                dragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getRawY() - lastY;
                // Moves under 4 dp count as jitter, so a tap with a slight wobble still counts as
                // a click.
                if (!dragged && Math.abs(dy) < dp(4)) {
                    break;
                }
                dragged = true;
                collapse();
                // lastY moves with each event, so dy is the step since the previous move, not
                // since the press.
                lastY = event.getRawY();
                LayoutParams params = (LayoutParams) toggleButton.getLayoutParams();
                int max = Math.max(0, getHeight() - dp(BUTTON_DP));
                // A finger moving down (positive dy) lowers the bottom margin. The margin is
                // clamped between 0 and the layout height minus the button, so the button stays
                // inside this layout.
                params.bottomMargin = Math.max(0, Math.min(max, params.bottomMargin - (int) dy));
                toggleButton.setLayoutParams(params);
                return true;
            case MotionEvent.ACTION_UP:
                if (dragged) {
                    return true;
                }
                break;
        }
        return false;
    }

    /**
     * Truncates toward zero: 12 dp at density 1.33 gives 15 px, not 16.
     */
    private int dp(int value) {
        return (int) (value * density);
    }
}
