/*
 * Shows the signed-in user's own messages as a paged list with pull-to-refresh and load-more.
 * initData builds the views and fires the first request. onRefresh resets to page 1 and
 * onLoadMoreRequested advances the page, and both then call requestMessages. Its callback reads
 * the shared page field to decide whether to replace or append rows. Empty results and failures on
 * page 1 replace the list with an empty view whose click starts over from page 1, while a failure
 * on a later page steps page back so the same page is requested again.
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
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.widget.CustomLoadMoreView;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.PersonMessageAdapter;
import com.ixnetro.lot.entity.PersonMessageEntity;
import com.ixnetro.lot.okhttp.LotteryApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 个人留言
 */
@Route(path = "/wwc/messages")
public class OwnMessagesActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;

    private PersonMessageAdapter adapter;

    /**
     * Current page number, starting at 1. It is changed before each request and read again in the
     * callback to tell a first page from an appended one.
     */
    private int page = 1;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_own_messages;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();
        refreshData();
    }

    protected void initViews() {
        TitleBarView mTitleBar = findViewById(R.id.title_bar);
        mTitleBar.setOnLeftTextClickListener(view -> onBackPressed());
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data; rows arrive only through setNewData or addData in the
        // request callback.
        adapter = new PersonMessageAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Scrolling to the end of the list calls onLoadMoreRequested through this listener.
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    private void refreshData() {
        refreshLayout.setRefreshing(true);
        requestMessages();
    }

    /**
     * Fetches one page of ten messages for the current account, using whatever value page holds at
     * the moment of the call.
     */
    private void requestMessages() {
        Map<String, Object> params = new HashMap<>(4);
        params.put("authorId", AccountProvider.getInstance().getUserId());
        params.put("authorName", AccountProvider.getInstance().getAccount());
        params.put("page_rows", 10);
        params.put("page", page);

        LotteryApi.getInstance().loadPersonMessages(this, params, new BaseObserver<List<PersonMessageEntity>>() {

            @Override
            protected void onSuccess(long systemTime, List<PersonMessageEntity> data) {
                // Both the first load and a pull-to-refresh leave the spinner running, so every
                // response stops it.
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (data != null && !data.isEmpty()) {
                    if (page == 1) {
                        adapter.setNewData(data);
                        // After a first page, the adapter turns load-more off when the rows do not
                        // fill the screen, so a short list never asks for page 2.
                        adapter.disableLoadMoreIfNotFullPage();
                    } else {
                        adapter.addData(data);
                    }
                    adapter.loadMoreComplete();
                } else {
                    if (page == 1) {
                        adapter.setNewData(null);
                        showEmptyView(0, getString(R.string.request_no_data));
                    }
                    // An empty page means there is nothing more, so loadMoreEnd stops further
                    // load-more requests. On page 1 the empty view with the no-data text is shown
                    // as well.
                    adapter.loadMoreEnd();
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (page == 1) {
                    adapter.setNewData(null);
                    // 10000 marks a network error
                    showEmptyView(code == 10000 ? 1 : 2, message);
                } else {
                    // Undoes the increment from onLoadMoreRequested so a retry asks for the same
                    // page. For example, a failed page 3 leaves page at 2, and the next load-more
                    // requests 3 again.
                    page--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        page = 1;
        requestMessages();
    }

    @Override
    public void onLoadMoreRequested() {
        page++;
        requestMessages();
    }

    /**
     * requestMode 1 is a network error and 2 is a failed request, which shows the server message
     * or a fallback text. Any other value shows the no-data image with errorMessage as its text.
     */
    private void showEmptyView(int requestMode, String errorMessage) {
        View emptyView = LayoutInflater.from(this).inflate(R.layout.layout_empty_view, null);
        ImageView emptyImage = emptyView.findViewById(R.id.iv_empty_view);
        TextView textView = emptyView.findViewById(R.id.tv_error_msg);
        switch (requestMode) {
            case 1:
                emptyImage.setImageResource(R.drawable.ic_empty_network_error);
                textView.setText("网络连接异常，刷新试试~");
                break;
            case 2:
                emptyImage.setImageResource(R.drawable.ic_empty_request_failed);
                textView.setText(TextUtils.isEmpty(errorMessage) ? "请求出错，点击刷新试试~" : errorMessage);
                break;
            default:
                emptyImage.setImageResource(R.drawable.ic_empty_without_data);
                textView.setText(errorMessage);
                break;
        }
        // Tapping the empty view reloads the list from page 1.
        emptyView.setOnClickListener(v -> {
            refreshLayout.setRefreshing(true);
            onRefresh();
        });
        adapter.setEmptyView(emptyView);
    }

}
