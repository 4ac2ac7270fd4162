/*
 * Shows a paged list of the roles online in the current chat room, with the user's own role pinned
 * at the top. initData wires up the list, pull-to-refresh and load-more, then starts the first
 * request. onRefresh and onLoadMoreRequested only move pageIndex and call loadOnlineAccounts
 * again, which reads the room and app id from ChatManager. The success handler uses the page size
 * to decide whether more pages exist, and the failure handler undoes the page step so a retry asks
 * for the same page again.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.CustomLoadMoreView;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.ChatOnlineAccountsAdapter;
import com.ixnetro.lot.component.ui.dialog.FollowDialog;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.model.ChatOnlineInfoModel;
import com.ixnetro.lot.model.PersonProfileModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.ResponseHandler;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.LogFacade;

public class ChatOnlineAccountsActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener,
        BaseQuickAdapter.RequestLoadMoreListener {
    private TitleBarView titleBar;
    private SwipeRefreshLayout refreshLayout;
    private ChatOnlineAccountsAdapter adapter;
    /**
     * Zero-based page number. The request offset is pageIndex times the page size of 20, so page 2
     * asks for rows 40 to 59.
     */
    private int pageIndex = 0;

    /**
     * The user's own role, read from ChatManager. Each first page drops it from the server list
     * and reinserts it at position 0.
     */
    private Role selfRole;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_online;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        RecyclerView rcvOnline = findViewById(R.id.rcv_chat_online);
        rcvOnline.setHasFixedSize(true);
        rcvOnline.setLayoutManager(new LinearLayoutManager(this));
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.srf_online);
        refreshLayout.setOnRefreshListener(this);

        // Starts with no data; rows arrive only through setNewData and addData in the response
        // handler.
        adapter = new ChatOnlineAccountsAdapter(null);
        rcvOnline.setAdapter(adapter);

        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        titleBar = (TitleBarView) findViewById(R.id.tbv_chatonline);
        titleBar.setOnLeftTextClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChatOnlineAccountsActivity.this.finish();
            }
        });
        adapter.setLoadMoreView(new CustomLoadMoreView());
        adapter.setOnLoadMoreListener(this, rcvOnline);
        // Tapping a row wraps that row's role in a PersonProfileModel and shows the follow dialog
        // for it.
        adapter.setOnItemClickListener((adapt, view1, position) -> {
            Role role = adapter.getData().get(position);
            PersonProfileModel info = new PersonProfileModel();
            info.member = role;
            new FollowDialog.Builder(this, info, false, this, null, null).build().show();
        });

        // The spinner is turned on by hand because setRefreshing does not call onRefresh, so the
        // first page is loaded directly with pageIndex still 0.
        refreshLayout.setRefreshing(true);
        loadOnlineAccounts();
        loadSelfRole();
    }

    private void loadSelfRole() {
        selfRole = ChatManager.getInstance().currentRole;
    }

    private void loadOnlineAccounts() {
        // Without a room init message or a non-empty app id, no request is made and the code falls
        // through to just stop the spinner.
        ServerInitMessage serverInitMessage = ChatManager.getInstance().getInitMessageByKey(ChatManager.getInstance().currentRoomId);
        if (serverInitMessage != null) {
            String appId = serverInitMessage.getAppid();
            if (!TextUtils.isEmpty(appId)) {
                // Fetches 20 rows starting at pageIndex * 20 for the current room, with the
                // subscription tied to the activity lifecycle through bindToLifecycle.
                LotteryApi.getInstance().getOnlineInfo(appId, ChatManager.getInstance().currentRoomId, pageIndex * 20, 20)
                        .compose(RxSchedulers.ioMain())
                        .compose(bindToLifecycle())
                        .subscribe(new ResponseHandler<ChatOnlineInfoModel>() {
                            @Override
                            protected void onSuccess(long systemTime, ChatOnlineInfoModel model) {
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                if (model != null) {
                                    if (model.onlines != null && !model.onlines.isEmpty()) {
                                        // A page shorter than 20 is treated as the last one and
                                        // ends with loadMoreEnd. A full page of 20 ends with
                                        // loadMoreComplete, so scrolling can request the next
                                        // page.
                                        if (model.onlines.size() < 20) {
                                            // The title shows the server's total count,
                                            // model.number, not the number of rows loaded so far.
                                            titleBar.setTitleMainText("在线人数(" + String.valueOf(model.number) + ")");
                                            if (pageIndex == 0) {
                                                // On page 0 the old rows are cleared first, so a
                                                // refresh replaces the list instead of appending to
                                                // it.
                                                adapter.setNewData(null);
                                            }
                                            // Removal relies on Role's equality. The self role is
                                            // stripped from every page so it appears only once.
                                            if (model.onlines.contains(selfRole)) { // 包含当前用户，需要移除
                                                LogFacade.logInfo("online=包含");
                                                model.onlines.remove(selfRole);
                                            }
                                            if (pageIndex == 0) {
                                                // Only the first page gets the self role at index 0,
                                                // which keeps it at the top of the whole list.
                                                model.onlines.add(0, selfRole);
                                            }
                                            adapter.addData(model.onlines);
                                            adapter.loadMoreEnd();
                                        } else {
                                            titleBar.setTitleMainText("在线人数(" + String.valueOf(model.number) + ")");
                                            if (pageIndex == 0) {
                                                adapter.setNewData(null);
                                            }
                                            if (model.onlines.contains(selfRole)) { // 包含当前用户，需要移除
                                                LogFacade.logInfo("online=包含");
                                                model.onlines.remove(selfRole);
                                            }
                                            if (pageIndex == 0) {
                                                model.onlines.add(0, selfRole);
                                            }
                                            adapter.addData(model.onlines);
                                            adapter.loadMoreComplete();
                                        }
                                    } else {
                                        // A null or empty list means there is nothing more to
                                        // load.
                                        adapter.loadMoreEnd();
                                    }
                                } else {
                                    // A null model is handled the same way, ending load-more.
                                    adapter.loadMoreEnd();
                                }
                            }

                            @Override
                            protected void onFailure(int errorCode, String errorMessage) {
                                super.onFailure(errorCode, errorMessage);
                                if (refreshLayout.isRefreshing()) {
                                    refreshLayout.setRefreshing(false);
                                }
                                // A failed later page rolls pageIndex back so the next load-more
                                // asks for the same page. A failed page 0 leaves the list as it
                                // was.
                                if (pageIndex > 0) {
                                    pageIndex--;
                                    adapter.loadMoreFail();
                                }
                                ToastUtils.show(errorMessage);
                            }
                        });
                return;
            }
        }
        // Reached only when no request was started, so the spinner would otherwise stay on.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Resetting to 0 makes the success handler clear the list before adding the fresh first
        // page.
        pageIndex = 0;
        loadOnlineAccounts();
    }

    @Override
    public void onLoadMoreRequested() {
        // Advances the page before loading; onFailure steps it back if the request fails.
        pageIndex++;
        loadOnlineAccounts();
    }
}
