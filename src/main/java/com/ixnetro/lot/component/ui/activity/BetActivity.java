/*
 * Runs the betting screen for one lottery: it reads the lottery and an init message from the
 * intent, attaches a BetFragment and loads play-way types that feed both the fragment and the
 * play-way dropdown. Picking a play way fetches its details for the fragment. A tagged event
 * switches lotteries, either reloading play ways and the icon or opening FootballBetActivity.
 * Countdown events raise a confirm dialog at 3 seconds while bets exist, and the resumed flag
 * drops most bus events while the screen is not in front. Back presses confirm before discarding
 * pending bets and return the lottery and init message as the result.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.component.ui.dialog.ConfirmDialog2;
import com.ixnetro.lot.component.ui.home.BetFragment;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.event.LotteryUrlsEvent;
import com.ixnetro.lot.event.StatusEvent;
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
import com.ixnetro.lot.util.LhcConfigLoader;
import com.ixnetro.lot.util.LotteryCountdown;
import com.ixnetro.lot.util.PlayWayConverter;
import com.ixnetro.lot.util.Tally;
import com.ixnetro.lot.view.PlayWayDropdownView;
import com.ixnetro.lot.view.SwitchLotsDropdownView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BetActivity extends BaseAbUIActivity {
    // 下注信息类
    private ArrayList<BetInfoModel> betList;
    // 彩种玩法信息
    private LotteryModel lottery;
    /**
     * Replaced on each successful play-way load; the dropdown's typeIndex selects from this list.
     */
    private ArrayList<PlayWayTypeModel> playWayTypes;
    /**
     * The play way last applied to the fragment.
     */
    private PlayWayModel currentPlayWay;

    // fragment
    private BetFragment betFragment;

    /**
     * Returned in the result intent; its flag is updated when another lottery is adopted.
     */
    private ServerInitMessage initMessage;

    private List<TextView> tabViews;

    // 提示返回信息
    private ConfirmDialog2 returnDialog;

    // 倒计时提醒
    private ConfirmDialog2.Builder countdownBuilder;
    private ConfirmDialog2 countdownDialog;

    /**
     * True only between onResume and onPause; the countdown, icon and lottery-switch handlers
     * ignore events otherwise.
     */
    private boolean resumed = false;

    private PlayWayDropdownView playWayDropdown;
    private SwitchLotsDropdownView switchLotsDropdown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: initViews creates tabViews before bindTopClicks reads it, and
        // loadIntentData sets lottery before showBetFragment and loadPlayWays use it.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bet);
        initViews();
        bindTopClicks();

        loadIntentData();
        showBetFragment();
        loadPlayWays();
    }

    @Override
    public void initViews() {
        initTopViews();
        switchLoginReg(1);
        setVisibleView(topBackLayout);

        tabViews = new ArrayList<>();
        // Both progress bars start visible; play-way loading and the dismissLoading event hide
        // them.
        playWayProgress.setVisibility(View.VISIBLE);
        lotteryProgress.setVisibility(View.VISIBLE);
        switchLotsDropdown = (SwitchLotsDropdownView) findViewById(R.id.sldv_lots);
        switchLotsDropdown.setArrowView(titleRightImage);
        // The right title text opens the lottery switcher.
        titleRightText.setOnClickListener(v -> resetDropdowns());
        playWayDropdown = (PlayWayDropdownView) findViewById(R.id.pdv_ways);
        playWayDropdown.setArrowView(topArrowImage);
        playWayDropdown.setSelectListener(new PlayWaySelectHandler());
        // Arrow and title stay hidden until the play-way load either succeeds or fails.
        topArrowImage.setVisibility(View.INVISIBLE);
        titleText.setVisibility(View.INVISIBLE);
    }

    @Override
    protected void bindTopClicks() {
        super.bindTopClicks();
        for (int i = 0; i < tabViews.size(); i++) {
            tabViews.get(i).setOnClickListener(commonClickListener);
        }
    }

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

    @Override
    protected void onBackClick() {
        onBackPressed();
    }

    @Override
    protected void onTopArrowClick() {
        // Toggles the play-way dropdown and closes the lottery one, so at most one is open.
        playWayDropdown.toggle();
        if (switchLotsDropdown.isShowing()) {
            switchLotsDropdown.dismiss();
        }
    }

    /**
     * Mirror of onTopArrowClick for the lottery dropdown, which is also told which lottery is
     * current.
     */
    private void resetDropdowns() {
        switchLotsDropdown.toggle();
        if (playWayDropdown.isShowing()) {
            playWayDropdown.dismiss();
        }
        if (lottery != null) {
            switchLotsDropdown.setCurLotteryId(lottery.lotteryId);
        }
    }

    /**
     * With no lottery extra, the Tally id and icon are left untouched, and showBetFragment and
     * loadPlayWays do nothing.
     */
    private void loadIntentData() {
        betList = new ArrayList<>();
        playWayTypes = new ArrayList<>();

        lottery = getIntent().getParcelableExtra("data");
        initMessage = (ServerInitMessage) getIntent().getSerializableExtra("initMessage");

        if (lottery != null) {
            Tally.getInstance().lotteryId = lottery.lotteryId;
        }

        // 彩种Icon
        if (lottery != null) {
            loadLotteryIcon();
        }
    }

    /**
     * Falls back to the preference key built from the id, so lottery 7 reads "LotteryId7" with an
     * empty default; the disk cache is skipped and the default icon covers loading and errors.
     */
    private void loadLotteryIcon() {
        String iconUrl = LhcConfigLoader.getInstance().getUrl(lottery.lotteryId);
        if (TextUtils.isEmpty(iconUrl)) {
            iconUrl = SpUtils.getString("LotteryId" + lottery.lotteryId, "");
        }
        if (topShowImage != null) {
            Glide.with(this).load(iconUrl).apply(new RequestOptions()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .placeholder(R.drawable.icon_dft)
                    .error(R.drawable.icon_dft))
                    .into(topShowImage);
        }
    }

    private void showBetFragment() {
        // Reuses a fragment already in the container, as after recreation, instead of adding a
        // second; the commit is allowed after state is saved.
        if (getSupportFragmentManager().findFragmentById(R.id.rl_view) instanceof BetFragment) {
            betFragment = (BetFragment) getSupportFragmentManager().findFragmentById(R.id.rl_view);
        } else if (lottery != null) {
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            betFragment = BetFragment.newInstance(lottery);
            transaction.add(R.id.rl_view, betFragment);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * The countdown is stopped before the request, and fetchLottery is called only in the success
     * path.
     */
    private void loadPlayWays() {
        if (lottery != null) {
            // 加载玩法数据时停止计时
            LotteryCountdown.getInstance().stop();
            Map<String, Integer> params = new HashMap<>();
            params.put("lotteryId", lottery.lotteryId);
            LotteryApi.getInstance().getPlayWays(params)
                    .compose(RxSchedulers.ioMain())
                    .compose(bindLifecycle())
                    .subscribe(new BaseObserver<List<CommonPlayWayModel>>() {
                        @Override
                        protected void onSuccess(long systemTime, List<CommonPlayWayModel> modelList) {
                            try {
                                topArrowImage.setVisibility(View.VISIBLE);
                                titleText.setVisibility(View.VISIBLE);
                                playWayProgress.setVisibility(View.GONE);

                                LotteryCountdown.getInstance().fetchLottery("" + lottery.lotteryId);

                                // The first entry supplies the default play way, and the first
                                // type with its first play builds the title, so type "A" with play
                                // "B" gives "A_B"; an empty list throws into the catch, and the
                                // icon still reloads.
                                PlayWayModel playWay = PlayWayConverter.convert(modelList.get(0).defaultPlayWay);
                                playWayTypes = PlayWayConverter.convert(modelList);
                                betFragment.setPlayWayTypes(playWayTypes);
                                betFragment.setPlayWay(playWay);
                                currentPlayWay = playWay;

                                playWayDropdown.setAndRenderPlayWayTypeData(playWayTypes);
                                PlayWayTypeModel playWayType = playWayTypes.get(0);
                                playWay.topPlayName = playWayType.name.concat("_").concat(playWayType.playWayData.get(0).name);
                                playWayDropdown.setMainPlaywayName(playWayType.name);
                                titleText.setText(playWayType.name.concat("_").concat(playWayType.playWayData.get(0).name));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            loadLotteryIcon();
                        }

                        @Override
                        protected void onFailure(int failureCode, String failureInfo) {
                            super.onFailure(failureCode, failureInfo);
                            topArrowImage.setVisibility(View.VISIBLE);
                            titleText.setVisibility(View.VISIBLE);
                            playWayProgress.setVisibility(View.GONE);
                            ToastUtils.show(failureInfo);
                        }
                    });
        }
    }

    /**
     * With bets, shows at most one dialog because returnDialog is set until answered; confirming
     * clears bets and returns, and cancelling only dismisses; with no bets it returns directly.
     */
    private void confirmExit() {
        if (betList != null && betList.size() > 0) {
            if (returnDialog == null) {
                ConfirmDialog2.Builder builder = new ConfirmDialog2.Builder(this);
                returnDialog = builder.build();
                builder.setMessage(getString(R.string.bet_prompt_return));
                builder.setCallback(selectConfirm -> {
                    returnDialog.dismiss();
                    returnDialog = null;
                    if (selectConfirm) {
                        betList.clear();
                        returnResult();
                    }
                });
                returnDialog.show();
            }
        } else {
            returnResult();
        }
    }

    /**
     * Always reports RESULT_OK, then closes the screen.
     */
    public void returnResult() {
        Intent intent = new Intent();
        intent.putExtra("ServerInitMessage", initMessage);
        intent.putExtra("data", lottery);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * At countdown 3 with at least one bet and no open dialog, shows the dialog, whose confirm
     * clears bets here and in the fragment; at 0 or below it dismisses it. Each tick updates the
     * cancel label, so 2 appends "(2)".
     */
    private void updateCountdown(long countdown) {
        if (countdownDialog == null && betList.size() > 0 && countdown == 3) {
            countdownBuilder = new ConfirmDialog2.Builder(this);
            countdownBuilder.setCallback(confirm -> {
                if (confirm) {
                    betList.clear();
                    betFragment.clearAllBets();
                }
                countdownDialog.dismiss();
                countdownDialog = null;
            });
            countdownDialog = countdownBuilder.build();
            countdownDialog.show();
        }

        if (countdown <= 0 && countdownDialog != null) {
            countdownDialog.dismiss();
            countdownDialog = null;
        }

        if (countdownBuilder != null) {
            countdownBuilder.setCancelText(getString(R.string.cancel) + String.format(Locale.CHINA, "(%d)", countdown));
        }
    }

    /**
     * No thread mode is given, so EventBus delivers on the posting thread.
     */
    @Subscribe
    public void showCountdown(TimeEvent event) {
        if (resumed) {
            updateCountdown(event.seconds);
        }
    }

    @Subscribe
    public void onFinishEvent(StatusEvent event) {
        // Only the "cascadeFinish" action closes this screen.
        if ("cascadeFinish".equals(event.action)) {
            finish();
        }

    }

    /**
     * Loads the first url whose id matches the current lottery and is non-empty.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void refreshLotteryIcons(LotteryUrlsEvent event) {
        if (resumed && event != null && event.urls != null && event.urls.size() > 0) {
            for (LotteryUrlModel url : event.urls) {
                if (url.lotteryId == lottery.lotteryId && !TextUtils.isEmpty(url.URL)) {
                    Glide.with(this).load(url.URL).into(topShowImage);
                    break;
                }
            }
        }
    }

    /**
     * The "dismissLoading" tag ends the lottery spinner and shows the switch control. Any other
     * tag is a switch: type "j" opens the football screen and keeps the current lottery, and every
     * other type adopts the new lottery, clears bets and reloads.
     */
    @Subscribe
    public void refreshBetEvent(TaggedEvent<LotteryModel> taggedEvent) {
        if (resumed) {
            if (!TextUtils.isEmpty(taggedEvent.tag) && "dismissLoading".equals(taggedEvent.tag)) {
                lotteryProgress.setVisibility(View.GONE);
                titleRightText.setVisibility(View.VISIBLE);
                titleRightImage.setVisibility(View.VISIBLE);
                titleRightText.setText("切换彩种");
            } else {
                titleRightText.setText("切换彩种");
                //加载彩种数据时停止计时
                LotteryCountdown.getInstance().stop();
                if ("j".equals(taggedEvent.data.type)) {
                    startActivity(new Intent(BetActivity.this, FootballBetActivity.class)
                            .putExtra("key_lottery_id", taggedEvent.data.lotteryId));
                } else {
                    lottery = taggedEvent.data;
                    switchLotsDropdown.setLotteryId(lottery.lotteryId);
                    initMessage.setFlag(lottery.lotteryClassName);
                    Tally.getInstance().lotteryId = lottery.lotteryId;
                    betList.clear();
                    betFragment.resetBetList();
                    loadPlayWays();
                    loadLotteryIcon();
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Every back press goes through the pending-bet confirmation.
        confirmExit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Code 3 replaces the bets with the returned list, code 4 clears them, and both push the
        // list to the fragment.
        if (resultCode == 3 && intent != null) {
            ArrayList<BetInfoModel> betInfoModelList = intent.getParcelableArrayListExtra("BetListActivity");
            betList.clear();
            betList.addAll(betInfoModelList);
            betFragment.setBetList(betList);
        } else if (resultCode == 4) {
            betList.clear();
            betFragment.setBetList(betList);
        }
    }

    /**
     * Handles dropdown picks: totals always reset; a type with plays then clears selections, shows
     * progress and fetches details by playId, applying them on success or showing a fixed title on
     * failure.
     */
    private final class PlayWaySelectHandler implements PlayWayDropdownView.PlayWaySelectListener {

        @Override
        public void onSelected(int typeIndex, int playIndex) {
            betFragment.resetTotals();
            PlayWayTypeModel playWayType = playWayTypes.get(typeIndex);
            if (playWayType.playWayData != null && playWayType.playWayData.size() != 0) {
                // The title is built now, such as "A_B", and applied only when the request
                // succeeds.
                final String content = playWayType.name.concat("_").concat(playWayType.playWayData.get(playIndex).name);
                playWayProgress.setVisibility(View.VISIBLE);
                betFragment.clearSelections();
                Map<String, Integer> params = new HashMap<>();
                params.put("playId", playWayType.playWayData.get(playIndex).playId);
                LotteryApi.getInstance().getPlayWayMore(params)
                        .compose(RxSchedulers.ioMain())
                        .compose(bindLifecycle())
                        .subscribe(new BaseObserver<PlayWayMoreModel>() {

                            @Override
                            protected void onSuccess(long systemTime, PlayWayMoreModel playWayMoreModel) {
                                titleText.setText(content);
                                playWayProgress.setVisibility(View.GONE);
                                PlayWayModel playWay = PlayWayConverter.convert(playWayMoreModel);
                                playWay.topPlayName = content;
                                currentPlayWay = playWay;
                                betFragment.setPlayWay(playWay);
                            }

                            @Override
                            protected void onFailure(int failureCode, String failureInfo) {
                                super.onFailure(failureCode, failureInfo);
                                ToastUtils.show(failureInfo);
                                titleText.setText("玩法选择");
                                playWayProgress.setVisibility(View.GONE);
                            }
                        });
            }
        }

    }
}
