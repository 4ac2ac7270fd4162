/*
 * Runs a lottery betting screen whose pager holds a bet fragment and, when the chat room
 * preference is on, a chat fragment; setupFragments builds both for the current lottery. onCreate
 * reads intent extras and preferences, and with position 0 builds the fragments and loads play
 * ways at once; other positions wait for a "dismissLoading" TaggedEvent that supplies the lottery.
 * loadPlayWays fetches play-way types, restarts the draw countdown and hands the chosen play way
 * to both fragments, and PlayWayChangeListener does the same for a play way picked from the
 * dropdown. EventBus handlers react to lottery switches, icon URLs, countdown ticks and chat
 * switches, and the back path asks for confirmation while betList holds bets.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.BuyPagerAdapter;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.component.ui.dialog.ConfirmDialog2;
import com.ixnetro.lot.component.ui.home.BetFragment;
import com.ixnetro.lot.component.ui.home.ChatMediaFragment;
import com.ixnetro.lot.component.ui.home.ChatRoomFragment;
import com.ixnetro.lot.event.EmptyEvent;
import com.ixnetro.lot.event.LotteryUrlsEvent;
import com.ixnetro.lot.event.TaggedEvent;
import com.ixnetro.lot.event.TimeEvent;
import com.ixnetro.lot.model.BetInfoModel;
import com.ixnetro.lot.model.CommonPlayWayModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.LotteryUrlModel;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.model.PlayWayMoreModel;
import com.ixnetro.lot.model.PlayWayTypeModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.websocket.WebSocketClient;
import com.ixnetro.lot.util.ChatRoomUtils;
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LotteryCountdown;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.util.PlayWayConverter;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.view.PlayWayDropdownView;
import com.ixnetro.lot.view.SwitchLotsDropdownView;
import com.ixnetro.lot.view.widget.NoScrollViewPager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 购彩大厅界面
 */

@Route(path = "/wwc/betChatRoom")
public class BuyHallActivity extends BaseAbUIActivity {



    /**
     * Its current item decides what getCurrentFragment returns: page 0 is the BetFragment and page
     * 1 is the chat fragment when one exists.
     */
    private NoScrollViewPager viewPager;
    /**
     * Comes from the "position" extra in onCreate and onNewIntent and is forced to 1 by
     * onSwitchChatEvent; a value of 0 also makes onCreate build the fragments immediately.
     */
    private int position = 0;//默认选中的tab
    /**
     * Stays null until setupFragments runs, which is why onBackPressed checks it before calling
     * getCurrentFragment.
     */
    private BuyPagerAdapter pagerAdapter;
    @Override
    protected void onBackClick() {
        // Sends the top back button through onBackPressed so it gets the same bet confirmation and
        // chat-panel checks as the system back key.
        onBackPressed();
    }

    @Override
    protected void onTopArrowClick() {
        // The play-way dropdown opens or closes, while the lottery dropdown is closed only if
        // it is open.
        playWayDropdown.toggle();
        if (lotsDropdown.isShowing()) {
            lotsDropdown.dismiss();
        }
    }


    /**
     * Non-null only while the leave confirmation is open; the null check in confirmLeaveWithBets
     * stops repeated back presses from stacking dialogs.
     */
    private ConfirmDialog2 betDialog;
    /**
     * Created empty in initData, replaced or cleared by onActivityResult, and cleared on a lottery
     * switch, on countdown confirm and on leave confirm.
     */
    private ArrayList<BetInfoModel> betList;//所有下注的数据

    /**
     * 弹出下注确认框
     */
    private void confirmLeaveWithBets() {
        // With pending bets a dialog asks first; confirming clears the list and finishes, while
        // cancelling only closes the dialog and keeps the bets.
        if (betList != null && betList.size() > 0) {

            if (betDialog == null) {
                ConfirmDialog2.Builder builder = new ConfirmDialog2.Builder(this);
                // The callback reads betDialog, so the field is assigned here, before show() lets
                // the user answer.
                betDialog = builder.build();
                builder.setMessage(getString(R.string.bet_prompt_return));
                builder.setCallback(isConfirmed -> {
                    betDialog.dismiss();
                    betDialog = null;
                    if (isConfirmed) {
                        betList.clear();
                        finish();
                    }
                });
                betDialog.show();
            }
        } else {
            // When the bet page is current, super.onBackPressed is called directly, because this
            // class's onBackPressed would route back into confirmLeaveWithBets.
            if (getCurrentFragment() instanceof ChatMediaFragment) {
                onBackPressed();
            } else {
                super.onBackPressed();
            }

        }
    }


    private ConfirmDialog2 countdownDialog;
    /**
     * The builder outlives the dialog so later ticks can rewrite the confirm button's label.
     */
    private ConfirmDialog2.Builder countdownBuilder;

    /**
     * 开奖倒数的弹出框
     */
    private void updateCountdown(long countdown) {
        // The dialog opens only on the tick that equals exactly 3 and only while bets exist, so a
        // tick sequence that skips 3 never shows it.
        if (countdownDialog == null && betList.size() > 0) {
            if (countdown == 3) {
                countdownBuilder = new ConfirmDialog2.Builder(this);
                countdownBuilder.setCallback(isConfirmed -> {
                    // Confirming (the button labelled as cancel) empties both the activity's list
                    // and the fragment's bets; either answer closes the dialog.
                    if (isConfirmed) {
                        betList.clear();
                        betFragment.clearAllBets();
                    }
                    countdownDialog.dismiss();
                    countdownDialog = null;
                });

                countdownDialog = countdownBuilder.build();
                countdownDialog.show();
            }
        }

        // At zero or below, an unanswered dialog closes by itself.
        if (countdown <= 0 && countdownDialog != null) {
            countdownDialog.dismiss();
            countdownDialog = null;
        }

        // Once created, the builder stays set, so each tick rewrites its label; for a tick of 2
        // the text is the cancel string followed by "(2)".
        if (countdownBuilder != null) {
            countdownBuilder.setConfirmText(getString(R.string.cancel) +
                    String.format(Locale.CHINA, "(%d)", countdown));
        }
    }


    @Subscribe
    public void showCountdown(TimeEvent event) {
        if (getCurrentFragment() instanceof BetFragment) {
            updateCountdown(event.seconds);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshLotteryIcons(LotteryUrlsEvent event) {
        if (event == null || event.urls == null || event.urls.size() <= 0 || lottery == null) {
            return;
        }
        for (LotteryUrlModel lmodel : event.urls) {
            if (lmodel.lotteryId == lottery.lotteryId && !TextUtils.isEmpty(lmodel.URL)) {
                Glide.with(this).load(lmodel.URL).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE))
                        .into(topShowImage);
                return;
            }
        }
    }

    /**
     * 切换彩种后的刷新
     */
    @Subscribe
    public void refreshBetEvent(TaggedEvent<LotteryModel> event) {
        // Events that arrive while the activity is paused are dropped.
        if (!resumed) {
            return;
        }

        // The tag ends the loading state of the switch button; only when the screen opened on page
        // 1 does the event's lottery become current and trigger the setupFragments and
        // loadPlayWays calls that onCreate skipped.
        if (!TextUtils.isEmpty(event.tag) && "dismissLoading".equals(event.tag)) {
            //关闭loading栏目
            lotteryProgress.setVisibility(View.GONE);
            titleRightText.setVisibility(View.VISIBLE);
            titleRightImage.setVisibility(View.VISIBLE);
            titleRightText.setText("切换彩种");
            if (position == 1) {
                lottery = event.data;
                if (lottery != null) {
                    lotsDropdown.setLotteryId(lottery.lotteryId);
                    setupFragments();
                    loadPlayWays();
                    loadLotteryIcon();

                } else {
                    // With null data the fragments stay unbuilt and the button shows the failure
                    // text.
                    titleRightText.setText("加载失败");
                }
            }
            return;
        }

        // Any other tag is a lottery switch; the countdown is stopped first so ticks for the old
        // lottery end, and type "j" opens FootballBetActivity with the id, leaving the current
        // lottery and bets as they are.
        titleRightText.setText("切换彩种");
        LotteryCountdown.getInstance().stop();
        if ("j".equals(event.data.type)) {  //这个是跳转竞技彩
            Intent nintent = new Intent(BuyHallActivity.this, FootballBetActivity.class);
            nintent.putExtra("key_lottery_id", event.data.lotteryId);
            startActivity(nintent);
        } else {
            // The lottery from event.data replaces the current one and is saved as the selection.
            // Bets are cleared because they belong to the previous lottery.
            lottery = event.data;
            LotteryUtils.setSelectedLottery(lottery);
            lotsDropdown.setLotteryId(lottery.lotteryId);
            betList.clear();
            betFragment.resetBetList();
            betFragment.setLotteryModel(lottery);
            loadPlayWays();
            loadLotteryIcon();
        }
    }


    private SwitchLotsDropdownView lotsDropdown;
    private BetFragment betFragment;
    /**
     * The play way last applied to betFragment; kept so the chat fragment can receive it when the
     * chat zone is tapped.
     */
    private PlayWayModel currentPlayWay;
    private ChatMediaFragment chatFragment;

    private void loadPlayWays() {
        if (lottery == null) {
            return;
        }
        // The countdown is stopped before the request and restarted in onSuccess through
        // fetchLottery, so no countdown for a previous lottery runs while the request is in
        // flight.
        LotteryCountdown.getInstance().stop();

        Map<String, Integer> params = new HashMap<>();
        params.put("lotteryId", lottery.lotteryId);

        LotteryApi.getInstance().getPlayWays(params)
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<List<CommonPlayWayModel>>() {

                    @Override
                    protected void onSuccess(long systemTime, List<CommonPlayWayModel> commons) {
                        // An empty response makes get(0) throw; the catch leaves the title and
                        // dropdown unchanged, but the header is already visible and the icon still
                        // loads.
                        try {
                            topArrowImage.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                            playWayProgress.setVisibility(View.GONE);

                            //开始首次倒计时，参数lotteryId
                            LotteryCountdown.getInstance().fetchLottery(lottery.lotteryId + "");

                            PlayWayModel playWay = PlayWayConverter.convert(commons.get(0).defaultPlayWay);
                            playWayTypes = PlayWayConverter.convert(commons);
                            PlayWayTypeModel firstTypeModel = playWayTypes.get(0);
                            // Type name and first play-way name are joined with "_", so type "A"
                            // with play way "B" gives "A_B", the same format PlayWayChangeListener
                            // uses.
                            String topPlayName=firstTypeModel.name.concat("_").concat(firstTypeModel.playWayData.get(0).name);
                            playWay.topPlayName = topPlayName;
                            betFragment.setPlayWayTypes(playWayTypes);
                            betFragment.setPlayWay(playWay);
                            currentPlayWay = playWay;
                            if (chatFragment != null) {
                                chatFragment.setPlayWay(currentPlayWay);
                            }

                            //刷新玩法选择列表（侧滑选择器）的item
                            playWayDropdown.setAndRenderPlayWayTypeData(playWayTypes);
                            playWayDropdown.setMainPlaywayName(firstTypeModel.name);
                            titleText.setText(topPlayName);

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        //刷新当前彩种图标
                        loadLotteryIcon();
                    }

                    @Override
                    protected void onFailure(int errorCode, String errorMessage) {
                        // Restores the title area and hides the progress view so the header does
                        // not stay in its loading state; no retry is made.
                        super.onFailure(errorCode, errorMessage);
                        topArrowImage.setVisibility(View.VISIBLE);
                        titleText.setVisibility(View.VISIBLE);
                        playWayProgress.setVisibility(View.GONE);
                        ToastUtils.show(errorMessage);
                    }
                });

    }

    private PlayWayDropdownView playWayDropdown;
    /**
     * Indexed by the type argument of PlayWayChangeListener.onSelected and replaced on each
     * successful loadPlayWays.
     */
    private ArrayList<PlayWayTypeModel> playWayTypes;
    private LotteryModel lottery;
    /**
     * Read once in onCreate; it decides whether a chat page is created at all.
     */
    private boolean showChatRoom;

    /**
     * Reads lottery.lotteryId without a check, so every caller reaches it with lottery set; the
     * URL comes from LhcConfigLoader and falls back to the preference key "LotteryId" plus the id,
     * for example "LotteryId12" for id 12.
     */
    private void loadLotteryIcon() {

        String lotteryIconUrl = LhcConfigLoader.getInstance().getUrl(lottery.lotteryId);
        if (TextUtils.isEmpty(lotteryIconUrl)) {
            lotteryIconUrl = SpUtils.getString("LotteryId"+lottery.lotteryId , "");
        }

        if (topShowImage != null) {
            // The default icon is shown while loading and when the URL is empty or fails.
            Glide.with(this).load(lotteryIconUrl).apply(new RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.icon_dft).error(R.drawable.icon_dft)).into(topShowImage);
        }
    }

    /**
     * type indexes playWayTypes and order indexes that type's playWayData.
     */
    private final class PlayWayChangeListener implements PlayWayDropdownView.PlayWaySelectListener {
        @Override
        public void onSelected(int type, int order) {
            // Totals are reset here, and selections a few lines below, before any request, so both
            // stay cleared even if the request fails.
            betFragment.resetTotals();
            final PlayWayTypeModel typeModel = playWayTypes.get(type);
            // A type with no play ways stops after the totals reset, with no request and no title
            // change.
            if (typeModel.playWayData == null || typeModel.playWayData.size() == 0) {
                return;
            }
            final String title = typeModel.name.concat("_").concat(typeModel.playWayData.get(order).name);
            playWayProgress.setVisibility(View.VISIBLE);
            betFragment.clearSelections();
            Map<String, Integer> params = new HashMap<>();
            // Only playId is sent; the response is converted into a PlayWayModel that carries the
            // title as topPlayName.
            params.put("playId", typeModel.playWayData.get(order).playId);

            LotteryApi.getInstance().getPlayWayMore(params)
                    .compose(RxSchedulers.ioMain())
                    .compose(bindToLifecycle())
                    .subscribe(new BaseObserver<PlayWayMoreModel>() {
                        @Override
                        protected void onSuccess(long systemTime, PlayWayMoreModel playWayMoreModel) {

                            titleText.setText(title);
                            playWayProgress.setVisibility(View.GONE);
                            PlayWayModel playWay = PlayWayConverter.convert(playWayMoreModel);
                            playWay.topPlayName = title;
                            currentPlayWay = playWay;
                            betFragment.setPlayWay(playWay);
                            if (chatFragment != null) {
                                chatFragment.setPlayWay(currentPlayWay);
                            }
                        }

                        @Override
                        protected void onFailure(int errorCode, String errorMessage) {
                            super.onFailure(errorCode, errorMessage);
                            ToastUtils.show(errorMessage);
                            // On failure the title shows the generic text, while currentPlayWay
                            // and betFragment keep the previous play way.
                            titleText.setText("玩法选择");
                            playWayProgress.setVisibility(View.GONE);
                        }
                    });
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buy_hall);

        //是否打开了聊天
        showChatRoom = SpUtils.getBoolean("key_show_chat_room", false);

        //第一次加载Fragment之前先设置字号
        String size = SpUtils.getString("key_chat_size", "small");
        // "media" picks the medium theme and "big" the large one; any other value keeps the
        // default theme.
        if ("media".equals(size)) {
            setTheme(R.style.ThemeMediumText);
        } else if ("big".equals(size)) {
            setTheme(R.style.ThemeLargeText);
        }

        position =  getIntent().getIntExtra("position", 0);
        // initViews must run before bindTopClicks, which loops over the tabViews list created
        // there; initData must run before setupFragments, which needs the lottery from the intent.
        initViews();
        bindTopClicks();
        initData();
        // Other positions defer fragment creation to the "dismissLoading" branch of
        // refreshBetEvent.
        if (position == 0) {
            setupFragments();
            loadPlayWays();
        }

        WebSocketClient webSocket = ChatSocketManager.getInstance().getSocketClient();
        // With chat enabled and the socket not connected, the socket manager is destroyed.
        if (showChatRoom && !webSocket.isConnected()) {
            ChatSocketManager.getInstance().destroy();
        }

    }

    /**
     * Set only between onResume and onPause and read by refreshBetEvent.
     */
    private boolean resumed = false;

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    private List<TextView> tabViews;

    /**
     * Both progress views start visible and the title and arrow start INVISIBLE, which keeps their
     * layout space; loadPlayWays reveals the title when it finishes.
     */
    @Override
    public void initViews() {
        initTopViews();
        switchLoginReg(1);
        setVisibleView(topBackLayout);
        tabViews = new ArrayList<>();
        playWayProgress.setVisibility(View.VISIBLE);
        lotteryProgress.setVisibility(View.VISIBLE);
        lotsDropdown = findViewById(R.id.sldv_lots);
        lotsDropdown.setArrowView(titleRightImage);
        // Tapping the right-hand title text opens or closes the lottery dropdown through
        // refreshLotterySwitch.
        titleRightText.setOnClickListener(view -> refreshLotterySwitch());

        playWayDropdown = findViewById(R.id.pdv_ways);
        playWayDropdown.setArrowView(topArrowImage);
        playWayDropdown.setSelectListener(new PlayWayChangeListener());

        viewPager = findViewById(R.id.vp_buy_sub);

        topArrowImage.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void bindTopClicks() {
        super.bindTopClicks();
        // Each tab view gets the base class's shared commonClickListener.
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setOnClickListener(commonClickListener);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.hasExtra("position")) {
                position = intent.getIntExtra("position", 0);
                viewPager.setCurrentItem(position);
                //加载chat中的聊天室Fragment
                if (chatFragment != null) {
                    chatFragment.selectTab(0);
                }
            }
        }
    }

    /**
     * Like onTopArrowClick, keeps at most one dropdown open, and marks the current lottery in the
     * list.
     */
    private void refreshLotterySwitch() {
        lotsDropdown.toggle();
        if (playWayDropdown.isShowing()) {
            playWayDropdown.dismiss();
        }
        if (lottery != null) {
            lotsDropdown.setCurLotteryId(lottery.lotteryId);
        }
    }


    /**
     * Taken from the "to" extra; when true, back goes to MainActivity and the chat fragment starts
     * on inner tab 3.
     */
    private boolean fromMain = false;

    private void initData() {
        betList = new ArrayList<>();
        playWayTypes = new ArrayList<>();
        // Without a "data" extra, lottery stays null and the icon and fragments wait for
        // refreshBetEvent.
        lottery = getIntent().getParcelableExtra("data");
        fromMain = getIntent().getBooleanExtra("to", false);

        if (lottery != null){
            LotteryUtils.setSelectedLottery(lottery);
        }
        if (lottery != null) {
            loadLotteryIcon();
        }
    }


    /**
     * 初始化下注和聊天Fragment以及按钮事件。
     */
    private void setupFragments() {
        // Fragments already in the manager are removed first, so a rebuild from refreshBetEvent
        // does not leave old pages attached; commitAllowingStateLoss lets this run even after
        // state has been saved.
        if (lottery != null) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            List<Fragment> fragments = fragmentManager.getFragments();
            if (fragments != null && !fragments.isEmpty()) {
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                for (Fragment fragment : fragments) {
                    transaction.remove(fragment);
                }
                transaction.commitAllowingStateLoss();
            }
            List<Fragment> pagerList = new ArrayList<>();
            // The bet fragment is always page 0, and the chat fragment is added as page 1 only
            // when showChatRoom is set.
            pagerList.add(betFragment = BetFragment.newInstance(lottery));

            if (showChatRoom) {
                pagerList.add(chatFragment = ChatMediaFragment.newInstance(position));
                if (fromMain) {
                    chatFragment.setInitialTab(3);
                }
            } else {
                // Without chat, the shortcut bar with the bet and chat zones is hidden.
                findViewById(R.id.ll_shortcut).setVisibility(View.GONE);
            }

            pagerAdapter = new BuyPagerAdapter(fragmentManager, pagerList);
            findViewById(R.id.rl_chat_zone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Moving to the chat page also hands over the current play way.
                    viewPager.setCurrentItem(1);
                    chatFragment.setPlayWay(currentPlayWay);
                }
            });

            findViewById(R.id.rl_bet_zone).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Returning to the bet page is ignored while the chat room's input or "more"
                    // panel is visible.
                    if (getCurrentFragment() instanceof ChatMediaFragment
                            &&((ChatMediaFragment) getCurrentFragment()).getCurrentFragment()
                            instanceof ChatRoomFragment) {
                        boolean isShowKeyboard =((ChatRoomFragment) ((ChatMediaFragment) getCurrentFragment())
                                .getCurrentFragment()).isInputVisible();
                        boolean isMore=((ChatRoomFragment) ((ChatMediaFragment) getCurrentFragment())
                                .getCurrentFragment()).isMoreVisible();
                        if (isShowKeyboard||isMore){
                            return;
                        }
                    }
                    viewPager.setCurrentItem(0);
                }
            });

            viewPager.setAdapter(pagerAdapter);
            viewPager.addOnPageChangeListener(new PageChangeListener());
            // Dividers are set explicitly because setCurrentItem does not report onPageSelected
            // when the item does not change, for example position 0 on a fresh adapter.
            updateDividers(position);
            viewPager.setCurrentItem(position);
        }

    }

    @Subscribe
    public void onSwitchChatEvent(final EmptyEvent event) {
        if (chatFragment != null) {
            position = 1;
            viewPager.setCurrentItem(position);
            chatFragment.selectTab(0);
        }
    }

    /**
     * Only page selection is used, to move the divider under the active zone.
     */
    private final class PageChangeListener implements ViewPager.OnPageChangeListener {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

        }

        @Override
        public void onPageSelected(int position) {
            updateDividers(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    @Override
    public void onBackPressed() {
        // When opened from the main screen, back starts MainActivity with slide animations and
        // skips the bet confirmation.
        if (fromMain) {
            startActivity(new Intent(this, MainActivity.class));
            overridePendingTransition(R.anim.anim_slide_in_from_left, R.anim.anim_slide_out_to_right);
            super.onBackPressed();
            return;
        }

        // Before the fragments exist there is no page to inspect, so the default back handling
        // runs.
        if (pagerAdapter == null) {
            super.onBackPressed();
            return;
        }
        if (getCurrentFragment() instanceof BetFragment) {
            confirmLeaveWithBets();
        } else if (getCurrentFragment() instanceof ChatMediaFragment) {
            // In the chat room, back is consumed while the input or "more" panel shows; on other
            // chat tabs it is consumed while ChatRoomUtils reports the chat room open.
            if (((ChatMediaFragment) getCurrentFragment()).getCurrentFragment()
                    instanceof ChatRoomFragment) {
                boolean isShowKeyboard =((ChatRoomFragment) ((ChatMediaFragment) getCurrentFragment())
                        .getCurrentFragment()).isInputVisible();
                boolean isMore=((ChatRoomFragment) ((ChatMediaFragment) getCurrentFragment())
                        .getCurrentFragment()).isMoreVisible();
                if (isShowKeyboard||isMore){
                    return;
                }
            }else{
                if(ChatRoomUtils.isChatRoomOpen(this)){
                    return;
                }
            }

            super.onBackPressed();

        } else {
            super.onBackPressed();
        }
    }

    /**
     * Requires pagerAdapter to be set; returns the adapter's item at the pager's current index.
     */
    private Fragment getCurrentFragment() {
        return pagerAdapter.getItem(viewPager.getCurrentItem());
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == 3 && data != null) {
            ArrayList<BetInfoModel> list = data.getParcelableArrayListExtra("BetListActivity");
            betList.clear();
            betList.addAll(list);
            betFragment.setBetList(betList);
        } else if (resultCode == 4) {
            betList.clear();
            betFragment.setBetList(betList);
        }
    }

    /**
     * Position 0 shows only the bet divider and 1 only the chat divider, so position 1 gives bet
     * INVISIBLE and chat VISIBLE.
     */
    private void updateDividers(int position) {
        findViewById(R.id.view_bet_divider).setVisibility(position == 0 ? View.VISIBLE : View.INVISIBLE);
        findViewById(R.id.view_chat_divider).setVisibility(position == 1 ? View.VISIBLE : View.INVISIBLE);
    }

    /**
     * Returns null until a lottery arrives from the intent or from refreshBetEvent.
     */
    public LotteryModel getLottery() {
        return lottery;
    }

}
