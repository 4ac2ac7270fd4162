/*
 * Adds a text header row and a text footer row and drives refresh and load-more through one
 * listener. onTouchEvent detects the refresh pull by hand: it measures the pull from where the
 * header was last fully shown, and a release beyond 60 dp sets the refreshing flag and calls
 * onRefresh once. stopRefresh clears the flag. Load-more runs only when the footer is tapped, not
 * on scrolling.
 */
package com.ixnetro.lot.view.xlistview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView with a pull-to-refresh header and a load-more footer. The header is always the
 * first row, so item positions in click callbacks are one higher than adapter positions.
 */
public class XListView extends ListView {
    private static final float PULL_DISTANCE_DP = 60;

    private TextView headerView;
    private TextView footerView;
    private XListViewListener listener;
    private boolean pullRefreshEnabled = true;
    private boolean pullLoadEnabled = true;
    private boolean refreshing;
    /**
     * -1 means no press has been recorded; an up event then counts as a pull of zero.
     */
    private float downY = -1;

    public XListView(Context context) {
        super(context);
        init(context);
    }

    public XListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        headerView = createRow(context);
        addHeaderView(headerView, null, false);
        footerView = createRow(context);
        footerView.setText("点击加载更多");
        footerView.setOnClickListener(v -> startLoadMore());
        addFooterView(footerView, null, false);
        // Must run after both rows exist, because these setters write to headerView and
        // footerView; they also set the header text and visibility.
        setPullRefreshEnable(true);
        setPullLoadEnable(true);
    }

    private TextView createRow(Context context) {
        TextView row = new TextView(context);
        int padding = (int) (12 * getResources().getDisplayMetrics().density);
        row.setPadding(padding, padding, padding, padding);
        row.setGravity(Gravity.CENTER);
        return row;
    }

    public void setXListViewListener(XListViewListener listener) {
        this.listener = listener;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefreshEnabled = enable;
        headerView.setText(enable ? "下拉刷新" : "");
        headerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoadEnabled = enable;
        footerView.setVisibility(enable ? VISIBLE : GONE);
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    public void stopRefresh() {
        refreshing = false;
        if (pullRefreshEnabled) {
            headerView.setText("下拉刷新");
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // While the list is scrolled or the header sits partly above the top padding, the
                // start point follows the finger. Only movement made with the header fully shown
                // counts as pull, so scrolling back to the top and going on down counts just the
                // part after the header reappears.
                if (getFirstVisiblePosition() != 0 || headerView.getTop() < getListPaddingTop()) {
                    downY = ev.getRawY();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The pull is the release position minus the start; an upward drag gives a
                // negative value and never triggers a refresh.
                float pulled = downY < 0 ? 0 : ev.getRawY() - downY;
                downY = -1;
                // The threshold is 60 dp in pixels, e.g. 180 px at density 3. refreshing blocks a
                // second onRefresh until stopRefresh is called.
                if (pullRefreshEnabled && !refreshing && getFirstVisiblePosition() == 0
                        && pulled > PULL_DISTANCE_DP * getResources().getDisplayMetrics().density) {
                    refreshing = true;
                    headerView.setText("正在刷新...");
                    if (listener != null) {
                        listener.onRefresh();
                    }
                }
                break;
        }
        // The event is always passed on, so normal scrolling and item clicks keep working
        // alongside the pull check.
        return super.onTouchEvent(ev);
    }

    private void startLoadMore() {
        // A footer tap does nothing when load-more is disabled or no listener is set.
        if (pullLoadEnabled && listener != null) {
            listener.onLoadMore();
        }
    }

    public interface XListViewListener {
        void onRefresh();

        void onLoadMore();
    }
}
