package com.ixnetro.base.widget;

import com.chad.library.adapter.base.loadmore.LoadMoreView;
import com.ixnetro.lot.R;

/**
 * The row under a paged list: a spinner while the next page loads, a retry text when it failed,
 * and an end text when there is no more.
 */
public class CustomLoadMoreView extends LoadMoreView {

    @Override
    public int getLayoutId() {
        return R.layout.view_load_more_base;
    }

    @Override
    protected int getLoadingViewId() {
        return R.id.ll_load_more_loading_base;
    }

    @Override
    protected int getLoadFailViewId() {
        return R.id.tv_load_more_fail_base;
    }

    @Override
    protected int getLoadEndViewId() {
        return R.id.tv_load_more_end_base;
    }
}
