/*
 * Reads the lottery from the intent, binds a swipe-to-refresh list to a shared list of draws, and
 * fetches pages through loadDraws. Three paths reach loadDraws: the first load in initData, a pull
 * to refresh, which asks for page 1, and the scroll listener, which asks for the next page. The
 * page, hasMore and requesting fields decide what may be asked for, and the success callback
 * writes them back before it hands the rows to the adapter.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.SingleLotLuckyAdapter2;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The draw history of one lottery (extra "LOT_DATA"), newest first, a page more each time the
 * list is scrolled to its end.
 */
public class SingleLotLuckyActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Sent as count, and also the test for whether more pages exist: a reply with fewer rows than
     * this ends paging.
     */
    private static final int PAGE_SIZE = 20;

    private LotteryLuckyNumModel lotData;
    private SwipeRefreshLayout refreshLayout;
    private SingleLotLuckyAdapter2 adapter;
    /**
     * Handed to the adapter when it is built, and cleared here on every page-1 reply before the
     * adapter gets the new rows.
     */
    private final List<LotteryLuckyNumModel> draws = new ArrayList<>();
    /**
     * The last page that loaded. The scroll listener asks for page + 1. It is set only on success,
     * so after a failure the next scroll asks for the same page again.
     */
    private int page = 1;
    /**
     * False once a reply comes back short. Only a later successful page-1 load can set it back to
     * true.
     */
    private boolean hasMore = true;
    /**
     * True from the moment a request is sent until either callback runs, so the scroll listener
     * cannot start a second request while one is still running.
     */
    private boolean requesting;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_single_lot_lucky;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // If the extra is missing, the title falls back to a fixed text and no load is started.
        lotData = (LotteryLuckyNumModel) getIntent().getSerializableExtra("LOT_DATA");
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleMainText(lotData == null ? "开奖记录" : lotData.name);
        titleBar.setOnLeftTextClickListener(v -> finish());
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new SingleLotLuckyAdapter2(draws);
        recyclerView.setAdapter(adapter);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Only downward scrolls that reach the last row trigger a load. For example, with
                // getItemCount() at 20, reaching position 19 requests page + 1.
                if (dy > 0 && hasMore && !requesting && !adapter.isLoading()
                        && layoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    loadDraws(page + 1);
                }
            }
        });
        // setRefreshing(true) shows the spinner but does not call onRefresh, so the first load is
        // started by hand.
        if (lotData != null) {
            refreshLayout.setRefreshing(true);
            loadDraws(1);
        }
    }

    @Override
    public void onRefresh() {
        // The reply to page 1 clears the list and resets page and hasMore.
        loadDraws(1);
    }

    private void loadDraws(final int pageNo) {
        // Set before the request is built so that scroll events arriving meanwhile are ignored.
        requesting = true;
        Map<String, Integer> params = new HashMap<>();
        params.put("lotteryId", lotData.lotteryId);
        params.put("page", pageNo);
        params.put("count", PAGE_SIZE);
        LotteryApi.getInstance().getLuckyNumbersByType(params)
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<List<LotteryLuckyNumModel>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<LotteryLuckyNumModel> data) {
                        requesting = false;
                        refreshLayout.setRefreshing(false);
                        // Recorded only here, on success.
                        page = pageNo;
                        if (pageNo == 1) {
                            draws.clear();
                        }
                        if (data != null) {
                            for (LotteryLuckyNumModel draw : data) {
                                // The rows are drawn by the lottery's type, which the history
                                // answer may leave out.
                                if (draw.type == null) {
                                    draw.type = lotData.type;
                                }
                            }
                        }
                        // A reply of 20 rows keeps paging on. A reply of 7 rows, or a null reply,
                        // stops it.
                        hasMore = data != null && data.size() >= PAGE_SIZE;
                        adapter.addData(data, hasMore);
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        // page and hasMore stay as they were, so scrolling to the end again
                        // retries the same page.
                        requesting = false;
                        refreshLayout.setRefreshing(false);
                        ToastUtils.show(msg);
                    }
                });
    }
}
