/*
 * Builds the home screen: a banner carousel of discounts, a scrolling notice marquee, an
 * auto-scrolling list of winning records, a two-column grid of hot lotteries, and
 * login/register/scan shortcuts. createRootView must run first, because it assigns every view
 * field the lifecycle methods later touch. After that, initLazyData and pull-to-refresh call
 * loadNotices and loadDiscounts. The lottery grid is filled only through the EventBus callback
 * refreshLotteryData, which a pull-to-refresh asks LotteryRefreshManager to trigger. The shared
 * state is lotteries and discounts, indexed by click position, plus hasWinningRecords and
 * isResumed, which together gate timer message 1.
 */
package com.ixnetro.lot.component.ui.home;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.base.utils.NetworkUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.widget.ColorDividerDecoration;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.HotLotteryAdapter;
import com.ixnetro.lot.adapter.WinningRecordAdapter;
import com.ixnetro.lot.component.ui.activity.BuyHallActivity;
import com.ixnetro.lot.component.ui.activity.FootballBetActivity;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.component.ui.activity.MainActivity;
import com.ixnetro.lot.component.ui.activity.OrderRecordsActivity;
import com.ixnetro.lot.component.ui.activity.RechargeIndexActivity2;
import com.ixnetro.lot.component.ui.activity.RegisterActivity2;
import com.ixnetro.lot.component.ui.activity.WBVCommonActivity;
import com.ixnetro.lot.component.ui.base.BaseFragment;
import com.ixnetro.lot.event.NoopEvent;
import com.ixnetro.lot.model.CommonModel;
import com.ixnetro.lot.model.DiscountModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.NoticeModel;
import com.ixnetro.lot.model.NoticesAndWinModel;
import com.ixnetro.lot.model.WinningRecordModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ActivityResultHelper;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.lot.util.LotteryRefreshManager;
import com.ixnetro.lot.util.PrefsUtils;
import com.ixnetro.lot.util.ToastUtils;
import com.ixnetro.lot.view.RoundAppCompatImageView;
import com.ixnetro.lot.view.marqueeview.Marquee2View;
import com.ixnetro.lot.zxing.CaptureActivity;
import com.google.gson.JsonElement;
import com.google.gson.reflect.TypeToken;
import com.joker.pager.BannerPager;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends BaseFragment {
    private Marquee2View marqueeView;
    private ListView luckyListView;
    private WinningRecordAdapter luckyAdapter;
    private List<WinningRecordModel> winningRecords;
    private SwipeRefreshLayout refreshLayout;
    private HotLotteryAdapter hotLotteryAdapter;
    /**
     * Backs the hot-lottery grid and is the list handed to setNewData, so adapter positions index
     * it directly. After the first fill, its last entry is moreLottery.
     */
    private List<LotteryModel> lotteries = new ArrayList<>();
    private TextView redCountView;
    private LinearLayout registerLayout;
    private TextView loginView;
    private TextView registerView;
    private TextView scanView;
    /**
     * Kept in the same order as the banner pages, so the position given to the banner click
     * listener indexes it.
     */
    private List<DiscountModel> discounts;
    private BannerPager<DiscountModel> bannerPager;
    /**
     * Guards EventBus registration so that a second createRootView on the same instance does not
     * register again; onDestroy unregisters.
     */
    private boolean registered = false;
    private LotteryModel moreLottery;
    /**
     * Becomes true once a non-empty records list has been shown; openLongDragon and onInvisible
     * only act on the timer when it is set.
     */
    private boolean hasWinningRecords = false;
    private RecyclerView playContainer;
    private View chlView;
    private View dragonDivider;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected View createRootView() {
        View view = LayoutInflater.from(getContext()).inflate(R.layout.fragment_home, null, false);
        if (!registered) {
            EventBus.getDefault().register(this);
            registered = true;
        }
        playContainer = view.findViewById(R.id.rcv_play_container);
        redCountView = view.findViewById(R.id.tv_red_count);
        registerLayout = view.findViewById(R.id.ll_register);
        loginView = view.findViewById(R.id.tv_home_login);
        registerView = view.findViewById(R.id.tv_home_register);
        scanView = view.findViewById(R.id.tv_home_scan);
        discounts = new ArrayList<>();
        bannerPager = view.findViewById(R.id.vp_banner_page);
        com.joker.pager.PagerOptions config = new com.joker.pager.PagerOptions.Builder(getContext())
                .setTurnDuration(1800)
                .setIndicatorColor(Color.RED, Color.BLUE)
                .setIndicatorSize(16)
                .setPagePadding(6)
                .setIndicatorDistance(25)
                .setIndicatorAlign(13)
                .setIndicatorMarginBottom(40)
                .setIndicatorVisibility(4)
                .build();

        bannerPager.setPagerOptions(config);
        // Request code 2 is the one onActivityResult checks to hide the login prompts after a
        // successful login.
        loginView.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), LoginActivity2.class), 2));
        // Request code 34 is shared with the scanner's invite-code registration, so both paths end
        // in the same onActivityResult branch.
        registerView.setOnClickListener(v -> startActivityForResult(new Intent(getActivity(), RegisterActivity2.class), 34));
        scanView.setOnClickListener(v -> openScanner());
        // Read from preferences every time the root view is built; a missing key hides the entry
        // and its divider.
        boolean showDragon = SpUtils.getBoolean("key_show_long_dragon", false);
        chlView = view.findViewById(R.id.rl_home_chl);
        dragonDivider = view.findViewById(R.id.divider_dragon);
        setLongDragonVisible(showDragon);
        // Entries and their icons all go through the shared clickHandler, so tapping an icon or
        // its container has the same effect.
        view.findViewById(R.id.rl_home_chl).setOnClickListener(clickHandler);
        view.findViewById(R.id.tv_deposit).setOnClickListener(clickHandler);
        view.findViewById(R.id.tv_lottery_result).setOnClickListener(clickHandler);
        view.findViewById(R.id.tv_home_os).setOnClickListener(clickHandler);
        view.findViewById(R.id.tv_act_discount).setOnClickListener(clickHandler);
        view.findViewById(R.id.rl_recharge_con).setOnClickListener(clickHandler);
        view.findViewById(R.id.rl_order_rec_con).setOnClickListener(clickHandler);
        view.findViewById(R.id.rl_home_os_con).setOnClickListener(clickHandler);
        view.findViewById(R.id.rl_discount_con).setOnClickListener(clickHandler);
        view.findViewById(R.id.imv_chl_icon).setOnClickListener(clickHandler);
        view.findViewById(R.id.imv_recharge_icon).setOnClickListener(clickHandler);
        view.findViewById(R.id.imv_order_rec_icon).setOnClickListener(clickHandler);
        view.findViewById(R.id.imv_home_os_icon).setOnClickListener(clickHandler);
        view.findViewById(R.id.imv_discount_icon).setOnClickListener(clickHandler);
        marqueeView = (Marquee2View) view.findViewById(R.id.mqv_notice);
        List<String> info = new ArrayList<>();
        // The marquee shows this fixed string until loadNotices delivers real notices and
        // setNotices replaces it.
        info.add(getString(R.string.marque_text));
        ChatManager.getInstance().sessionId = getString(R.string.marque_text);
        marqueeView.setContent(info);
        luckyListView = (ListView) view.findViewById(R.id.lv_lot_lucky);
        winningRecords = new ArrayList<>();
        luckyAdapter = new WinningRecordAdapter(getContext(), winningRecords);
        luckyListView.setAdapter(luckyAdapter);
        // Starts with no data; refreshLotteryData fills it once lotteries arrive over EventBus.
        hotLotteryAdapter = new HotLotteryAdapter(null);
        RecyclerView rcvHotLottery = (RecyclerView) view.findViewById(R.id.rcv_hot_lottery);
        rcvHotLottery.setHasFixedSize(true);
        // Two columns with vertical scrolling turned off, so the grid never scrolls by itself.
        rcvHotLottery.setLayoutManager(new GridLayoutManager(getContext(),2){
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        });
        rcvHotLottery.setAdapter(hotLotteryAdapter);
        rcvHotLottery.addItemDecoration(new ColorDividerDecoration(1,
                ContextCompat.getColor(getContext(),R.color.divider)));
        hotLotteryAdapter.setOnItemClickListener(new BaseQuickAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(BaseQuickAdapter baseQuickAdapter, View view, int i) {
                // Reads from lotteries rather than the adapter. This is correct because lotteries
                // is the same list given to setNewData.
                LotteryModel lottery = lotteries.get(i);
                // Both connectivity checks must pass; otherwise only a toast is shown and no
                // screen opens.
                if (!NetworkUtils.isNetworkConnected(getContext()) || !NetworkUtils.isNetworkAvailable(getContext())) {
                    ToastUtils.showToast(getContext(), getString(R.string.network_error));
                    return;
                }

                // Type "j" opens the football bet screen with only the id. The "more" sentinel
                // switches MainActivity to tab 1 and does nothing under any other host. Every
                // other type opens the buy hall with the whole model under "data".
                if ("j".equals(lottery.type)) {
                    startActivity(new Intent(getContext(), FootballBetActivity.class)
                            .putExtra("key_lottery_id", lottery.lotteryId));
                } else if ("more".equals(lottery.type)) {
                    FragmentActivity activity = getActivity();
                    if (activity != null && activity instanceof MainActivity) {
                        ((MainActivity) activity).switchTab(1);
                    }
                } else {
                    startActivity(new Intent(getContext(), BuyHallActivity.class).putExtra("data", lottery));
                }
            }
        });
        // Replaces the field's initial list so a rebuilt view starts with an empty grid;
        // refreshLotteryData then takes its first-fill branch.
        lotteries = new ArrayList<>();
        // Builds the "more" sentinel that refreshLotteryData appends after the first batch.
        createMoreLottery();
        refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.srl_container);
        refreshLayout.setColorSchemeColors(ContextCompat.getColor(getContext(), R.color.colorPrimary));
        refreshLayout.setOnRefreshListener(new RefreshListener());

        bannerPager.setOnItemClickListener((which, position) -> {
            String redirectUrl;

            String url = null;
            String title = null;
            DiscountModel discountModel = discounts.get(position);
            redirectUrl = discountModel.redirect_url;
            boolean needAccountInfo = false;
            // "wwc://" links carry their own title and target url as query parameters
            if (redirectUrl.startsWith("wwc://")) {
                title = Uri.parse(redirectUrl).getQueryParameter("title");
                url = Uri.parse(redirectUrl).getQueryParameter("url");
                needAccountInfo = true;
            } else {
                title = discountModel.title;
                // Other links have the discount id appended directly, with no separator: a
                // redirect_url of "/promo/" and discountoff_id 12 give "/promo/12".
                url = redirectUrl + discountModel.discountoff_id;
            }
            startActivity(new Intent(getContext(), WBVCommonActivity.class)
                    .putExtra("title",title)
                    .putExtra("url",url)
                    .putExtra("need_account_info",needAccountInfo));
        });
        return view;
    }

    /**
     * Public and null-safe, so it can be called before createRootView has found the two views; the
     * entry and its divider are always shown or hidden together.
     */
    public void setLongDragonVisible(boolean visible) {
        if (chlView == null || dragonDivider == null) {
            return;
        }
        chlView.setVisibility(visible ? View.VISIBLE : View.GONE);
        dragonDivider.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Opens the QR scanner through ActivityResultHelper. Only RESULT_OK is handled; a cancelled
     * scan does nothing.
     */
    private void openScanner() {
        ActivityResultHelper activityResultHelper = new ActivityResultHelper(getActivity());
        activityResultHelper.startForResult(CaptureActivity.class, (resultCode, data) -> {
            if (resultCode == Activity.RESULT_OK) {
                String result = data.getStringExtra("intent_key_result_success");
                // Only a result containing "?c=" counts as an invite; its c parameter becomes
                // key_invite_code for registration. Any other text is shown back to the user in a
                // dialog saying it is not an agent invitation code.
                if (!result.contains("?c=")) {
                    showDialog("不是代理邀请二维码，请确认之后再试!\n" + result);
                } else {
                    Uri uri = Uri.parse(result);
                    Intent intent = new Intent(getActivity(), RegisterActivity2.class);
                    intent.putExtra("key_invite_code", uri.getQueryParameter("c"));
                    startActivityForResult(intent, 34);
                }
            }
        });
    }

    /**
     * Single-button dialog whose button only dismisses it.
     */
    private void showDialog(String message) {
        new AlertDialog.Builder(getActivity())
                .setMessage(message)
                .setPositiveButton("确定", (dialog, which) -> dialog.dismiss())
                .create().show();
    }

    @Override
    protected void onLotteryResultClick() {
        // Logged-in users go to their order records. Others get a toast and the login screen,
        // without waiting for a result.
        if (AccountProvider.getInstance().isLoggedIn()) {
            startActivity(new Intent(getContext(), OrderRecordsActivity.class));
        } else {
            ToastUtils.showToast(getContext(), R.string.login_please);
            startActivity(new Intent(getContext(), LoginActivity2.class));
        }
    }

    @Override
    protected void onRechargeClick() {
        // With no network, nothing happens and no toast is shown.
        if (NetworkUtils.isNetworkConnected(getContext())
                && NetworkUtils.isNetworkAvailable(getContext())) {

            // Visitor accounts are checked before login state, so a visitor is refused recharge
            // even if also counted as logged in.
            if (AccountProvider.getInstance().isVisitorAccount()) {
                ToastUtils.showToast(getContext(), R.string.limit_unnormal_op);
            } else if (AccountProvider.getInstance().isLoggedIn()) {
                startActivity(new Intent(getContext(), RechargeIndexActivity2.class));
            } else {
                ToastUtils.showToast(getContext(), R.string.login_please);
                startActivity(new Intent(getContext(), LoginActivity2.class));
            }
        }
    }

    private void updateMsgCount() {
        // Example: a stored count of 150 shows "99+", 5 shows "5", and 0 or a negative value hides
        // the badge while keeping its space. The null checks let it run before the view exists.
        long msgCount = PrefsUtils.getLong(getContext(), "OS_MSG_COUNT", 0L);
        if (msgCount > 99) {
            if (redCountView != null) {
                redCountView.setVisibility(View.VISIBLE);
                redCountView.setText("99+");
            }
        } else if (msgCount > 0) {
            if (redCountView != null) {
                redCountView.setVisibility(View.VISIBLE);
                redCountView.setText(String.valueOf(msgCount));
            }
        } else {
            if (redCountView != null) {
                redCountView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs only while the fragment is the visible page. Tab switches go through
        // setUserVisibleHint instead, which repeats the same focus steps and the startTurning call. onStop
        // pairs this with stopTurning.
        if (getUserVisibleHint()) {
            bannerPager.setFocusable(true);
            bannerPager.setFocusableInTouchMode(true);
            bannerPager.requestFocus();
            bannerPager.requestFocusFromTouch();
            bannerPager.startTurning();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        bannerPager.stopTurning();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Set before openLongDragon, which refuses to post the timer message unless isResumed is
        // true.
        isResumed = true;
        updateMsgCount();
        // Resumes the record auto-scroll if records were already loaded before the pause.
        openLongDragon();
        // Recomputes the login prompts from account state on every resume, overriding any
        // visibility set by onActivityResult or onEvent.
        updateLoginViews();
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    @Override
    protected void initLazyData() {
        loadNotices();
        loadDiscounts();
        noOp();
    }

    /**
     * Sentinel grid entry: its "more" type is what the item click checks to switch tabs instead of
     * opening a buy screen.
     */
    private void createMoreLottery() {
        moreLottery = new LotteryModel();
        moreLottery.icon = "lottery_more";
        moreLottery.type = "more";
        moreLottery.name = getString(R.string.more);
    }

    private void noOp() {
    }

    @Subscribe
    public void onEvent(NoopEvent event) {
        // Any NoopEvent forces the login and register prompts visible, whatever the account state.
        loginView.setVisibility(View.VISIBLE);
        registerLayout.setVisibility(View.VISIBLE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both request codes hide the prompts only if the account is now logged in; a cancelled
        // login leaves them visible.
        if (2 == requestCode
                && AccountProvider.getInstance().isLoggedIn()) {
            loginView.setVisibility(View.GONE);
            registerLayout.setVisibility(View.GONE);
        } else if (34 == requestCode
                && AccountProvider.getInstance().isLoggedIn()) {
            loginView.setVisibility(View.GONE);
            registerLayout.setVisibility(View.GONE);
        }
    }

    private void loadNotices() {
        // The loading dialog is dismissed in both callbacks, as is any pull-to-refresh spinner.
        showLoadingDialog(getString(R.string.loading_show), true, false);
        LotteryApi.getInstance().getNoticesAndWins()
                .compose(bindToLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribe(new BaseObserver<NoticesAndWinModel>() {
                    @Override
                    protected void onSuccess(long time, NoticesAndWinModel data) {
                        stopRefreshing();
                        dismissLoading();
                        // The first notice is passed to ChatManager, marked as not a chat-room
                        // notice. An empty or missing notice list leaves the marquee and records
                        // untouched.
                        if (data.notices != null && data.notices.size() > 0) {
                            NoticeModel noticeModel = data.notices.get(0);
                            noticeModel.isChatRoomNotice = false;
                            ChatManager.getInstance().setNotice(noticeModel);
                            setNotices(data.notices);
                        }
                        // An empty records list keeps the old records, and the auto-scroll is not
                        // started.
                        if (data.records != null && data.records.size() > 0) {
                            showWinningRecords(data.records);
                        }
                    }

                    @Override
                    protected void onFailure(int status, String errorMessage) {
                        stopRefreshing();
                        dismissLoading();
                        ToastUtils.showToast(getContext(), errorMessage);
                    }
                });
    }

    /**
     * Puts each notice's content into the marquee in server order; the concatenated contents also
     * go to ChatManager's sessionId.
     */
    private void setNotices(List<NoticeModel> notices) {
        List<String> info = new ArrayList<>();
        StringBuilder sessionBuilder = new StringBuilder();
        for (int i = 0; i < notices.size(); i++) {
            info.add(notices.get(i).content);
            sessionBuilder.append(notices.get(i).content).append("");
        }
        marqueeView.setContent(info);
        ChatManager.getInstance().sessionId = sessionBuilder.toString();
    }

    private void showWinningRecords(List<WinningRecordModel> records){
        // Updates the list instance given to the adapter in createRootView in place, then redraws
        // it.
        winningRecords.clear();
        winningRecords.addAll(records);
        // Set before openLongDragon so the auto-scroll can start now, provided the fragment is
        // resumed.
        hasWinningRecords = true;
        openLongDragon();
        luckyAdapter.notifyDataSetChanged();
    }

    private void stopRefreshing() {
        // Shared by every load callback; it only stops a spinner that is actually running.
        if (refreshLayout != null && refreshLayout.isRefreshing()) {
            refreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (isVisibleToUser) {
            if (bannerPager != null) {
                bannerPager.setFocusable(true);
                bannerPager.setFocusableInTouchMode(true);
                bannerPager.requestFocus();
                bannerPager.requestFocusFromTouch();
                bannerPager.startTurning();
            }
        } else {
            if (bannerPager != null) {
                bannerPager.stopTurning();
            }
        }
    }

    private void loadDiscounts() {
        LotteryApi.getInstance().getDiscounts()
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    protected void onSuccess(long time, JsonElement data) {
                        stopRefreshing();
                        // The payload is a JSON string holding an array, parsed into DiscountModel
                        // objects. A null parse result leaves the current banners and discounts
                        // unchanged.
                        List<DiscountModel> lists = (List<DiscountModel>) JsonUtils.fromJson(data.getAsString(),
                                new TypeToken<List<DiscountModel>>() {
                                }.getType());
                        if (lists != null) {
                            discounts.clear();
                            // Filled in the same order as the pages given to setPages, so banner
                            // click positions stay aligned with discounts.
                            discounts.addAll(lists);

                            // Each page gets a fresh BannerHolder built on banner_layout_index.
                            bannerPager.setPages(lists, () -> {
                                View view = LayoutInflater.from(getContext()).inflate(R.layout.banner_layout_index, null);
                                return new BannerHolder(view);
                            });

                            bannerPager.startTurning();
                        }
                    }

                    @Override
                    protected void onFailure(int status, String errorMessage) {
                        stopRefreshing();
                        ToastUtils.showToast(getContext(), errorMessage);
                        // On failure the pager gets stopTurning and keeps any banners already shown.
                        bannerPager.stopTurning();
                    }
                });
    }

    // Message 1 drives the slow auto-scroll of the winning records list
    public void openLongDragon() {
        // Posts message 1 only when records exist, the fragment is resumed, and no message 1 is
        // already queued. This keeps repeated calls from onResume and showWinningRecords from
        // stacking timers.
        if (hasWinningRecords && isResumed && !timerHandler.hasMessages(1)) {
            timerHandler.sendEmptyMessageDelayed(1, 100L);
        }
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        // Leaving view removes the pending message 1, pausing the scroll until openLongDragon is
        // called again.
        if (hasWinningRecords) {
            cancelWinningRefresh();
        }
    }

    private void cancelWinningRefresh() {
        if (timerHandler != null && timerHandler.hasMessages(1)) {
            timerHandler.removeMessages(1);
        }
    }

    @Override
    protected void onTimerTick() {
        if (luckyListView != null) {
            luckyListView.smoothScrollBy(5, 150);
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The marquee is released and nulled here, so setNotices must not run after the view is
        // destroyed.
        marqueeView.release();
        marqueeView = null;
        // Passing null removes every pending message, including message 1.
        timerHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters only if registered, matching the guarded registration in createRootView.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshLotteryData(CommonModel<List<LotteryModel>> data) {
        if (getUserVisibleHint()
                && isResumed) {
            // First batch: the items followed by moreLottery. For example, 5 lotteries give 6
            // cells with "more" at index 5.
            if (lotteries.isEmpty()) {
                lotteries.addAll(data.data);
                lotteries.add(moreLottery);
                hotLotteryAdapter.setNewData(lotteries);
            } else {
                // Later batches overwrite by position, from index 0 up to the batch size, and
                // notify each changed cell with the new model as payload. With the same count,
                // "more" stays last.
                if (data.data != null) {
                    for (int i = 0; i < data.data.size(); i++) {
                        lotteries.set(i, data.data.get(i));
                        hotLotteryAdapter.notifyItemChanged(i, data.data.get(i));
                    }
                }
            }
            if (refreshLayout != null && refreshLayout.isRefreshing()) {
                refreshLayout.setRefreshing(false);
            }
        }
    }

    private void updateLoginViews() {
        // Logged in: the prompts become INVISIBLE, keeping their space. Logged out: they are
        // shown.
        if (AccountProvider.getInstance().isLoggedIn()) {
            loginView.setVisibility(View.INVISIBLE);
            registerLayout.setVisibility(View.INVISIBLE);
        } else {
            loginView.setVisibility(View.VISIBLE);
            registerLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Pull-to-refresh reloads notices and banners, then asks for lotteries again. With no network
     * it only shows a toast, and the spinner state is not changed here.
     */
    private final class RefreshListener implements SwipeRefreshLayout.OnRefreshListener {

        @Override
        public void onRefresh() {
            if (NetworkUtils.isNetworkConnected(getContext()) && NetworkUtils.isNetworkAvailable(getContext())) {
                loadNotices();
                loadDiscounts();
                // Clearing lotteries makes the next refreshLotteryData take the first-fill branch
                // and append a new "more" entry.
                lotteries.clear();
                hotLotteryAdapter.notifyDataSetChanged();
                LotteryRefreshManager.getInstance().fetchLotteries();
            } else {
                ToastUtils.showToast(getContext(), R.string.network_not_available);
            }
        }
    }

    /**
     * Binds one discount's cover image into a banner page.
     */
    private class BannerHolder extends com.joker.pager.holder.ViewHolder<DiscountModel> {

        private RoundAppCompatImageView imageView;

        private BannerHolder(@NonNull View itemView) {
            super(itemView);
            imageView = (RoundAppCompatImageView) itemView.findViewById(R.id.image);
        }

        @Override
        public void onBindView(View itemView, DiscountModel data, int position) {

            // An empty cover_url, or a holder no longer attached to a context, loads nothing.
            // Otherwise the image is decoded as RGB_565, kept out of the memory cache,
            // center-cropped to screen width by banner_image_height, and shows banner_default
            // while loading and on error.
            if (!TextUtils.isEmpty(data.cover_url)
                    && getContext() != null) {
                Glide.with(getContext())
                        .load(data.cover_url)
                        .apply(new RequestOptions()
                        .format(DecodeFormat.PREFER_RGB_565)
                        .skipMemoryCache(true)
                        .centerCrop()
                        .placeholder(R.drawable.banner_default)
                        .error(R.drawable.banner_default)
                        .override(DensityUtils.getScreenWidth(getContext()),
                                (int) getContext().getResources().getDimension(R.dimen.banner_image_height)))
                        .into(imageView);
            }
        }
    }
}
