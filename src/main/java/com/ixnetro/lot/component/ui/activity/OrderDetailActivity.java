/*
 * Shows one bet order in detail and lets the user cancel it, copy its order id, or post it to a
 * chat room. initData reads the "BetOrder" intent extra, builds the views and list adapter, then
 * starts loadOrderDetail and the icon load. loadOrderDetail's success callback fills the header
 * and first page of detail rows, and stores orderStatus, orderId and recordDetail. cancelOrder,
 * onLoadMoreRequested and shareOrder read those fields later, so they hold their defaults until
 * that callback has run. Paging continues through the adapter's load-more callback, which keeps
 * page in step with the server list.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.CustomLoadMoreView;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.BetOrderDetailAdapter;
import com.ixnetro.lot.component.ui.dialog.ConfirmDialog;
import com.ixnetro.lot.component.ui.dialog.SendRedPacketDialog;
import com.ixnetro.lot.component.ui.dialog.ShareRoomDialog;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.event.LotteryUrlsEvent;
import com.ixnetro.lot.event.LotterySelectedEvent;
import com.ixnetro.lot.event.StatusEvent;
import com.ixnetro.lot.model.BetOrderModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.LotteryUrlModel;
import com.ixnetro.lot.model.OrderDetailModel;
import com.ixnetro.lot.model.RecordDetailModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.OrderStatusHelper;
import com.ixnetro.lot.util.Tally;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class OrderDetailActivity extends BaseActivity implements BaseQuickAdapter.RequestLoadMoreListener {

    private TitleBarView titleBar;
    private TextView nameView;
    private TextView issueView;
    private TextView numberView;
    private TextView statusView;
    private TextView cancelButton;
    /**
     * Read from preferences in initViews before initListeners runs, because both the right-button
     * listener and initData's title text depend on it.
     */
    private boolean showChatRoom;

    private TextView openTimeView;
    private TextView orderNumberView;
    private TextView oddsView;
    private TextView moneyView;
    private TextView countView;
    private TextView rebateView;
    private TextView rebateMoneyView;
    private TextView betTimeView;
    private TextView playNameView;
    private Button copyButton;

    /**
     * Page 1 arrives inside the loadOrderDetail response, so load-more starts its requests from
     * page 2.
     */
    private int page = 1;
    private BetOrderModel betOrder;
    private LotteryModel lottery;


    private ImageView lotteryIcon;
    private RecordDetailModel recordDetail;


    private List<OrderDetailModel> orderDetails;
    private BetOrderDetailAdapter adapter;
    private String orderId;
    /**
     * Copied from the detail response; 1 enables cancelling and sharing, 3 enables the win post,
     * and it also sets each detail row's status.
     */
    private int orderStatus = 0;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_order_detail;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Views and the adapter must exist before loadOrderDetail starts, since its callbacks
        // write into them.
        initViews();
        orderDetails = new ArrayList<>();
        betOrder = getIntent().getParcelableExtra("BetOrder");

        // Only lotteryId is set on this model; the icon lookup and the icon event filter read
        // nothing else from it.
        lottery = new LotteryModel();
        lottery.lotteryId = betOrder.lotteryId;
        lotteryIcon = findViewById(R.id.imv_order_detail);

        loadOrderDetail();
        loadLotteryIcon();

        // The right text chosen here follows the intent's order status, whereas shareOrder acts on
        // orderStatus from the server response.
        if (showChatRoom) {
            if (betOrder.status == 1) { //分享订单
                titleBar.setRightVisible(true);
                if (ChatManager.getInstance().account != null
                        && ChatManager.getInstance().account.type == 2) { // 分享计划
                    titleBar.setRightText("分享计划");
                } else {
                    titleBar.setRightText("分享注单");
                }
            } else if (betOrder.status == 3) { // 炫耀一下
                titleBar.setRightVisible(true);
                titleBar.setRightText("炫耀一下");
            }
        }
    }

    /**
     * Tries the config loader first and, if it returns an empty string, falls back to the
     * preference key "LotteryId" plus the id, for example "LotteryId7" for id 7. It gives up when
     * both are null or empty, so the icon keeps its layout image.
     */
    private void loadLotteryIcon() {
        String url = LhcConfigLoader.getInstance().getUrl(lottery.lotteryId);
        if ("".equals(url)) {
            url = SpUtils.getString("LotteryId" + lottery.lotteryId, "");
        }
        if (null == url || "".equals(url)) {
            return;
        }
        // Disk caching is turned off, and icon_dft is shown while loading and on error.
        Glide.with(this).load(url).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE).placeholder(R.drawable.icon_dft).error(R.drawable.icon_dft)).into(lotteryIcon);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshLotteryIcons(LotteryUrlsEvent event) {
        if (null==event || event.urls==null || event.urls.size() <= 0) {
            return;
        }

        for (LotteryUrlModel url : event.urls) {
            if (url.lotteryId!=lottery.lotteryId || url.URL==null || "".equals(url.URL)) {
                continue;
            }
            Glide.with(this).load(url.URL).into(lotteryIcon);
            break;
        }
    }

    protected void initViews() {
        titleBar = findViewById(R.id.title_bar);
        nameView = findViewById(R.id.tv_lot_order_name);
        issueView = findViewById(R.id.tv_lot_order_issue);
        numberView = findViewById(R.id.tv_lot_order_number);
        statusView = findViewById(R.id.tv_lot_order_status);
        cancelButton = findViewById(R.id.tv_cancel_order);
        showChatRoom = SpUtils.getBoolean("key_show_chat_room", false);

        initRecyclerView();

        // The header has no parent at inflation, so its fields must be found on headerView rather
        // than the activity. adapter must already exist, which is why initRecyclerView runs first.
        View headerView = View.inflate(OrderDetailActivity.this, R.layout.layout_order_detail_header, null);
        openTimeView = headerView.findViewById(R.id.tv_order_open_time);
        orderNumberView = headerView.findViewById(R.id.tv_order_number);
        oddsView = headerView.findViewById(R.id.tv_order_odds);
        moneyView = headerView.findViewById(R.id.tv_order_money);
        countView = headerView.findViewById(R.id.tv_order_count);
        rebateView = headerView.findViewById(R.id.tv_order_rebate);
        rebateMoneyView = headerView.findViewById(R.id.tv_order_rebate_money);
        betTimeView = headerView.findViewById(R.id.tv_order_time);
        playNameView = headerView.findViewById(R.id.tv_order_play_name);
        copyButton = headerView.findViewById(R.id.btn_copy);
        adapter.addHeaderView(headerView);

        initListeners();
    }

    private void initRecyclerView() {
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Starts with no data; rows arrive through setNewData once the detail request succeeds.
        adapter = new BetOrderDetailAdapter(null);
        recyclerView.setAdapter(adapter);
        adapter.setLoadMoreView(new CustomLoadMoreView());
        // Attaches load-more to this RecyclerView so that scrolling to the end calls
        // onLoadMoreRequested.
        adapter.setOnLoadMoreListener(this, recyclerView);
    }

    protected void initListeners() {
        titleBar.setOnLeftTextClickListener(view -> onBackPressed());
        if (showChatRoom) {
            // The right-text click is wired only when the chat room is enabled, so shareOrder
            // cannot run otherwise.
            titleBar.setOnRightTextClickListener(view -> shareOrder());
        }
        findViewById(R.id.tv_order_buy).setOnClickListener(v -> backToHome());
        cancelButton.setOnClickListener(view -> cancelOrder());
    }

    protected void cancelOrder() {
        // Uses orderId from the detail response and subId from the intent order. On success the
        // screen is updated locally rather than reloaded, and the share button is hidden as well.
        LotteryApi.getInstance().cancelOrder(this, orderId, betOrder.subId, new BaseObserver<Object>(this) {
            @Override
            protected void onSuccess(long systemTime, Object data) {
                cancelButton.setVisibility(View.INVISIBLE);
                statusView.setText("已撤单");
                ToastUtils.show(getString(R.string.order_cancel_suc));
                titleBar.setRightVisible(false);
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    protected void backToHome() {
        // Extra position 0 is passed to MainActivity, and this screen closes itself.
        startActivity(new Intent(this, MainActivity.class).putExtra("position", 0));
        finish();
    }

    private void loadOrderDetail() {
        // Requests by the intent order's oid; the orderId used later for cancel, copy and share
        // comes from this response.
        LotteryApi.getInstance().loadOrderDetail(this, betOrder.oid, new BaseObserver<RecordDetailModel>(this) {
            @Override
            protected void onSuccess(long systemTime, RecordDetailModel data) {
                titleBar.setRightVisible(true);
                orderStatus = data.status;
                if (showChatRoom && (orderStatus == 1 || orderStatus == 3)) {
                }
                recordDetail = data;
                nameView.setText(data.lotteryName);
                issueView.setText(String.format(getString(R.string.order_issue), data.issue));

                String openNum = getString(R.string.order_status_not_open);
                // An empty luckNumber leaves the not-opened text in place; otherwise commas become
                // spaces, so "3,5,8" is shown as "3 5 8".
                if (!TextUtils.isEmpty(data.luckNumber)) {
                    openNum = data.luckNumber.replaceAll(",", " ");
                }
                numberView.setText(Html.fromHtml(String.format(Locale.CHINA,
                        getString(R.string.order_numbers), openNum)));

                statusView.setText(OrderStatusHelper.getStatusText(getApplicationContext(), data.status));
                // For a winning order, the plain status text is overwritten with the win-amount
                // template filled with winFee.
                if (data.status == 3) {
                    statusView.setText(Html.fromHtml(String.format(Locale.CHINA,
                            getString(R.string.order_numbers_win), data.winFee)));
                }

                // INVISIBLE rather than GONE, so the button keeps its space in the layout.
                if (orderStatus == 1) {
                    cancelButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.INVISIBLE);
                }

                String openTime = "";
                if (!TextUtils.isEmpty(data.prizeTime)) {
                    openTime = data.prizeTime;
                }
                orderId = data.orderId;
                openTimeView.setText(openTime);
                orderNumberView.setText(orderId);
                // The click handler reads the orderId field when tapped and copies it as plain
                // text with an empty label.
                if (TextUtils.isEmpty(orderId)) {
                    copyButton.setVisibility(View.INVISIBLE);
                } else {
                    copyButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                            if (clipboard != null) {
                                ClipData clip = ClipData.newPlainText("", orderId);
                                clipboard.setPrimaryClip(clip);
                            }
                        }
                    });
                }
                oddsView.setText("" + data.prize);
                // Skipped for winning orders. For a FrequentLottery class whose method contains
                // combinationSum, the odds show prize and half of it, for example prize 1.98 gives
                // "1.98/0.99".
                if (orderStatus != 3&&!TextUtils.isEmpty(data.className)&&!TextUtils.isEmpty(data.methodName)) {
                    if (data.className.contains("FrequentLottery")&&data.methodName.contains("combinationSum")){
                        try {
                            oddsView.setText(data.prize + "/"+String.format(Locale.CHINA, "%.2f",data.prize/2.0));
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
                moneyView.setText(String.format(Locale.CHINA, "%.2f", data.totalFee) + getString(R.string.rmb_y));
                countView.setText(String.valueOf(data.count));
                // Two decimals followed by a percent sign, for example 1.5 gives "1.50%".
                rebateView.setText(String.format(Locale.CHINA, "%.2f", data.rebate).concat("%"));
                rebateMoneyView.setText(String.format(Locale.CHINA, "%.2f", data.rebateFee)
                        .concat(getString(R.string.rmb_y)));
                betTimeView.setText(data.betTime);
                playNameView.setText(data.groupName.concat(" - ").concat(data.playName));

                // With count 0 the details are ignored and orderDetails stays the empty list from
                // initData, which ends load-more below.
                if (data.count > 0) {
                    orderDetails = data.details;
                    for (OrderDetailModel item : orderDetails) {
                        // On a winning order, rows that won nothing are shown with status 2; every
                        // other row takes the order's status.
                        if (orderStatus == 3 && item.win == 0F) {
                            item.status = 2;
                        } else {
                            item.status = orderStatus;
                        }
                    }
                    adapter.setNewData(orderDetails);
                }

                // Turns load-more off when the first page doesn't fill the screen, then marks the
                // list ended if there are no rows, or ready for more if there are.
                adapter.disableLoadMoreIfNotFullPage();
                if (null == orderDetails || orderDetails.isEmpty()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
                titleBar.setRightVisible(false);
                // Clearing recordDetail matters because the win post in shareOrder builds its text
                // from it.
                recordDetail = null;
            }
        });
    }

    @Override
    public void onLoadMoreRequested() {
        // Incremented before the request and decremented on failure, so a retry asks for the same
        // page again.
        page++;
        LotteryApi.getInstance().loadOrderDetailList(this, betOrder.oid, page, new BaseObserver<List<OrderDetailModel>>() {
            @Override
            protected void onSuccess(long systemTime, List<OrderDetailModel> data) {
                if (null == data || data.isEmpty()) {
                    adapter.loadMoreEnd();
                } else {
                    adapter.loadMoreComplete();
                    for (OrderDetailModel item : data) {
                        // Same row-status rule as the first page, so paged rows match rows already
                        // shown.
                        if (orderStatus == 3 && item.win == 0F) {
                            item.status = 2;
                        } else {
                            item.status = orderStatus;
                        }
                    }
                    // Appends to the rows already in the adapter instead of replacing them.
                    adapter.addData(data);
                }
            }

            @Override
            protected void onFailure(int code, String msg) {
                page--;
                adapter.loadMoreFail();
            }
        });
    }

    private void shareOrder() {
        // Only pending (1) and winning (3) orders can be shared; every other status does nothing.
        if (orderStatus != 1 && orderStatus != 3) {
            return;
        }
        // Needs a chat socket token and at least one known room; otherwise a toast is shown and no
        // dialog opens.
        if (TextUtils.isEmpty(ChatSocketManager.getInstance().accessToken)) {
            ToastUtils.show("聊天室暂未连接");
            return;
        }
        if (null == ChatManager.getInstance().initMessages || ChatManager.getInstance().initMessages.isEmpty()) {
            ToastUtils.show("暂无房间可选");
            return;
        }
        ShareRoomDialog dialog = ShareRoomDialog.newInstance(1);
        dialog.setDimAmount(0.5f).setOutCancel(false).show(getSupportFragmentManager());
        dialog.setOnRoomSelectListener((message, type) -> {
            final String roomId = message.getRoomId();
            toggleLoading("分享中...");
            if (orderStatus == 1) { //分享订单
                String openid = ChatManager.getInstance().account.openid;
                // Order type 4 is sent by default and 10 when the chat account type is 2, matching
                // the share-plan title text.
                int orderType = 4;
                if (ChatManager.getInstance().account.type == 2) {
                    orderType = 10;
                }
                // ioMain and bindLifecycle are composed so the result arrives on the main thread
                // and the call is tied to this activity's lifecycle.
                LotteryApi.getInstance().shareOrder(roomId, openid, orderId,
                        betOrder.subId, orderType)
                        .compose(RxSchedulers.ioMain())
                        .compose(bindLifecycle())
                        .subscribe(new BaseObserver<Object>() {
                            @Override
                            protected void onSuccess(long systemTime, Object data) {
                                dismissLoading();
                                showResultDialog(message, "分享成功，是否跳转到当前房间");
                            }

                            @Override
                            protected void onFailure(int code, String msg) {
                                super.onFailure(code, msg);
                                dismissLoading();
                                // The error code is appended straight after the message with no
                                // separator.
                                ToastUtils.show(msg + code);
                            }
                        });
            } else if (orderStatus == 3) { //炫耀一下
                // Reads recordDetail, so it relies on the detail load having succeeded; winFee is
                // formatted to two decimals inside the message.
                String content = String.format(Locale.CHINA, "%s%s期中奖%.2f元", recordDetail.lotteryName, recordDetail.issue, recordDetail.winFee);
                SendRedPacketDialog dialog2 = SendRedPacketDialog.newInstance(this, 1, "flauntRedPacket", content, roomId, "");
                dialog2.setListener(new SendRedPacketDialog.Callback2() {
                    @Override
                    public void onSuccess() {
                        showResultDialog(message, "发送成功，是否跳转到当前房间");
                    }

                    @Override
                    public void onClose() {
                        // The loading indicator is dismissed only when the red-packet dialog
                        // closes, not in onSuccess.
                        dismissLoading();
                    }
                });
                dialog2.setDimAmount(0.5f).setOutCancel(false).show(getSupportFragmentManager());
            }
        });
    }

    /**
     * On confirm, the target depends on whether the user is in the default room or no room, or in
     * some other room. In the first case it posts "cascadeFinish", which OrderRecordsActivity also
     * obeys, then opens BuyHallActivity at position 1 for room type 1 or MoreGroupActivity with
     * the message. Otherwise it opens MoreGroupActivity and posts a LotterySelectedEvent for
     * Tally's current lotteryId. Either way this screen finishes.
     */
    private void showResultDialog(ServerInitMessage message, String msg) {
        ConfirmDialog dialog = ConfirmDialog.newInstance(msg);
        dialog.setShowCancel(true);
        dialog.setTitle("提示");
        dialog.setOnConfirmListener(() -> {
            Intent intent;
            if (TextUtils.isEmpty(ChatManager.getInstance().currentRoomId) ||
                    ChatManager.getInstance().defaultRoomId.equals(ChatManager.getInstance().currentRoomId)) {
                StatusEvent event = new StatusEvent();
                event.action = "cascadeFinish";
                EventBus.getDefault().post(event);
                intent = new Intent(this, message.getType() == 1 ? BuyHallActivity.class : MoreGroupActivity.class);
                if (message.getType() == 1) {
                    intent.putExtra("position", 1);
                } else {
                    intent.putExtra("ServerInitMessage", message);
                }
            } else {
                intent = new Intent(this, MoreGroupActivity.class);
                LotteryModel lotteryModel = new LotteryModel();
                lotteryModel.lotteryId = Tally.getInstance().lotteryId;
                EventBus.getDefault().post(new LotterySelectedEvent(lotteryModel));
            }
            startActivity(intent);
            finish();
        });
        dialog.setDimAmount(0.5f).setOutCancel(false).show(getSupportFragmentManager());
    }
}
