package com.ixnetro.base.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetro.lot.R;

/**
 * The bar on top of a screen: a back text on the left, the title in the middle, and on the right
 * either a text action or a view the screen supplies.
 */
public class TitleBarView extends RelativeLayout {

    private TextView leftView;
    private TextView titleView;
    private TextView rightView;
    private FrameLayout rightContainer;

    public TitleBarView(Context context) {
        this(context, null);
    }

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater.from(context).inflate(R.layout.layout_title_bar_base, this, true);
        if (getBackground() == null) {
            setBackgroundResource(R.color.title_bar_bg_base);
        }
        leftView = findViewById(R.id.tv_title_left_base);
        titleView = findViewById(R.id.tv_title_main_base);
        rightView = findViewById(R.id.tv_title_right_base);
        rightContainer = findViewById(R.id.fl_title_right_base);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleBarView);
        titleView.setText(a.getString(R.styleable.TitleBarView_titleMainText));
        String rightText = a.getString(R.styleable.TitleBarView_rightText);
        if (rightText != null) {
            setRightText(rightText);
        }
        setLeftVisible(a.getBoolean(R.styleable.TitleBarView_leftVisible, true));
        a.recycle();
    }

    /**
     * Its texts fill the bar's height, so a bar laid out as wrap_content takes the standard 48dp
     * rather than all the height its parent offers.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            heightMeasureSpec = MeasureSpec.makeMeasureSpec((int) (48 * getResources().getDisplayMetrics().density), MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public TextView getTitleView() {
        return titleView;
    }

    public void setTitleMainText(String text) {
        titleView.setText(text);
    }

    public void setLeftVisible(boolean visible) {
        leftView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnLeftTextClickListener(View.OnClickListener listener) {
        leftView.setOnClickListener(listener);
    }

    public void setRightText(String text) {
        rightView.setText(text);
        setRightVisible(true);
    }

    public void setRightVisible(boolean visible) {
        rightView.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setOnRightTextClickListener(View.OnClickListener listener) {
        rightView.setOnClickListener(listener);
    }

    /**
     * The right text becomes the share action the callback describes.
     */
    public void setShareCallback(ShareCallback callback) {
        setRightText(String.valueOf(callback.getShareTitle()));
        setOnRightTextClickListener(callback.createShareClickListener());
    }

    /**
     * The right side shows the listener's view in place of the text.
     */
    public void setRightViewListener(OnRightViewListener listener) {
        rightContainer.removeAllViews();
        rightContainer.addView((View) listener.getRightView(), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        rightContainer.setOnClickListener(listener.getRightClickListener());
        rightContainer.setVisibility(VISIBLE);
        setRightVisible(false);
    }

    public interface ShareCallback {
        Object getShareTitle();

        View.OnClickListener createShareClickListener();
    }

    public interface OnRightViewListener {
        Object getRightView();

        View.OnClickListener getRightClickListener();
    }
}
