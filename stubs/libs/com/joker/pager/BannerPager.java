// Stand-in for BannerPager (com.joker.pager.BannerPager), which no registry serves:
// an endlessly looping ViewPager of banners that turns itself, with indicator dots.
package com.joker.pager;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.joker.pager.holder.ViewHolder;
import com.joker.pager.holder.ViewHolderCreator;
import com.joker.pager.listener.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class BannerPager<T> extends RelativeLayout {

    private static final int LOOP_FACTOR = 1000;

    private final ViewPager viewPager;
    private final LinearLayout indicatorLayout;
    private PagerOptions options;
    private List<T> data = new ArrayList<>();
    private ViewHolderCreator<? extends ViewHolder<T>> creator;
    private OnItemClickListener itemClickListener;
    private boolean turning;

    private final Runnable turnTask = new Runnable() {
        @Override
        public void run() {
            if (turning && data.size() > 1) {
                viewPager.setCurrentItem(viewPager.getCurrentItem() + 1, true);
                postDelayed(this, options.turnDuration);
            }
        }
    };

    public BannerPager(Context context) {
        this(context, null);
    }

    public BannerPager(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public BannerPager(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        options = new PagerOptions.Builder(context).build();
        viewPager = new ViewPager(context);
        viewPager.setClipChildren(false);
        addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicatorLayout = new LinearLayout(context);
        indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicatorLayout);
        setClipChildren(false);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator(position);
            }
        });
        applyOptions();
    }

    public BannerPager<T> setPagerOptions(PagerOptions options) {
        this.options = options;
        applyOptions();
        return this;
    }

    public BannerPager<T> setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
        return this;
    }

    public BannerPager<T> setPages(List<T> data, ViewHolderCreator<? extends ViewHolder<T>> creator) {
        this.data = data == null ? new ArrayList<T>() : data;
        this.creator = creator;
        viewPager.setAdapter(new BannerAdapter());
        int start = this.data.size() > 1 ? this.data.size() * (LOOP_FACTOR / 2) : 0;
        viewPager.setCurrentItem(start, false);
        buildIndicator();
        updateIndicator(start);
        return this;
    }

    public void startTurning() {
        stopTurning();
        turning = true;
        postDelayed(turnTask, options.turnDuration);
    }

    public void stopTurning() {
        turning = false;
        removeCallbacks(turnTask);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(turnTask);
        } else if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && turning) {
            removeCallbacks(turnTask);
            postDelayed(turnTask, options.turnDuration);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(turnTask);
        super.onDetachedFromWindow();
    }

    private void applyOptions() {
        viewPager.setPageMargin(options.pagePadding);
        ((LayoutParams) viewPager.getLayoutParams()).setMargins(options.prePagerWidth, 0, options.prePagerWidth, 0);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(options.indicatorAlign);
        lp.bottomMargin = options.indicatorMarginBottom;
        indicatorLayout.setLayoutParams(lp);
        indicatorLayout.setVisibility(options.indicatorVisibility);
        buildIndicator();
    }

    private void buildIndicator() {
        indicatorLayout.removeAllViews();
        if (data.size() <= 1) {
            return;
        }
        for (int i = 0; i < data.size(); i++) {
            View dot = new View(getContext());
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(options.indicatorSize, options.indicatorSize);
            if (i > 0) {
                lp.leftMargin = options.indicatorDistance;
            }
            indicatorLayout.addView(dot, lp);
        }
        updateIndicator(viewPager.getCurrentItem());
    }

    private void updateIndicator(int location) {
        int count = indicatorLayout.getChildCount();
        if (count == 0) {
            return;
        }
        int selected = location % count;
        for (int i = 0; i < count; i++) {
            GradientDrawable dot = new GradientDrawable();
            dot.setShape(GradientDrawable.OVAL);
            dot.setColor(i == selected ? options.selectedColor : options.unselectedColor);
            indicatorLayout.getChildAt(i).setBackground(dot);
        }
    }

    private class BannerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return data.size() > 1 ? data.size() * LOOP_FACTOR : data.size();
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, final int location) {
            final int position = location % data.size();
            ViewHolder<T> holder = creator.createViewHolder();
            View view = holder.itemView;
            holder.onBindView(view, data.get(position), position);
            view.setOnClickListener(v -> {
                if (itemClickListener != null) {
                    itemClickListener.onItemClick(location, position);
                }
            });
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            container.removeView((View) object);
        }
    }
}
