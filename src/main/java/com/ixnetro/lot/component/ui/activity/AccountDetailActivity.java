/*
 * Lists account detail records page by page with pull-to-refresh and load-more. Start-up first
 * fetches the account type names into the adapter, then requests page 1 with type -1. Choosing a
 * dropdown entry resets to page 1 and reloads with that type. Refresh, load-more and the dropdown
 * share currentPage and filterType, and each response either replaces the list (page 1) or appends
 * to it. Failures show an empty view whose tap triggers a refresh, and a failed type load makes
 * the next refresh start again from the type request.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.widget.CustomLoadMoreView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.AccountDetailAdapter;
import com.ixnetro.lot.model.AccountDetailModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.view.AccountLogDropdownView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 账户明细activity
 */

@Route(path = "/wwc/accountDetail")
public class AccountDetailActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener
        , BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private TextView titleView;
    private AccountDetailAdapter adapter;
    private AccountLogDropdownView dropDownView;

    /**
     * Set when the type config request failed; onRefresh then retries that request instead of
     * loading rows.
     */
    private boolean loadFailed = false;
    /**
     * 1-based page that loadPage requests. Load-more raises it before the request, and a failed
     * later page lowers it back.
     */
    private int currentPage = 1;
    /**
     * Type sent by refresh and load-more; stays -1 until a dropdown entry is chosen.
     */
    private int filterType = -1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_account_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        LinearLayout titleBar = findViewById(R.id.ll_container);
        titleView = findViewById(R.id.tv_title);
        ImageView arrowView = findViewById(R.id.iv_arrow);
        dropDownView = findViewById(R.id.drop_down_view);
        titleView.setText("账户明细");
        dropDownView.setArrowView(arrowView);

        //返回按钮
        findViewById(R.id.iv_back).setOnClickListener(view -> onBackPressed());

        //点击标题栏时，收起或展开下拉框
        titleBar.setOnClickListener(view -> dropDownView.toggle());

        //设置切换下拉条目时回调
        dropDownView.setOnSelectListener((String selectLabel, int type) -> {
            titleView.setText(selectLabel);//顶部标题变化
            filterType = type;//切换下拉筛选条件
            // A new filter always starts from the first page, so its rows replace the old list.
            currentPage = 1;
            refreshLayout.setRefreshing(true);
            loadPage(filterType);
        });
        initRecyclerView();
        loadFilterTypes();
    }

    private void initRecyclerView() {
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // Shows the spinner at once, since rows arrive only after the type config request
        // finishes.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));

        adapter = new AccountDetailAdapter();
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // The adapter calls onLoadMoreRequested when the list scrolls to its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        recyclerView.setAdapter(adapter);
    }

    private void loadFilterTypes() {
        LotteryApi.getInstance().loadAccountTypeConfig(this, new BaseObserver<List<Map<Integer, String>>>() {
            @Override
            protected void onSuccess(long systemTime, List<Map<Integer, String>> t) {
                LogFacade.logInfo(t.toString());
                // While loadFailed is set, refresh reloads the type maps from the first page before
                // requesting rows.
                loadFailed = false;
                refreshLayout.setEnabled(true);
                adapter.addTypeNames(t);
                // Rows are requested only after the type names are in the adapter, using -1 as the
                // initial type.
                loadPage(-1);
            }

            @Override
            protected void onFailure(int errType, String errMsg) {
                refreshLayout.setRefreshing(false);
                LogFacade.logInfo(errMsg);
                // errType 10000 selects the network error view (code 1); any other error shows the
                // request failure view (code 2).
                showEmptyView(errType == 10000 ? 1 : 2, errMsg);
                loadFailed = true;
            }
        });
    }

    private void loadPage(int type) {
        Map<String, Object> params = new HashMap<>(1);
        params.put("page", currentPage);
        params.put("type", type);
        LotteryApi.getInstance().loadAccountDetails(this, params, new BaseObserver<List<AccountDetailModel>>() {
            @Override
            protected void onSuccess(long systemTime, List<AccountDetailModel> t) {
                if (refreshLayout != null && refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);

                // An empty page 1 clears the list and shows the no-data view; on any page,
                // loadMoreEnd stops further load-more.
                if (t == null || t.isEmpty()) {
                    if (currentPage == 1) {
                        adapter.setNewData(null);
                        showEmptyView(0, getString(R.string.request_no_data));
                    }
                    adapter.loadMoreEnd();
                    return;
                }

                if (currentPage == 1) {
                    adapter.setNewData(t);
                    // Load-more is switched off when page 1 doesn't fill the list.
                    adapter.disableLoadMoreIfNotFullPage();
                } else {
                    adapter.addData(t);
                }
                adapter.loadMoreComplete();
            }

            @Override
            protected void onFailure(int errType, String errMsg) {
                if (refreshLayout != null && refreshLayout.isRefreshing())
                    refreshLayout.setRefreshing(false);
                if (currentPage == 1) {
                    adapter.setNewData(null);
                    showEmptyView(errType == 10000 ? 1 : 2, errMsg);
                } else {
                    // Rolls back the increment from onLoadMoreRequested, so the retry after
                    // loadMoreFail asks for the same page. If page 3 fails, currentPage returns to
                    // 2 and the next load-more requests 3 again.
                    currentPage--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // Refresh always restarts at page 1 and keeps the current filter.
        currentPage = 1;
        if (loadFailed) {
            loadFilterTypes();
            return;
        }
        loadPage(filterType);
    }

    @Override
    public void onLoadMoreRequested() {
        currentPage++;
        loadPage(filterType);
    }

    /**
     * Code 1 is a network error and code 2 a request error, which falls back to a default text
     * when msg is empty. Any other code is the no-data case and shows msg as given.
     */
    private void showEmptyView(int code, String msg) {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        ImageView emptyIcon = emptyView.findViewById(R.id.iv_empty_view);
        TextView errorMsg = emptyView.findViewById(R.id.tv_error_msg);

        switch (code) {
            case 1:
                emptyIcon.setImageResource(R.drawable.ic_empty_network_error);
                errorMsg.setText("网络连接异常，刷新试试~");
                break;
            case 2:
                emptyIcon.setImageResource(R.drawable.ic_empty_request_failed);
                msg = TextUtils.isEmpty(msg) ? "请求出错，点击刷新试试~" : msg;
                errorMsg.setText(msg);
                break;
            default:
                emptyIcon.setImageResource(R.drawable.ic_empty_without_data);
                errorMsg.setText(msg);
                break;
        }

        // Tapping the empty view shows the spinner and runs the same path as a pull-to-refresh.
        emptyView.setOnClickListener(view -> {
            refreshLayout.setRefreshing(true);
            onRefresh();
        });

        adapter.setEmptyView(emptyView);
    }
}
