/*
 * Lists the chat accounts for the current room, lets the user mark one, and asks ChatSocketManager
 * to switch to it. The accounts come from LotteryApi through an Rx chain bound to the activity
 * lifecycle; pull-to-refresh reruns the same load. Selection lives in each model's isSelected
 * flag. Item taps change the flags and a handler message redraws the list. The title bar's right
 * action reads the flags back to choose the target. A "getNewAccess" CommandEvent received on
 * EventBus closes the screen.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.SwitchIdentityAdapter;
import com.ixnetro.lot.component.ui.dialog.ConfirmDialog;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.okhttp.LotteryApi;

import java.util.List;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class SwitchIdentityActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    private SwitchIdentityAdapter adapter;
    /**
     * Item taps post an empty message here so the adapter redraws after the selection flags
     * change. Returning false lets Handler's own handleMessage run as well.
     */
    private Handler refreshHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            if (adapter != null) {
                adapter.notifyDataSetChanged();
            }
            return false;
        }
    });

    @Override
    protected int getLayoutId() {
        return R.layout.activity_switch_identify;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tbv_switch);
        titleBarView.setOnLeftTextClickListener((v) -> finish());
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swf_root_switchid);
        refreshLayout.setOnRefreshListener(this);
        // The indicator is turned on for the first load; both the success and failure paths turn
        // it off.
        refreshLayout.setRefreshing(true);
        refreshLayout.setColorSchemeResources(R.color.colorPrimary);
        RecyclerView rcvIdentify = (RecyclerView) findViewById(R.id.rcv_identify);
        rcvIdentify.setHasFixedSize(true);
        rcvIdentify.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts with no data and is filled by setNewData once the load succeeds.
        adapter = new SwitchIdentityAdapter(null);
        rcvIdentify.setAdapter(adapter);
        // Tapping a selected item clears every flag, which deselects it. Tapping any other item
        // clears all flags, then marks that one. For example, tapping B while A is selected leaves
        // only B selected.
        adapter.setOnItemChildClickListener((adapter1, view, position) -> {
            List<ChatAccountModel> list = SwitchIdentityActivity.this.adapter.getData();
            ChatAccountModel model = list.get(position);
            if (model.isSelected) {
                for (ChatAccountModel item : list) {
                    item.isSelected = false;
                }
            } else {
                for (ChatAccountModel item : list) {
                    item.isSelected = false;
                }
                model.isSelected = true;
            }
            refreshHandler.sendEmptyMessage(1);
        });
        loadIdentities();
        titleBarView.setOnRightTextClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                //切换身份
                List<ChatAccountModel> list = SwitchIdentityActivity.this.adapter.getData();
                int count = 0;
                ChatAccountModel model = null;
                // Every selected item is counted, and model ends as the last selected one in list
                // order.
                for (ChatAccountModel item : list) {
                    if (item.isSelected) {
                        count++;
                    } else {
                        continue;
                    }
                    model = item;
                }
                if (count > 0) {
                    // If the chosen account has the current account's openid, a dialog says it is
                    // already in use and no switch is made.
                    if (ChatManager.getInstance().account != null &&
                            ChatManager.getInstance().account.openid.equals(model.openid)) {
                        String msg = "当前账号的身份是" + model.identity + ",请选择另外一个身份进行切换";
                        ConfirmDialog.newInstance(msg)
                                .setDimAmount(0.5f)
                                .setOutCancel(false)
                                .show(getSupportFragmentManager())
                                .setCancelable(false);
                    } else {
                        // The switch request goes out with the selected account's openid.
                        ChatSocketManager.getInstance().switchIdentity(SwitchIdentityActivity.this, model.openid);
                    }
                } else {
                    ToastUtils.show("请选择身份");
                }
            }
        });
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * This needs isEventBusEnabled to return true. The handler runs on the main thread and
     * finishes only for the "getNewAccess" type; other command types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshOnEvent(CommandEvent event) {
        if ("getNewAccess".equals(event.type)) {
            finish();
        }
    }

    private void loadIdentities() {
        // bindToLifecycle ends the subscription with the activity, so a late response does not
        // touch released views.
        LotteryApi.getInstance().getChatAccounts(ChatManager.getInstance().currentRoomId)
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<List<ChatAccountModel>>() {
                    @Override
                    protected void onSuccess(long responseTime, List<ChatAccountModel> models) {
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        for (ChatAccountModel model : models) {
                            // The current account's entry starts selected. With no current
                            // account, nothing is preselected.
                            model.isSelected = (ChatManager.getInstance().account != null &&
                                    ChatManager.getInstance().account.openid.equals(model.openid));
                        }
                        adapter.setNewData(models);
                    }

                    @Override
                    protected void onFailure(int code, String errMsg) {
                        // The base failure handling runs first, then the spinner stops and the
                        // error message is shown as a toast.
                        super.onFailure(code, errMsg);
                        if (refreshLayout.isRefreshing()) {
                            refreshLayout.setRefreshing(false);
                        }
                        ToastUtils.show(errMsg);
                    }
                });
    }

    @Override
    public void onRefresh() {
        // A pull-to-refresh reloads the list from the server and replaces any selection made since
        // the last load.
        loadIdentities();
    }
}
