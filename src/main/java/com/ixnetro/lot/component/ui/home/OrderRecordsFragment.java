/*
 * Shows a paged list of bet orders for one status, using the adapter's load-more to fetch further
 * pages. onRefresh resets pageIndex to 1 and onLoadMoreRequested advances it. loadOrders then
 * requests that page for the lottery selected in the hosting OrderRecordsActivity. A reply counts
 * only if its page is still the current pageIndex: page 1 replaces the list, later pages append,
 * and an empty page ends load-more. Tapping an order opens one of two detail screens, and a
 * LotteryChangedEvent reloads from page 1.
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
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.widget.CustomLoadMoreView;
import com.ixnetro.base.widget.DividerItemDecoration;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.OrderRecordsAdapter;
import com.ixnetro.lot.component.ui.activity.MainActivity;
import com.ixnetro.lot.component.ui.activity.OrderDetailActivity;
import com.ixnetro.lot.component.ui.activity.OrderRecordsActivity;
import com.ixnetro.lot.event.LotteryChangedEvent;
import com.ixnetro.lot.model.BetOrderModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.match.ui.activity.MatchOrderDetailActivity;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;

public class OrderRecordsFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener, BaseQuickAdapter.RequestLoadMoreListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private int orderStatus;
    private OrderRecordsAdapter orderAdapter;
    /**
     * The page last requested, starting at 1. After a failed later page it is moved back, so the
     * next load-more asks for that page again.
     */
    private int pageIndex = 1;

    /**
     * The status goes into the arguments, and initViews reads it back from there.
     */
    public static OrderRecordsFragment newInstance(int status) {
        OrderRecordsFragment fragment = new OrderRecordsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_list_with_refresh;
    }

    @Override
    protected void initViews(View view) {

        refreshLayout = view.findViewById(R.id.swipe_refresh_layout);
        recyclerView = view.findViewById(R.id.recyclerView);
        orderStatus = getArguments().getInt("status");
        initRecyclerView();
    }

    private void initRecyclerView() {

        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        refreshLayout.setOnRefreshListener(this);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.addItemDecoration(new DividerItemDecoration(activity, DividerItemDecoration.HORIZONTAL_DIVIDER, R.drawable.shape_divider_horizontal));
        orderAdapter = new OrderRecordsAdapter(null);
        recyclerView.setAdapter(orderAdapter);
        // BaseQuickAdapter calls onLoadMoreRequested when the list is scrolled to its end.
        orderAdapter.setLoadMoreView(new CustomLoadMoreView());
        orderAdapter.setOnLoadMoreListener(this, recyclerView);

        orderAdapter.setOnItemClickListener((adapter, view, position) -> {
            BetOrderModel order = (BetOrderModel) adapter.getItem(position);
            if (order != null) {
                // lottery ids above 100000 belong to match orders
                if (order.lotteryId > 100000) {
                    Intent intent = new Intent(activity, MatchOrderDetailActivity.class);
                    intent.putExtra("order_id", order.orderId);
                    startActivityForResult(intent, 513);
                } else {
                    Intent intent = new Intent(activity, OrderDetailActivity.class);
                    intent.putExtra("BetOrder", order);
                    startActivityForResult(intent, 35);
                }
            }
        });
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {
        // The first load works the same way as a pull-to-refresh.
        onRefresh();
    }

    @Override
    public void onRefresh() {

        refreshLayout.setRefreshing(true);
        pageIndex = 1;
        loadOrders(pageIndex);
    }

    @Override
    public void onLoadMoreRequested() {

        // After page 1, the first load-more asks for page 2.
        pageIndex++;
        loadOrders(pageIndex);
    }

    /**
     * The parameter shadows the field. Inside the callbacks, pageIndex is the page this request
     * asked for, and OrderRecordsFragment.this.pageIndex is the page requested most recently.
     */
    private void loadOrders(int pageIndex) {

        // The cast requires the host activity to be OrderRecordsActivity. Because the lottery id
        // is read on every call, a refresh uses the current selection.
        int lotteryId = ((OrderRecordsActivity)activity).getSelectedLotteryId();
        LotteryApi.getInstance().loadOrderRecords(this, orderStatus, pageIndex, lotteryId, new BaseObserver<List<BetOrderModel>>() {

            @Override
            protected void onSuccess(long systemTime, List<BetOrderModel> data) {
                // A reply for a page other than the one last requested, such as a load-more
                // answered after a refresh, is dropped.
                if (pageIndex != OrderRecordsFragment.this.pageIndex) {
                    return;
                }
                refreshLayout.setRefreshing(false);

                // The requested page decides whether to replace or append: page 1
                // replaces, later pages append.
                if (pageIndex == 1) {
                    orderAdapter.setNewData(data);
                    // Keeps load-more from firing when the first page does not fill the list.
                    orderAdapter.disableLoadMoreIfNotFullPage();
                } else {
                    orderAdapter.addData(data);
                }
                // An empty page 1 shows the betting empty view. Any empty page ends load-more, so
                // if page 3 comes back empty, pageIndex stays 3 and no further pages are
                // requested.
                if (data == null || data.isEmpty()) {
                    if (pageIndex == 1) {
                        showBetEmptyView();
                    }
                    orderAdapter.loadMoreEnd();
                } else {
                    orderAdapter.loadMoreComplete();
                }
            }

            @Override
            protected void onFailure(int errorCode, String message) {
                if (pageIndex != OrderRecordsFragment.this.pageIndex) {
                    return;
                }
                refreshLayout.setRefreshing(false);
                // If page 2 fails, pageIndex drops back to 1, and the next load-more requests page
                // 2 again. A failed page 1 leaves the index at 1.
                if (pageIndex > 1) {
                    OrderRecordsFragment.this.pageIndex--;
                    orderAdapter.loadMoreFail();
                }
                // 10000: no network connection
                showEmptyState(errorCode == 10000 ? 1 : 2, message);
            }
        });
    }

    private void showBetEmptyView() {

        // The betting empty view's button opens MainActivity with position 1.
        View noDataView = LayoutInflater.from(activity).inflate(R.layout.layout_bet_record_empty_view, null);
        TextView toBet = noDataView.findViewById(R.id.tv_to_bet);

        toBet.setOnClickListener(v -> {
            Intent intent = new Intent(activity, MainActivity.class);
            intent.putExtra("position",1);
            startActivity(intent);
        });
        orderAdapter.setEmptyView(noDataView);
    }

    private void showEmptyState(int type, String emptyText) {

        // A new view is inflated on every call. In the default case emptyText is shown exactly as
        // passed.
        View emptyView = LayoutInflater.from(activity).inflate(R.layout.layout_empty_view, null);
        ImageView emptyImage = emptyView.findViewById(R.id.iv_empty_view);
        TextView tvEmptyText = emptyView.findViewById(R.id.tv_error_msg);
        switch (type) {
            case 1:
                emptyImage.setImageResource(R.drawable.ic_empty_network_error);
                tvEmptyText.setText("网络连接异常，刷新试试~");
                break;

            case 2:
                emptyImage.setImageResource(R.drawable.ic_empty_request_failed);
                tvEmptyText.setText(TextUtils.isEmpty(emptyText) ? "请求出错，点击刷新试试~" : emptyText);
                break;

            default:
                emptyImage.setImageResource(R.drawable.ic_empty_without_data);
                tvEmptyText.setText(emptyText);
                break;
        }
        // Tapping the empty view reloads from page 1.
        emptyView.setOnClickListener(v -> {
            refreshLayout.setRefreshing(true);
            onRefresh();
        });
        orderAdapter.setEmptyView(emptyView);
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe
    public void onEvent(LotteryChangedEvent event) {
        onRefresh();
    }
}
