/*
 * Shows one red packet's details: sender nickname and avatar, total, message, a status badge, and
 * the list of receivers, with pull-to-refresh. initData sets up the list and starts
 * loadRedPacketDetail, which refuses visitors and logged-out users with a toast. On success,
 * markRedPacketDrawn may first mark the last private chat message as drawn in the database, then
 * the header views and the receiver list are filled in. onRefresh clears the list before
 * reloading, because every successful load appends to it.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.DividerItemDecoration;
import com.ixnetro.base.widget.RecyclerViewNoBugLinearLayoutManager;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.RedPacketDetailAdapter;
import com.ixnetro.lot.db.DatabaseRepository;
import com.ixnetro.lot.model.RedPacketDetailModel;
import com.ixnetro.lot.model.RedPacketReceiverModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.PrivateChatHelper;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RedPacketDetailActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private SwipeRefreshLayout refreshLayout;
    /**
     * Shared with the adapter; successful loads append to it, so onRefresh must clear it first or
     * receivers would show up twice.
     */
    private List<RedPacketReceiverModel> receivedList;
    private RedPacketDetailAdapter adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_rep_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {


        refreshLayout = findViewById(R.id.srf_rep_detail);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(this);

        TitleBarView titleBarView = findViewById(R.id.rep_title_bar);
        receivedList = new ArrayList<>();
        RecyclerView rcvList = findViewById(R.id.rcv_rep_detail);
        rcvList.setHasFixedSize(true);
        rcvList.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.HORIZONTAL_DIVIDER, R.drawable.shape_divider_horizontal));
        rcvList.setLayoutManager(new RecyclerViewNoBugLinearLayoutManager(this));
        adapter = new RedPacketDetailAdapter(receivedList);
        rcvList.setAdapter(adapter);
        titleBarView.setLeftVisible(true);
        titleBarView.setOnLeftTextClickListener(v -> finish());
        // The first load starts without the swipe spinner; stopRefreshing only acts when it is
        // spinning.
        loadRedPacketDetail();
    }

    /**
     * 加载红包详情内容
     */
    private void loadRedPacketDetail() {
        // 游客不能查看红包详情
        if (!AccountProvider.getInstance().isLoggedIn() || AccountProvider.getInstance().isVisitorAccount()) {
            // No request is made for visitors; the spinner is stopped so a pull-to-refresh does
            // not hang.
            ToastUtils.show("游客不能够查看");
            stopRefreshing();
            return;
        }
        String rid = getIntent().getStringExtra("rid");
        // Uses the "rid" extra, and falls back to ChatManager's pendingRedPacketId when that extra is
        // missing or empty.
        String redPacketId = TextUtils.isEmpty(rid) ? ChatManager.getInstance().pendingRedPacketId : rid;
        LotteryApi.getInstance().getRedPacketDetail(redPacketId).compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle()).subscribe(new BaseObserver<RedPacketDetailModel>() {
            @Override
            protected void onSuccess(long systemTime, RedPacketDetailModel redPacketDetailModel) {
                dismissLoading();
                // Called before the null check because markRedPacketDrawn handles a null model on
                // its own.
                markRedPacketDrawn(redPacketDetailModel);
                stopRefreshing();
                if (redPacketDetailModel == null) {
                    // A null model only ends load-more; the header views keep what they showed
                    // before.
                    adapter.loadMoreEnd();
                } else {
                    if (redPacketDetailModel.receivedList != null) {
                        // Appends to the shared list, which onRefresh has cleared beforehand.
                        receivedList.addAll(redPacketDetailModel.receivedList);
                        adapter.setNewData(receivedList);
                        adapter.loadMoreComplete();
                    }
                    // The pattern carries a literal prefix, so a total of 8.5 is shown as "发
                    // ¥8.50".
                    DecimalFormat decimalFormat = new DecimalFormat("发 ¥0.00");
                    ((TextView) findViewById(R.id.tv_rep_nick)).setText(redPacketDetailModel.senderNickname);
                    ((TextView) findViewById(R.id.tv_rep_amount)).setText(decimalFormat.format(redPacketDetailModel.total));
                    ((TextView) findViewById(R.id.tv_redpacket_explain)).setText(redPacketDetailModel.message);
                    if (!TextUtils.isEmpty(redPacketDetailModel.senderHeadImg)) {
                        RequestOptions requestOptions = new RequestOptions().placeholder(R.drawable.default_avatar)
                                .error(R.drawable.default_avatar).dontAnimate();
                        Glide.with(RedPacketDetailActivity.this).load(redPacketDetailModel.senderHeadImg).
                                apply(requestOptions).
                                into((ImageView) findViewById(R.id.imv_rep_photo));
                    }

                    View viewStatus = findViewById(R.id.imv_rep_over);
                    // "finished" and "expired" get their own badges; every other status shows the
                    // not-finished badge.
                    switch (redPacketDetailModel.status) {
                        case "finished":
                            viewStatus.setBackgroundResource(R.drawable.chat_red_yes);
                            break;
                        case "expired":
                            viewStatus.setBackgroundResource(R.drawable.chat_red_expire);
                            break;
                        default:
                            viewStatus.setBackgroundResource(R.drawable.chat_red_no);
                    }
                    ((TextView) findViewById(R.id.tv_chat_tips)).setText(redPacketDetailModel.tips);
                    ((TextView) findViewById(R.id.tv_received_detail)).setText(redPacketDetailModel.receivedDetail);
                }
            }

            @Override
            protected void onFailure(int code, String message) {
                // The base handling runs first, then the message is shown as a toast and the
                // spinner is stopped.
                super.onFailure(code, message);
                ToastUtils.show(message);
                stopRefreshing();
            }
        });

    }

    /**
     * Checks for null and for an active refresh, so it can be called from any path, including
     * before any pull.
     */
    private void stopRefreshing() {
        //停止列表刷新
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }


    /**
     * 只有一人领取时，将最近一条红包消息标记为已领取并更新到数据库
     */
    private void markRedPacketDrawn(RedPacketDetailModel redPacketDetailModel) {
        try {
            // Acts only when ChatManager.needReset is set and the model lists exactly one receiver
            // (non-empty and at most one); with two receivers nothing is changed.
            boolean needReset = ChatManager.getInstance().needReset && redPacketDetailModel != null &&
                    redPacketDetailModel.receivedList != null && !redPacketDetailModel.receivedList.isEmpty()
                    && redPacketDetailModel.receivedList.size() <= 1;
            if (!needReset) {
                return;
            }
            // Any exception from this chain or from the database update is caught and printed, so
            // the detail screen still renders.
            PrivateChatHelper.getInstance().lastMessage.data.attachment.getRedPacket().setHasDrawed(true);
            DatabaseRepository.getInstance().updateMessage(PrivateChatHelper.getInstance().lastMessage);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onRefresh() {
        // Cleared before reloading because the success path appends rather than replaces.
        receivedList.clear();
        loadRedPacketDetail();
    }
}
