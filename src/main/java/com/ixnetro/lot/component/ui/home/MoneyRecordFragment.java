/*
 * Shows an account's recharge or withdraw records page by page, chosen by the "flag" argument.
 * onRefresh resets a shared page counter to 1 and onLoadMoreRequested advances it; both go through
 * loadPage to one of two loaders that differ in model type and in one account update. Each
 * callback compares the page it asked for with the current counter and ignores stale answers, so a
 * refresh during a load-more wins. Page 1 replaces the list, later pages append, and a failed
 * later page steps the counter back.
 */
package com.ixnetro.lot.component.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.widget.CustomLoadMoreView;
import com.ixnetro.base.widget.DividerItemDecoration;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.RecordRechargeItemAdapter;
import com.ixnetro.lot.adapter.RecordWithdrawItemAdapter;
import com.ixnetro.lot.component.ui.activity.MoneyRecordItemActivity;
import com.ixnetro.lot.model.RecordRechargeModel;
import com.ixnetro.lot.model.RecordWithdrawModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 存取款记录
 */
public class MoneyRecordFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    /**
     * Read from the arguments in initViews; "recharge" selects the recharge adapter, loader and
     * model, and any other value the withdraw ones.
     */
    private String flag;
    private SwipeRefreshLayout refreshLayout;
    private BaseQuickAdapter adapter;
    /**
     * The 1-based page last requested; changed by onRefresh, onLoadMoreRequested and failed
     * load-mores, and read by the callbacks to drop stale responses.
     */
    private int page = 1;

    /**
     * Puts flag into the arguments Bundle, which initViews reads through getArguments(), so
     * instances need to come from this method.
     */
    public static MoneyRecordFragment newInstance(String flag) {
        MoneyRecordFragment fragment = new MoneyRecordFragment();
        Bundle args = new Bundle();
        args.putString("flag", flag);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list;
    }

    @Override
    protected void initViews(View view) {
        flag = getArguments().getString("flag");
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        // The spinner shows for the first load, which onRefresh starts at the end of this method;
        // the callbacks turn it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setOnRefreshListener(this);


        recyclerView.setHasFixedSize(true);

        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL_DIVIDER, R.drawable.shape_divider_horizontal));
        if (isRechargeTab()) {
            adapter = new RecordRechargeItemAdapter();
        } else {
            adapter = new RecordWithdrawItemAdapter();
        }
        recyclerView.setAdapter(adapter);

        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Registers this fragment to be asked for the next page as recyclerView nears its end.
        adapter.setOnLoadMoreListener(this, recyclerView);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                Intent intent = new Intent(activity, MoneyRecordItemActivity.class);
                intent.putExtra("flag", flag);
                // Uses the same flag test that chose the adapter, so the cast matches the row
                // type.
                if (isRechargeTab()) {
                    RecordRechargeModel data = (RecordRechargeModel) adapter.getData().get(position);
                    intent.putExtra("data", data);
                } else {
                    RecordWithdrawModel data = (RecordWithdrawModel) adapter.getData().get(position);
                    intent.putExtra("data", data);
                }
                startActivity(intent);
            }
        });
        // The first load starts here, since loadData is left empty.
        onRefresh();
    }

    private boolean isRechargeTab() {
        return "recharge".equals(flag);
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onRefresh() {
        // Back to the first page; a reply for a higher page still in flight is then dropped by the
        // page check in the loaders.
        page = 1;
        loadPage(page);
    }

    @Override
    public void onLoadMoreRequested() {
        // page is advanced before the request is sent. A failure on a later page steps it
        // back.
        page++;
        loadPage(page);
    }

    private void loadPage(int page) {
        Map<String, Object> params = new HashMap<>(2);
        // Every request sends status -1 together with the 1-based page number.
        params.put("status", -1);
        params.put("page", page);
        if (isRechargeTab()) {
            loadRecharge(params);
        } else {
            loadWithdraw(params);
        }
    }

    private void loadRecharge(Map<String, Object> params) {
        // Captured when the request is sent. Example: load-more moves page to 3, the user pulls to
        // refresh and page becomes 1, so the late page-3 reply finds 3 != 1 and is discarded.
        final int requestedPage = (Integer) params.get("page");
        LotteryApi.getInstance().loadRechargeRecords(MoneyRecordFragment.this, params, new BaseObserver<List<RecordRechargeModel>>() {
            @Override
            protected void onSuccess(long systemTime, List<RecordRechargeModel> data) {
                if (requestedPage != MoneyRecordFragment.this.page) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (data != null && !data.isEmpty()) {
                    // Responses for a page other than the one most recently requested are
                    // dropped above.
                    if (MoneyRecordFragment.this.page == 1) {
                        // Page 1 replaces whatever was shown, and load-more is switched off if
                        // this first page does not fill the list.
                        adapter.setNewData(data);
                        adapter.disableLoadMoreIfNotFullPage();
                    } else {
                        adapter.addData(data);
                    }
                    adapter.loadMoreComplete();
                } else {
                    // An empty page 1 clears the list and shows the no-data view; on any page,
                    // loadMoreEnd marks the end so no further page is requested.
                    if (MoneyRecordFragment.this.page == 1) {
                        adapter.setNewData(null);
                        showEmptyView(0, getString(R.string.request_no_data));
                    }
                    adapter.loadMoreEnd();
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                if (requestedPage != MoneyRecordFragment.this.page) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (MoneyRecordFragment.this.page == 1) {
                    adapter.setNewData(null);
                    // Code 10000 gives the network-error view, any other code the request-failed
                    // view with msg.
                    showEmptyView(code == 10000 ? 1 : 2, msg);
                } else {
                    // Steps back so the next load-more asks for the same page again; for example
                    // page 3 fails, page becomes 2, and the retry raises it to 3.
                    MoneyRecordFragment.this.page--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Same flow as loadRecharge with withdraw models, plus an account update on page 1.
     */
    private void loadWithdraw(Map<String, Object> params) {
        final int requestedPage = (Integer) params.get("page");
        LotteryApi.getInstance().loadWithdrawRecords(MoneyRecordFragment.this, params, new BaseObserver<List<RecordWithdrawModel>>() {
            @Override
            protected void onSuccess(long systemTime, List<RecordWithdrawModel> data) {
                if (requestedPage != MoneyRecordFragment.this.page) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (data != null && !data.isEmpty()) {
                    if (MoneyRecordFragment.this.page == 1) {
                        // On page 1 only, the first record with status 2 passes its amount to
                        // AccountProvider.setAmount; later records and later pages leave it
                        // unchanged.
                        for (RecordWithdrawModel model : data) {
                            if (model.status == 2) {
                                AccountProvider.getInstance().setAmount(model.amount);
                                break;
                            }
                        }
                        adapter.setNewData(data);
                        adapter.disableLoadMoreIfNotFullPage();
                    } else {
                        adapter.addData(data);
                    }
                    adapter.loadMoreComplete();
                } else {
                    if (MoneyRecordFragment.this.page == 1) {
                        adapter.setNewData(null);
                        showEmptyView(0, getString(R.string.request_no_data));
                    }
                    adapter.loadMoreEnd();
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                if (requestedPage != MoneyRecordFragment.this.page) {
                    return;
                }
                if (refreshLayout.isRefreshing()) {
                    refreshLayout.setRefreshing(false);
                }
                if (MoneyRecordFragment.this.page == 1) {
                    adapter.setNewData(null);
                    showEmptyView(code == 10000 ? 1 : 2, msg);
                } else {
                    MoneyRecordFragment.this.page--;
                    adapter.loadMoreFail();
                }
            }
        });
    }

    /**
     * Inflates a new empty view on each call; errorType 1 and 2 use fixed images, type 2 falling
     * back to fixed text when msg is empty, and 0 or other values show msg with the no-data image.
     * Tapping it shows the spinner and reloads from page 1.
     */
    private void showEmptyView(int errorType, String msg) {
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null);
        ImageView ivEmptyView = emptyView.findViewById(R.id.iv_empty_view);
        TextView tvErrorMsg = emptyView.findViewById(R.id.tv_error_msg);
        switch (errorType) {
            case 1:
                ivEmptyView.setImageResource(R.drawable.ic_empty_network_error);
                tvErrorMsg.setText("网络连接异常，刷新试试~");
                break;
            case 2:
                ivEmptyView.setImageResource(R.drawable.ic_empty_request_failed);
                tvErrorMsg.setText(TextUtils.isEmpty(msg) ? "请求出错，点击刷新试试~" : msg);
                break;
            case 0:
            default:
                ivEmptyView.setImageResource(R.drawable.ic_empty_without_data);
                tvErrorMsg.setText(msg);
                break;
        }
        emptyView.setOnClickListener(v -> {
            refreshLayout.setRefreshing(true);
            onRefresh();
        });
        adapter.setEmptyView(emptyView);
    }
}
