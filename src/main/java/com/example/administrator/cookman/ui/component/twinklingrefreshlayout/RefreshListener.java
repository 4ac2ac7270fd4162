/*
 * Callbacks from TwinklingRefreshLayout when a pull is released past its threshold. The receiver
 * later ends the state with finishRefreshing or finishLoadmore.
 */
package com.example.administrator.cookman.ui.component.twinklingrefreshlayout;

public abstract class RefreshListener {
    public abstract void onRefresh(TwinklingRefreshLayout refreshLayout);

    public abstract void onLoadMore(TwinklingRefreshLayout refreshLayout);
}
