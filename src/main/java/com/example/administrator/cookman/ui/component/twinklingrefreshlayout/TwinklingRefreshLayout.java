/*
 * A FrameLayout that adds pull-to-refresh and pull-to-load-more to its first child.
 * onInterceptTouchEvent takes over a vertical drag only when the child is already at the matching
 * end. onTouchEvent then opens the header or footer to half the finger's travel. On release, the
 * refreshing or loadingMore flag is set and the listener is called, or the edge view closes. While
 * either flag is set, new pulls and bounces are ignored. setOpen changes the edge view's height
 * and shifts the child by the same amount.
 */
package com.example.administrator.cookman.ui.component.twinklingrefreshlayout;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.example.administrator.cookman.ui.component.twinklingrefreshlayout.utils.ScrollUtils;

/**
 * Wraps one scrolling child. Pulling it down from the top past the header height refreshes;
 * pulling it up from the bottom past the footer height loads more. The header or footer stays
 * open until finishRefreshing / finishLoadmore.
 */
public class TwinklingRefreshLayout extends FrameLayout {
    private View childView;
    private View headerView;
    private View bottomView;
    private RefreshListener refreshListener;

    private final float density;
    private final int touchSlop;
    /**
     * Largest header height while pulling. At density 3 it is 540px.
     */
    private float waveHeight;
    /**
     * Header release threshold and the height it rests at while refreshing. At density 3 it is
     * 240px.
     */
    private final float headHeight;
    /**
     * Footer release threshold and resting height. The footer can be pulled to twice this.
     */
    private final float bottomHeight;

    private boolean enableRefresh = true;
    private boolean enableLoadmore = true;
    private boolean overScrollRefreshShow = true;
    private boolean overScrollBottomShow = true;

    private boolean refreshing;
    private boolean loadingMore;
    /**
     * Set on ACTION_DOWN in onInterceptTouchEvent, and also used by onTouchEvent for the rest of
     * that gesture.
     */
    private float downY;
    /** 1 while pulling down, -1 while pulling up, 0 otherwise. */
    private int pullDirection;

    public TwinklingRefreshLayout(Context context) {
        this(context, null);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TwinklingRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        density = getResources().getDisplayMetrics().density;
        // The minimum travel before a drag counts as a pull.
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        waveHeight = 180 * density;
        headHeight = 80 * density;
        bottomHeight = 60 * density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Only the first child takes part, so it must be the scrolling content.
        childView = getChildAt(0);
        // The fling bounce below needs a RecyclerView's scroll state, so other children get no
        // bounce.
        if (childView instanceof RecyclerView) {
            ((RecyclerView) childView).addOnScrollListener(new RecyclerView.OnScrollListener() {
                private int lastState;

                @Override
                public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                    // A fling that ends at an edge shows the header or footer for a moment.
                    if (newState == RecyclerView.SCROLL_STATE_IDLE && lastState == RecyclerView.SCROLL_STATE_SETTLING
                            && !refreshing && !loadingMore) {
                        if (overScrollRefreshShow && headerView != null && !ScrollUtils.canScrollUp(recyclerView)) {
                            bounce(headerView, headHeight / 2);
                        } else if (overScrollBottomShow && bottomView != null && !ScrollUtils.canScrollDown(recyclerView)) {
                            bounce(bottomView, bottomHeight / 2);
                        }
                    }
                    // Kept so the next change can tell that a fling, not a drag, came to rest.
                    lastState = newState;
                }
            });
        }
    }

    public void setOnRefreshListener(RefreshListener refreshListener) {
        this.refreshListener = refreshListener;
    }

    public void setHeaderView(View header) {
        // A new header replaces the old one and starts at height 0, hidden until pulled.
        headerView = replaceEdgeView(headerView, header, Gravity.TOP);
    }

    public void setBottomView(View bottom) {
        bottomView = replaceEdgeView(bottomView, bottom, Gravity.BOTTOM);
    }

    /**
     * The furthest the header can be pulled, in dp.
     */
    public void setWaveHeight(float waveHeightDp) {
        waveHeight = waveHeightDp * density;
    }

    public void setOverScrollRefreshShow(boolean show) {
        overScrollRefreshShow = show;
    }

    public void setOverScrollBottomShow(boolean show) {
        overScrollBottomShow = show;
    }

    public void setEnableRefresh(boolean enable) {
        enableRefresh = enable;
    }

    public void setEnableLoadmore(boolean enable) {
        enableLoadmore = enable;
    }

    public void finishRefreshing() {
        refreshing = false;
        // Closing the header also moves the child back. Until this runs, refreshing stays true and
        // new pulls are ignored.
        setOpen(headerView, 0);
    }

    public void finishLoadmore() {
        loadingMore = false;
        // The same as finishRefreshing, for the footer and loadingMore.
        setOpen(bottomView, 0);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Every gesture starts with no direction chosen.
                downY = ev.getY();
                pullDirection = 0;
                break;
            case MotionEvent.ACTION_MOVE:
                // No pull can start while a refresh or load is running.
                if (refreshing || loadingMore || childView == null) {
                    break;
                }
                float dy = ev.getY() - downY;
                // Down past the slop, with refresh enabled, a header present and the child at its
                // top. Returning true takes the rest of the gesture away from the child.
                if (dy > touchSlop && enableRefresh && headerView != null && !ScrollUtils.canScrollUp(childView)) {
                    pullDirection = 1;
                    return true;
                }
                // The mirror case: up past the slop, with the child unable to scroll further down.
                if (dy < -touchSlop && enableLoadmore && bottomView != null && !ScrollUtils.canScrollDown(childView)) {
                    pullDirection = -1;
                    return true;
                }
                break;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // dy still counts from the ACTION_DOWN point, so the slop distance is included in
                // the pull.
                float dy = ev.getY() - downY;
                if (pullDirection == 1) {
                    // Half the finger travel, kept between 0 and waveHeight. Example at density 3:
                    // 400px of travel opens 200px, which is below the 240px threshold.
                    setOpen(headerView, Math.max(0, Math.min(dy / 2, waveHeight)));
                } else if (pullDirection == -1) {
                    // For the footer, the same halving applies, capped at twice bottomHeight.
                    setOpen(bottomView, Math.max(0, Math.min(-dy / 2, bottomHeight * 2)));
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (pullDirection == 1) {
                    // Non-null here, because direction 1 is only set when a header exists. At or
                    // over headHeight starts a refresh. Example: 500px of travel gives 250px, so
                    // the header settles back to 240px and onRefresh runs.
                    if (headerView.getLayoutParams().height >= headHeight) {
                        refreshing = true;
                        setOpen(headerView, headHeight);
                        if (refreshListener != null) {
                            refreshListener.onRefresh(this);
                        }
                    } else {
                        // A short pull springs closed with no callback.
                        setOpen(headerView, 0);
                    }
                } else if (pullDirection == -1) {
                    if (bottomView.getLayoutParams().height >= bottomHeight) {
                        loadingMore = true;
                        setOpen(bottomView, bottomHeight);
                        if (refreshListener != null) {
                            refreshListener.onLoadMore(this);
                        }
                    } else {
                        setOpen(bottomView, 0);
                    }
                }
                // Cleared so later moves in this gesture do nothing.
                pullDirection = 0;
                break;
        }
        // Always claims the event, so the layout keeps getting the rest of the gesture.
        return true;
    }

    private View replaceEdgeView(View old, View view, int gravity) {
        if (old != null) {
            removeView(old);
        }
        // MATCH_PARENT width, zero height, pinned to the top or bottom by the FrameLayout gravity.
        addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, 0, gravity));
        return view;
    }

    /**
     * Opens the edge view to the given height for 300ms after a fling hits an edge.
     */
    private void bounce(final View edgeView, float height) {
        setOpen(edgeView, height);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                // If a refresh or load began during the 300ms, the view is left open for it.
                if (!refreshing && !loadingMore) {
                    setOpen(edgeView, 0);
                }
            }
        }, 300);
    }

    /**
     * Opens the header or footer to the given height and moves the child out of its way.
     */
    private void setOpen(View edgeView, float height) {
        if (edgeView == null) {
            return;
        }
        // The float height is truncated to whole pixels.
        edgeView.getLayoutParams().height = (int) height;
        edgeView.requestLayout();
        if (childView != null) {
            // The header pushes the child down by its height, and the footer pulls it up.
            childView.setTranslationY(edgeView == headerView ? height : -height);
        }
    }
}
