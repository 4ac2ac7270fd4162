/*
 * Holds the pixel size and spacing for indicator dots: the one- and two-argument constructors pass
 * down to the three-argument one, which keeps the context and converts the fixed dp values to
 * pixels once.
 */
package com.ixnetro.lot.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.ixnetro.lot.util.DisplayUtils;

/**
 * 小圆点指示器控件
 */
public class IndicatorView extends LinearLayout {
    private Context context;
    /**
     * These are dp values. dotSize and dotSpacing are derived from them only in the constructor,
     * so changing these fields later does not change the pixel sizes.
     */
    private int dotSizeDp = 6, dotSpacingDp = 15;
    private int dotSize, dotSpacing;

    public IndicatorView(Context context) {
        this(context, null);
    }

    public IndicatorView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndicatorView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        dotSize = DisplayUtils.dp2px(context, dotSizeDp);
        dotSpacing = DisplayUtils.dp2px(context, dotSpacingDp);
    }

}
