// Stand-in for EasySnackBar (com.sun.easysnackbar.EasySnackBar), which no registry serves:
// a snackbar that shows a custom content view, at the bottom or the top of its parent.
package com.sun.easysnackbar;

import android.graphics.Color;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.support.design.snackbar.ContentViewCallback;
import android.support.design.widget.BaseTransientBottomBar;
import android.support.design.widget.CoordinatorLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class EasySnackBar extends BaseTransientBottomBar<EasySnackBar> {

    private EasySnackBar(ViewGroup parent, View content, boolean showOnTop) {
        super(parent, content, new ContentViewCallback() {
            @Override
            public void animateContentIn(int delay, int duration) {
            }

            @Override
            public void animateContentOut(int delay, int duration) {
            }
        });
        View barView = getView();
        barView.setPadding(0, 0, 0, 0);
        barView.setBackgroundColor(Color.TRANSPARENT);
        if (showOnTop) {
            ViewGroup.LayoutParams lp = barView.getLayoutParams();
            if (lp instanceof CoordinatorLayout.LayoutParams) {
                ((CoordinatorLayout.LayoutParams) lp).gravity = Gravity.TOP;
            } else if (lp instanceof FrameLayout.LayoutParams) {
                ((FrameLayout.LayoutParams) lp).gravity = Gravity.TOP;
            }
        }
    }

    /** Inflates the layout for use as a snackbar's content, with the snackbar's parent as its parent. */
    public static View convertToContentView(@NonNull View view, @LayoutRes int layoutId) {
        ViewGroup parent = findSuitableParent(view);
        return LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false);
    }

    /** A snackbar showing contentView for duration milliseconds; call show() to show it. */
    public static EasySnackBar make(@NonNull View view, @NonNull View contentView, int duration, boolean showOnTop) {
        EasySnackBar snackBar = new EasySnackBar(findSuitableParent(view), contentView, showOnTop);
        snackBar.setDuration(duration);
        return snackBar;
    }

    private static ViewGroup findSuitableParent(View view) {
        ViewGroup fallback = null;
        do {
            if (view instanceof CoordinatorLayout) {
                return (ViewGroup) view;
            } else if (view instanceof FrameLayout) {
                if (view.getId() == android.R.id.content) {
                    return (ViewGroup) view;
                }
                fallback = (ViewGroup) view;
            }
            if (view != null) {
                Object parent = view.getParent();
                view = parent instanceof View ? (View) parent : null;
            }
        } while (view != null);
        return fallback;
    }
}
