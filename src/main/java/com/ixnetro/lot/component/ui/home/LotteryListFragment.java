/*
 * Lets the user pick a lottery from a list supplied by the owning screen and opens its betting
 * screen. The owner pushes rows with setData, ends spinners with stopRefresh or refresh, clears
 * rows with updateFilter and switches between one and two columns with setSelectedMode; the
 * fragment requests nothing by itself. A tap on a row starts a betting activity, and a tap on the
 * empty view goes through onRefresh to the event whose listener is expected to reload the data.
 */
package com.ixnetro.lot.component.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.utils.NetworkUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.LotteryListAdapter;
import com.ixnetro.lot.component.ui.activity.BuyHallActivity;
import com.ixnetro.lot.component.ui.activity.FootballBetActivity;
import com.ixnetro.lot.event.RefreshEvent;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.util.ToastUtils;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * A two-column grid of lotteries. A pull-to-refresh only posts a RefreshEvent, and the list is
 * filled through setData.
 */
public class LotteryListFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private GridLayoutManager layoutManager;
    private LotteryListAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_lottery_list;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        // setSelectedMode later changes the span count of this same manager, which is also handed
        // to the adapter.
        layoutManager = new GridLayoutManager(activity, 2);
        // No rows until setData supplies them.
        adapter = new LotteryListAdapter(null, layoutManager);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(adapter);
        adapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
                // When getItem returns null the tap is ignored.
                LotteryModel item = (LotteryModel) adapter.getItem(position);
                if (item == null) {
                    return;
                }
                // A tap goes on only when a network is available and Wi-Fi is connected; otherwise
                // a network-error toast is shown and nothing opens.
                if (!NetworkUtils.isNetworkAvailable(getContext()) || !NetworkUtils.isWifiConnected(getContext())) {
                    ToastUtils.showToast(getContext(), getString(R.string.network_error));
                    return;
                }
                // type "j" opens the football betting screen
                if ("j".equals(item.type)) {
                    startActivity(new Intent(getContext(), FootballBetActivity.class)
                            .putExtra("key_lottery_id", item.lotteryId));
                } else {
                    // Every other type opens BuyHallActivity with the whole LotteryModel under
                    // "data".
                    startActivity(new Intent(getContext(), BuyHallActivity.class).putExtra("data", item));
                }
            }
        });
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Public so the owner can show a failure state: errorType 1 and 2 use fixed images, type 2
     * falling back to fixed text when msg is empty, and 0 or any other value shows msg with the
     * no-data image. Tapping the view starts the spinner and posts a RefreshEvent through
     * onRefresh.
     */
    public void showEmptyView(int errorType, String msg) {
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

    public void setData(List<LotteryModel> lotteries) {
        // While the list is animating the call returns at once and these lotteries are not kept,
        // so a later setData must bring them again.
        if (recyclerView.isAnimating()) {
            return;
        }
        if (lotteries.size() == 0) {
            showEmptyView(0, getString(R.string.request_no_data));
        } else if (!adapter.getData().isEmpty() && lotteries.size() == adapter.getData().size()) {
            adapter.notifyDataSetChanged();
        } else {
            adapter.setNewData(lotteries);
        }
    }

    @Override
    public void onRefresh() {
        EventBus.getDefault().post(new RefreshEvent());
    }

    public void stopRefresh() {
        // The null check lets callers use this before initViews has created the layout.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    public void setSelectedMode(boolean singleSpan) {
        // true gives one column, false two; every row is marked changed so each binds again at its
        // new width.
        layoutManager.setSpanCount(singleSpan ? 1 : 2);
        adapter.notifyItemRangeChanged(0, adapter.getData().size());
    }

    /**
     * The lists are about to be reloaded under another filter: the rows shown so far are dropped
     * so that the next setData replaces them.
     */
    public void updateFilter(int cType, String type) {
        // adapter is null before initViews, so a call that early does nothing.
        if (adapter != null) {
            adapter.setNewData(null);
        }
    }

    /**
     * Ends a pull-to-refresh and rebinds the rows, so their countdowns are redrawn.
     */
    public void refresh() {
        stopRefresh();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
