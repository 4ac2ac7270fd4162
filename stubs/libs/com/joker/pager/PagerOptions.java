// Stand-in for BannerPager (com.joker.pager.PagerOptions), which no registry serves:
// the settings of a BannerPager (turning interval, indicator look and place, page padding).
package com.joker.pager;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.RelativeLayout;

public class PagerOptions {

    int turnDuration = 3000;
    int selectedColor = Color.WHITE;
    int unselectedColor = Color.GRAY;
    int indicatorSize = 12;
    int indicatorDistance = 12;
    int indicatorAlign = RelativeLayout.CENTER_HORIZONTAL;
    int indicatorMarginBottom = 20;
    int indicatorVisibility = View.VISIBLE;
    int pagePadding;
    int prePagerWidth;

    private PagerOptions() {
    }

    public static class Builder {

        private final PagerOptions options = new PagerOptions();

        public Builder(Context context) {
        }

        /** Milliseconds between two automatic turns. */
        public Builder setTurnDuration(int turnDuration) {
            options.turnDuration = turnDuration;
            return this;
        }

        public Builder setIndicatorColor(int selectedColor, int unselectedColor) {
            options.selectedColor = selectedColor;
            options.unselectedColor = unselectedColor;
            return this;
        }

        /** Diameter of an indicator dot, in pixels. */
        public Builder setIndicatorSize(int indicatorSize) {
            options.indicatorSize = indicatorSize;
            return this;
        }

        /** Gap between two indicator dots, in pixels. */
        public Builder setIndicatorDistance(int indicatorDistance) {
            options.indicatorDistance = indicatorDistance;
            return this;
        }

        /** A RelativeLayout rule (e.g. CENTER_HORIZONTAL, ALIGN_PARENT_RIGHT) placing the dots. */
        public Builder setIndicatorAlign(int indicatorAlign) {
            options.indicatorAlign = indicatorAlign;
            return this;
        }

        public Builder setIndicatorMarginBottom(int indicatorMarginBottom) {
            options.indicatorMarginBottom = indicatorMarginBottom;
            return this;
        }

        public Builder setIndicatorVisibility(int visibility) {
            options.indicatorVisibility = visibility;
            return this;
        }

        /** Gap between two pages, in pixels. */
        public Builder setPagePadding(int pagePadding) {
            options.pagePadding = pagePadding;
            return this;
        }

        /** Width in pixels of the neighbouring pages shown at each side. */
        public Builder setPrePagerWidth(int prePagerWidth) {
            options.prePagerWidth = prePagerWidth;
            return this;
        }

        public PagerOptions build() {
            return options;
        }
    }
}
