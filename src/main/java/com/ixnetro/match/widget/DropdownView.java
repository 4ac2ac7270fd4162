package com.ixnetro.match.widget;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

/**
 * A panel that drops down over the screen below a title bar, on a dimmed backdrop that closes it
 * when tapped. Subclasses add their content to containerLayout (the same view as container) in
 * init. An arrow view, if set, points up while the panel is open.
 */
public class DropdownView extends FrameLayout {
    protected FrameLayout containerLayout;
    protected FrameLayout container;
    private ImageView arrowView;

    public DropdownView(Context context) {
        super(context);
        init(context);
    }

    public DropdownView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DropdownView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    protected void init(@NonNull Context context) {
        setVisibility(GONE);
        setBackgroundColor(Color.parseColor("#80000000"));
        setOnClickListener(v -> dismiss());
        containerLayout = new FrameLayout(context);
        // Taps on the panel itself must not reach the backdrop.
        containerLayout.setClickable(true);
        container = containerLayout;
        addView(containerLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setArrowView(ImageView arrowView) {
        this.arrowView = arrowView;
    }

    public boolean isShowing() {
        return getVisibility() == View.VISIBLE;
    }

    public void toggle() {
        if (isShowing()) {
            dismiss();
        } else {
            setVisibility(VISIBLE);
            if (arrowView != null) {
                arrowView.setRotation(180);
            }
        }
    }

    public void dismiss() {
        setVisibility(GONE);
        if (arrowView != null) {
            arrowView.setRotation(0);
        }
    }
}
