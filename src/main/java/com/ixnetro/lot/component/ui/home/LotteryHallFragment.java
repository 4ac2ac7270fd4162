/*
 * Lists lucky-number models fetched from LotteryApi, with pull-to-refresh and an empty view that
 * tells no data, no network and request failure apart. createRootView builds the views and the
 * dataList that the adapter wraps. initLazyData shows a loading dialog and makes the first
 * request, and onRefresh repeats that request. Replies refill the same list in place and notify
 * the adapter, so the adapter's list must never be swapped for another.
 */
package com.ixnetro.lot.component.ui.home;

import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.widget.DividerItemDecoration;
import com.ixnetro.base.widget.RecyclerViewNoBugLinearLayoutManager;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.LotteryHallAdapter2;
import com.ixnetro.lot.component.ui.base.BaseFragment;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.view.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class LotteryHallFragment extends BaseFragment implements SwipeRefreshLayout.OnRefreshListener {

    private View emptyView;
    private ImageView emptyImage;
    private TextView emptyText;
    private EmptyRecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;

    private List<LotteryLuckyNumModel> dataList;
    private LotteryHallAdapter2 hallAdapter;

    @Override
    protected View createRootView() {

        View root = LayoutInflater.from(getContext()).inflate(R.layout.fragment_lot_hall, null, false);
        refreshLayout = root.findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);

        recyclerView = root.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(context));
        recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.HORIZONTAL_DIVIDER, R.drawable.shape_divider_horizontal));
        // The adapter holds this exact list; showData and onFailure change its contents rather
        // than replacing it.
        dataList = new ArrayList<>();
        hallAdapter = new LotteryHallAdapter2(dataList);
        recyclerView.setAdapter(hallAdapter);

        emptyView = root.findViewById(R.id.fl_empty_view_container);
        emptyImage = emptyView.findViewById(R.id.iv_empty_view);
        emptyText = emptyView.findViewById(R.id.tv_error_msg);

        return root;
    }

    @Override
    protected void initLazyData() {
        showLoadingDialog(getString(R.string.loading_show), true, false);
        requestLuckyNumbers();
    }

    @Override
    public void onRefresh() {
        requestLuckyNumbers();
    }

    private void requestLuckyNumbers() {

        // Each reply is held 300 ms before it reaches the observer. Both outcomes dismiss the
        // loading dialog and stop the refresh spinner.
        LotteryApi.getInstance().getLuckyNumbers().delay(300, TimeUnit.MILLISECONDS)
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<List<LotteryLuckyNumModel>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<LotteryLuckyNumModel> data) {

                        dismissLoading();
                        openLongDragon();
                        // For null or empty data the no-data empty view is set up first. showData
                        // still runs, so the list ends up empty with that view attached.
                        if (data == null || data.isEmpty()) {
                            showEmptyState(0, "");
                        }
                        showData(data);
                    }

                    @Override
                    protected void onFailure(int errorCode, String message) {
                        // Clearing on failure keeps old rows from staying on screen next to an
                        // error view.
                        dataList.clear();
                        hallAdapter.notifyDataSetChanged();
                        dismissLoading();
                        openLongDragon();
                        // 10000: no network connection
                        showEmptyState(errorCode == 10000 ? 1 : 2, message);
                    }
                });
    }

    private void showData(List<LotteryLuckyNumModel> luckyNumModels) {
        dataList.clear();
        if (luckyNumModels != null) {
            dataList.addAll(luckyNumModels);
        }
        hallAdapter.notifyDataSetChanged();
    }

    public void openLongDragon(){
        // The null check allows calls before createRootView has run, and the spinner is stopped
        // only if it is showing.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }
    /**
     * Type 1 means no network, for example errorCode 10000. Type 2 means a failed request and
     * shows the server message or a default text. Any other type shows the no-data text and
     * ignores emptyText.
     */
    private void showEmptyState(int type, String emptyText) {
        switch (type) {
            case 1:
                emptyImage.setImageResource(R.drawable.ic_empty_network_error);
                this.emptyText.setText("网络连接异常，刷新试试~");
                break;
            case 2:
                emptyImage.setImageResource(R.drawable.ic_empty_request_failed);
                this.emptyText.setText(TextUtils.isEmpty(emptyText) ? "请求出错，点击刷新试试~" : emptyText);
                break;
            default:
                emptyImage.setImageResource(R.drawable.ic_empty_without_data);
                this.emptyText.setText(R.string.request_no_data);
                break;
        }
        // Tapping the empty view shows the spinner and repeats the request.
        emptyView.setOnClickListener(v -> {
            refreshLayout.setRefreshing(true);
            onRefresh();
        });
        recyclerView.setEmptyView(emptyView);
    }

}
