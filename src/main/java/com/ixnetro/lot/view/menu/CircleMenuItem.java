package com.ixnetro.lot.view.menu;

import android.support.annotation.DrawableRes;

/**
 * One entry of the floating circle menu: a title, an icon, and what a tap does.
 */
public abstract class CircleMenuItem {
    public final String title;
    @DrawableRes
    public final int icon;

    public CircleMenuItem(String title, @DrawableRes int icon) {
        this.title = title;
        this.icon = icon;
    }

    public abstract void onClick();
}
