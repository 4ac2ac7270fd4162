/*
 * Shows a refreshable list of LongDragonModel rows for one lotteryType and places a single bet on
 * the row the user marked. fetchData loads the rows, carries an earlier selection over the reload
 * and passes the distinct lottery ids to presenter.pollLotteries. updateLotteries attaches
 * LotteryModel data to matching rows, and placeBet needs that data before it submits. A row counts
 * as selected when its sel is not -1. Fetches start on resume or when the page becomes visible,
 * and presenter requests are cancelled when it is hidden or its view is destroyed.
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

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.MvpFragment;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.LongDragonAdapter;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.log.LotteryPollPresenter;
import com.ixnetro.lot.model.LongDragonModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.view.VpSwipeRefreshLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class LongDragonFragment extends MvpFragment<LotteryPollPresenter> implements SwipeRefreshLayout.OnRefreshListener {
    private VpSwipeRefreshLayout refreshLayout;
    private LongDragonAdapter adapter;
    /**
     * Starts empty and is the adapter's initial data; the rest of the class reads rows through
     * adapter.getData().
     */
    private List<LongDragonModel> dataList = new ArrayList<>();
    /**
     * Set only by newInstance and sent as the "type" parameter of every fetch; it is a plain
     * field, not part of the fragment's arguments Bundle.
     */
    private String lotteryType;
    private long lastUpdate = 0;

    /**
     * Stores the lottery type directly on the new instance, so instances made with the plain
     * constructor have a null lotteryType.
     */
    public static LongDragonFragment newInstance(String lotteryType) {
        LongDragonFragment fragment = new LongDragonFragment();
        fragment.lotteryType = lotteryType;
        return fragment;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_chl;
    }

    @Override
    protected void initViews(View view) {
        refreshLayout = view.findViewById(R.id.vp_chl_root);
        refreshLayout.setEnabled(true);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.rcv_chl);
        adapter = new LongDragonAdapter(dataList);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // Fetches only when this page is the one shown; a hidden page waits for
        // setUserVisibleHint(true).
        if (getUserVisibleHint()) {
            fetchData(true);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // setUserVisibleHint can be called before initViews has run, and the viewCreated guard
        // keeps fetchData away from a null refreshLayout; becoming hidden cancels the presenter's
        // pending requests.
        if (viewCreated) {
            if (isVisibleToUser) {
                fetchData(true);
            } else {
                presenter.cancelRequests();
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        dismissLoading();
        // Stops presenter requests once the views they would update are gone.
        presenter.cancelRequests();
    }

    @Override
    public void onRefresh() {
        fetchData(true);
    }

    /**
     * Reloads without turning on the swipe spinner, unlike onRefresh and the visibility triggers,
     * which pass true.
     */
    public void refresh() {
        fetchData(false);
    }

    private void fetchData(boolean showLoading) {
        // With true the spinner shows during the request; both callbacks switch it off again.
        refreshLayout.setRefreshing(showLoading);
        Map<String, String> params = new HashMap<>();
        params.put("type", lotteryType);
        LotteryApi.getInstance().getLongDragons(params).compose(bindLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(new BaseObserver<List<LongDragonModel>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<LongDragonModel> lds) {
                        LogFacade.logDebug("loadLongDragonData --> " + JsonUtils.toJson(lds));
                        refreshLayout.setRefreshing(false);
                        // An empty result installs the no-data empty view; setNewData is not
                        // called in this branch.
                        if (lds.isEmpty()) {
                            showEmptyView(0, getString(R.string.request_no_data));
                        } else {
                            // Collects each lottery id once; for example ids 3, 3 and 7 give {3,
                            // 7}, joined as "3,7" or "7,3" since HashSet order is unspecified.
                            Set<Object> set = new HashSet<>();
                            // Read before setNewData below, because afterwards adapter.getData()
                            // holds the new rows. Only the first selected old row is carried over:
                            // a new row matching it on playMethod, playWay, lotteryId and playId
                            // inherits its sel.
                            LongDragonModel oldSelModel = getSelectedModel();
                            for (LongDragonModel model : lds) {
                                set.add(model.lotteryId);
                                if (oldSelModel == null) {
                                    continue;
                                }
                                if (oldSelModel.playMethod.equals(model.playMethod) &&
                                        oldSelModel.playWay.equals(model.playWay) &&
                                        oldSelModel.lotteryId == model.lotteryId &&
                                        oldSelModel.playId == model.playId) {
                                    model.sel = oldSelModel.sel;
                                }
                            }
                            presenter.pollLotteries(TextUtils.join(",", set));
                            adapter.setNewData(lds);
                        }
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        refreshLayout.setRefreshing(false);
                        // Code 10000 chooses empty-view type 1 with its fixed image and text; any
                        // other code chooses type 2, which shows msg or a fixed fallback when msg
                        // is empty.
                        showEmptyView(code == 10000 ? 1 : 2, msg);
                    }
                });
    }

    @Nullable
    private LongDragonModel getSelectedModel() {
        LongDragonModel model = null;
        for (LongDragonModel m : adapter.getData()) {
            if (m.sel != -1) {
                model = m;
                break;
            }
        }
        return model;
    }

    private void showEmptyView(int errorType, String msg) {
        // A new empty view is inflated on every call; tapping it shows the spinner and runs
        // onRefresh, which fetches again.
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

    /**
     * Checks run in order: logged in, a selected row, lottery data bound to that row, then enough
     * balance; the first that fails opens login or shows a toast and stops. total is compared with
     * the balance as given and multiplied by 100 for the request.
     */
    public void placeBet(final int total) {
        if (!AccountProvider.getInstance().isLoggedIn()) {
            startActivity(new Intent(getContext(), LoginActivity2.class));
            return;
        }
        try {
            LongDragonModel selModel = null;
            for (LongDragonModel model : adapter.getData()) {
                if (model.sel != -1) {
                    selModel = model;
                    break;
                }
            }
            if (selModel == null) {
                ToastUtils.show("请至少选择一注");
                return;
            }
            // item is filled only by bindLottery through updateLotteries; until the matching
            // lottery has arrived the row has no currentIssue to bet on.
            if (selModel.item == null) {
                ToastUtils.show("数据加载中，请稍后再试");
                return;
            }
            if (AccountProvider.getInstance().getBalance() < total) {
                ToastUtils.show("余额不足以支付！");
                return;
            }
            List<Map<String, Object>> betList = buildBetParams(selModel, total);
            LotteryApi.getInstance().submitBet(LongDragonFragment.this, 1, betList, new BaseObserver<Object>() {
                @Override
                protected void onSuccess(long systemTime, Object obj) {
                    ToastUtils.show("投注成功");
                    // Stores total * 100 as a string; total 5 stores "500".
                    SpUtils.putString("key_new_prize", String.valueOf(total * 100));
                    // Clears every row's selection after a successful bet, so the list shows
                    // nothing selected.
                    for (LongDragonModel model : adapter.getData()) {
                        model.sel = -1;
                    }
                    adapter.notifyDataSetChanged();
                }

                @Override
                protected void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    ToastUtils.show(msg);
                }
            });
        } catch (Exception e) {
            // An exception while checking or submitting is only printed, and no message reaches
            // the user.
            e.printStackTrace();
        }
    }

    /**
     * Builds a one-element list holding one bet map. Example: total 5 gives unitFee 500; sel 1
     * takes getFirstStr(), any other value getSecondStr(). With an empty betNumber that string is
     * the numbers value; otherwise each "x" in betNumber is replaced by it, so "1,x" with "S"
     * gives "1,S".
     */
    private List<Map<String, Object>> buildBetParams(LongDragonModel selModel, final int total) {
        List<Map<String, Object>> betList = new ArrayList<>();
        Map<String, Object> param = new HashMap<>();
        param.put("playId", selModel.playId);
        param.put("issue", selModel.item.currentIssue);
        param.put("rebate", 0);
        param.put("unitFee", total * 100);
        int sel = selModel.sel;
        String betStr = sel == 1 ? selModel.getFirstStr() : selModel.getSecondStr();
        if (TextUtils.isEmpty(selModel.betNumber)) {
            param.put("numbers", betStr);
        } else {
            param.put("numbers", selModel.betNumber.replace("x", betStr));
        }
        betList.add(param);
        return betList;
    }

    /**
     * Attaches the first lottery with the same lotteryId; selection is enabled only while its
     * showTime is above zero. A row with no match keeps its earlier item and isSelEnable.
     */
    private void bindLottery(LongDragonModel model, List<LotteryModel> lotteries) {
        for (LotteryModel lottery : lotteries) {
            if (model.lotteryId == lottery.lotteryId) {
                model.item = lottery;
                model.isSelEnable = lottery.showTime > 0;
                break;
            }
        }
    }

    public void stopRefresh() {
        refreshLayout.setRefreshing(false);
    }

    /**
     * Rebinds every current row against the latest lotteries, then redraws the whole list so
     * enabled states and bound data update together.
     */
    public void updateLotteries(List<LotteryModel> lotteries) {
        for (LongDragonModel model : adapter.getData()) {
            bindLottery(model, lotteries);
        }
        adapter.notifyDataSetChanged();
    }
}
