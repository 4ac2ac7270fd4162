/*
 * Shows the bets passed in through the intent, lets the user add machine picks, edit a bet's
 * prize, clear the list and pick a period count, then submits everything through LotteryApi. The
 * list lives in betList and is shared with BetListAdapter, so every change is followed by
 * notifyDataSetChanged and updateTotals, which recomputes the count and money shown. Lottery
 * events keep the issue number and countdown current, and a countdown of 3 offers to clear the
 * list. Leaving returns the list with result code 3, while a bet confirmed on BetSuccessActivity
 * ends this screen with result code 4.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.BetListAdapter;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.component.ui.dialog.BetDialog;
import com.ixnetro.lot.component.ui.dialog.ConfirmDialog2;
import com.ixnetro.lot.event.EventMarker;
import com.ixnetro.lot.event.GenericEvent;
import com.ixnetro.lot.model.BetInfoModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.PlayWayLayoutModel;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.BetUtils;
import com.ixnetro.lot.util.DialogQueue;
import com.ixnetro.lot.util.LotteryCountdown;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.util.ToastUtils;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;

/**
 * @Description: 投注列表
 */
public class BetListActivity extends BaseAbUIActivity {

    ListView listView;

    TextView totalCountView;
    TextView totalMoneyView;
    TextView balanceView;

    TextView periodView;
    TextView subtractPeriodView;

    private BetListAdapter betListAdapter;

    /**
     * The same list instance is given to BetListAdapter, so it is changed in place and is never
     * replaced.
     */
    private ArrayList<BetInfoModel> betList;
    /**
     * Sum of bet money for a single period; anything shown or checked against the balance
     * multiplies it by period.
     */
    private double totalMoney = 0;
    private int totalCount = 0;
    private LotteryModel lotteryModel;
    private PlayWayModel playWayModel;
    private String currentIssue;

    private ConfirmDialog2 periodEndDialog;
    private ConfirmDialog2.Builder periodEndDialogBuilder;

    private BetInfoModel lastBetInfo;

    /**
     * Ranges from 1 to 10, kept by increasePeriod and decreasePeriod.
     */
    private int period = 1;   //添加的期数


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bet_list);

        initViews();

        bindTopClicks();

        loadIntentData();
    }

    @Override
    protected void initViews() {
        initTopViews();
        showTopBackOnly();
        topBackLayout.setVisibility(View.VISIBLE);

        listView = (ListView) findViewById(R.id.lv_bet_list);

        topBackLayout.setOnClickListener(commonClickListener);

        balanceView = (TextView) findViewById(R.id.tv_list_balance);

        findViewById(R.id.rl_sel_manual).setOnClickListener(commonClickListener);
        findViewById(R.id.rl_sel_machine).setOnClickListener(commonClickListener);
        findViewById(R.id.btn_sel_manual).setOnClickListener(commonClickListener);
        findViewById(R.id.btn_sel_machine).setOnClickListener(commonClickListener);

        findViewById(R.id.tv_clear_list).setOnClickListener(commonClickListener);

        totalCountView = (TextView) findViewById(R.id.tv_total_count);
        totalMoneyView = (TextView) findViewById(R.id.tv_total_money);

        periodView = (TextView) findViewById(R.id.period_after_textView);
        subtractPeriodView = (TextView) findViewById(R.id.subtract_period);
        // Shows the starting period of 1 before any click.
        periodView.setText(String.valueOf(period));

        View emptyView = findViewById(R.id.fl_empty_view_container);
        ImageView emptyImage = (ImageView) findViewById(R.id.iv_empty_view);
        TextView errorMsg = (TextView) findViewById(R.id.tv_error_msg);
        emptyImage.setImageResource(R.drawable.ic_empty_without_data);
        errorMsg.setText("亲，您还没有投注哦！");
        listView.setEmptyView(emptyView);

        PeriodClickListener periodClickListener = new PeriodClickListener();
        findViewById(R.id.add_period).setOnClickListener(periodClickListener);
        findViewById(R.id.subtract_period).setOnClickListener(periodClickListener);

        // Greys out the minus control, since period starts at its minimum of 1.
        updatePeriodColor();
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateBalance();
    }

    @Override
    protected void bindTopClicks() {
        super.bindTopClicks();
        findViewById(R.id.tv_bet_ok).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                onBetOkClick();
            }
        });

        listView.setOnItemClickListener(new BetItemClickListener());
    }

    private void loadIntentData() {
        Intent intentReceived = getIntent();
        lotteryModel = intentReceived.getParcelableExtra("LotteryModel");
        playWayModel = intentReceived.getParcelableExtra("PlayWayModel");
        betList = intentReceived.getParcelableArrayListExtra("BetListActivity");

        // The adapter reports edits made inside the list rows through the listener below, and each
        // one triggers a recount of the totals.
        betListAdapter = new BetListAdapter(this, betList);
        betListAdapter.setOnItemChangeListener(new BetListAdapter.OnItemChangeListener() {
            @Override
            public void onItemChanged(int betInfoCount) {
                updateTotals();
            }
        });

        if (lotteryModel != null) {
            if (!TextUtils.isEmpty(lotteryModel.name)) {
                setTitle(lotteryModel.name);
            }
            currentIssue = lotteryModel.currentIssue;
            // A lottery of type "l" hides the layout_bet_after section.
            if ("l".equalsIgnoreCase(lotteryModel.type)) {
                findViewById(R.id.layout_bet_after).setVisibility(View.GONE);
            }

            LotteryCountdown.getInstance().fetchLottery(String.valueOf(lotteryModel.lotteryId));
        }

        listView.setAdapter(betListAdapter);
        // Fills the count and money views for the list as it was received.
        updateTotals();

        // 备份最后一组号码
        if (betList != null && betList.size() > 0) {
            // The last bet is kept apart from the list as the template for onSelMachineClick, so
            // machine picks still work after the list is cleared.
            lastBetInfo = betList.get(betList.size() - 1).copy();
        }
    }

    private void returnResult() {
        // The list goes back under the same extra key it arrived under, so the caller gets any
        // edits and clears.
        setResult(3, getIntent().putParcelableArrayListExtra("BetListActivity", betList));
        this.finish();
    }

    private void updateCountdown(long showTime) {
        if (betList == null || betList.isEmpty()) {
            return;
        }

        // Opens only on a tick of exactly 3, and only once, because periodEndDialog is non-null
        // while it is shown. A list first reaching here at 2 or less gets no dialog.
        if (periodEndDialog == null && showTime == 3) {
            periodEndDialogBuilder = new ConfirmDialog2.Builder(this);
            periodEndDialogBuilder.setCallback(new ConfirmDialog2.ConfirmCallback() {
                @Override
                public void onResult(boolean confirm) {
                    if (confirm) {
                        betList.clear();
                        betListAdapter.notifyDataSetChanged();
                        updateTotals();
                    }
                    periodEndDialog.dismiss();
                    periodEndDialog = null;
                }
            });
            periodEndDialog = periodEndDialogBuilder.build();
            periodEndDialog.show();
        }

        // When the countdown reaches 0, an open prompt is closed without clearing the list, and
        // the next prompt needs a new tick of 3.
        if (showTime <= 0 && periodEndDialog != null) {
            periodEndDialog.dismiss();
            periodEndDialog = null;
        }

        if (periodEndDialogBuilder != null) {
            // Sets the builder's message to the cancel string followed by the seconds left, for
            // example "(2)".
            periodEndDialogBuilder.setMessage(getString(R.string.cancel) + String.format(Locale.CHINA, "(%d)", showTime));
        }

    }

    private void updateTotals() {
        // Both totals are reset first, because they are rebuilt by summing every bet.
        totalMoney = 0;
        totalCount = 0;
        for (BetInfoModel betInfoModel : betList) {
            totalCount += betInfoModel.getBetCount();
            totalMoney += betInfoModel.getBetMoney();
        }
        // Shows the money for all periods; for example, bets of 2.0 and 4.0 at period 3 give
        // "18.00元".
        totalMoneyView.setText(String.format(Locale.CHINESE, "%.2f元", totalMoney * period));
        totalCountView.setText(String.valueOf(totalCount) + "注");
    }

    @Override
    protected void onClearListClick() {
        betList.clear();
        betListAdapter.notifyDataSetChanged();
        updateTotals();  // 更新合计数
    }

    @Override
    protected void onBackClick() {
        super.onBackClick();
        returnResult();
    }

    @Override
    protected void onSelMachineClick() {
        if (null == lastBetInfo) {
            return;
        }

        long currentPrize = 0;
        String prize = SpUtils.getString("key_new_prize", "0");
        if (!TextUtils.isEmpty(prize)) {
            // The stored prize is parsed as a whole number, so the shared-preferences value must
            // be digits.
            currentPrize = Long.valueOf(prize);
        }
        BetInfoModel newBetInfo = BetUtils.makeBet(lastBetInfo, playWayModel);   // 获取新奖金、机选
        newBetInfo.setUnitPrize(currentPrize);
        // Bet money is the prize divided by 100 and rounded half-up to 3 decimals; for example,
        // 250 gives 2.500.
        newBetInfo.setBetMoney(BigDecimal.valueOf(currentPrize)
                .divide(BigDecimal.valueOf(100), 3, RoundingMode.HALF_UP)
                .doubleValue());
        String selectBalls = newBetInfo.getData().get(0);

        // Only the first space is removed before the string is split on spaces, so a leading space
        // does not produce an empty first token.
        String[] selectTokens = selectBalls.replaceFirst(" ", "").split(" ");

        // Odds are looked up only when the play way has no positive minimum prize and there is a
        // single token or a combineZodiac method.
        if (playWayModel.subPlayWayModel.minPrize <= 0 &&
                (selectTokens.length == 1 ||
                        playWayModel.lotteryMethodName.contains("combineZodiac"))) {
            List<PlayWayLayoutModel> listPlayWayLayoutModel = playWayModel.layout;
            List<Float> odds = new ArrayList<>();
            // realPrizes and numbers are parallel "|"-separated lists. With numbers "a|b|c" and
            // realPrizes "1.9|2.1|3.0", the tokens b and c map to 2.1 and 3.0, and the bet gets
            // the larger one, 3.0.
            String[] realPrizes = listPlayWayLayoutModel.get(0).getRealPrizes().split("\\|");
            String[] numbers = listPlayWayLayoutModel.get(0).numbers.split("\\|");
            for (int i = 0; i < selectTokens.length; i++) {
                int index = BetUtils.indexOf(selectTokens[i], numbers);
                odds.add(Float.valueOf(realPrizes[index]));
            }
            float maxOdds = BetUtils.maxFloat(odds);
            newBetInfo.setOdds(maxOdds);
        }

        if (betList != null) {
            betList.add(newBetInfo);
        }

        betListAdapter.notifyDataSetChanged();

        if (betList != null && betList.size() > 2) {
            // Scrolls so that the new bet, now at the end, is in view.
            listView.setSelection(betList.size() - 2);
        }

        updateTotals();
    }

    /**
     * Shows nothing when logged out; otherwise a balance of 5.5 shows as "5.50元".
     */
    private void updateBalance() {
        if (AccountProvider.getInstance().isLoggedIn() && balanceView != null) {
            DecimalFormat decimalFormat = new DecimalFormat("##0.00元");//构造方法的字符格式这里如果小数不足2位,会以0补足.
            balanceView.setText(decimalFormat.format(AccountProvider.getInstance().getBalance()));
        }
    }

    @Override
    protected void onBetOkClick() {
        // 校验
        if (betList == null || betList.size() == 0) {
            ToastUtils.showToast(this, R.string.bet_list_null);
            return;
        }
        // totalCount holds the bet count for one period, as last set by updateTotals.
        if (totalCount > 1000) {
            ToastUtils.showToast(this, "一次性投注禁止超过1000注，请减少注数！");
            return;
        }
        if (!isUserLoggedIn()) {
            startActivity(new Intent(this, LoginActivity2.class));
            return;
        }
        // The balance must cover every period, which is the same amount shown in totalMoneyView.
        if (AccountProvider.getInstance().getBalance() < totalMoney * period) {
            ToastUtils.showToast(this, "余额不足以支付！");
            return;
        }

        // The button stays disabled while a submission is pending, and every branch below enables
        // it again.
        findViewById(R.id.tv_bet_ok).setEnabled(false);

        List<Map<String, Object>> postEntities = BetUtils.buildBetParams(betList, currentIssue);

        if (postEntities == null) {
            ToastUtils.showToast(BetListActivity.this, "投注内容发生错误,请重新投注!");
            // When the parameters can't be built, the whole list is dropped and the totals go back
            // to zero.
            betList.clear();
            betListAdapter.notifyDataSetChanged();
            updateTotals();
            findViewById(R.id.tv_bet_ok).setEnabled(true);
        } else {
            showLoadingDialog(getString(R.string.loading_data_cmt), true, false);
            LotteryApi.getInstance().submitBet(this, period, postEntities, new BaseObserver<Object>() {
                @Override
                protected void onSuccess(long systemTime, Object data) {
                    dismissLoadingDialog();
                    // Balance is lowered locally by totalMoney times period instead of being fetched again.
                    AccountProvider.getInstance().setBalance(AccountProvider.getInstance().getBalance() - totalMoney * period);
                    // The balance must be lowered before this clear, because updateTotals sets
                    // totalMoney to 0.
                    if (betList != null && betList.size() != 0) {
                        betList.clear();
                        betListAdapter.notifyDataSetChanged();
                        updateTotals();   // 更新合计数
                    }
                    startActivity(new Intent(BetListActivity.this, BetSuccessActivity.class));
                    findViewById(R.id.tv_bet_ok).setEnabled(true);
                }

                @Override
                protected void onFailure(int code, String msg) {
                    dismissLoadingDialog();
                    ToastUtils.showToast(BetListActivity.this, msg);
                    findViewById(R.id.tv_bet_ok).setEnabled(true);
                }
            });
        }
    }

    @Subscribe
    public void receiveBetOk(EventMarker event) {
        // Called after BetSuccessActivity posts an EventMarker; the result code 4 tells the caller
        // that the bets were placed, not that the list was returned.
        setResult(4);
        this.finish();
    }

    /**
     * 同步当前彩种的期号与倒计时
     *
     * @param event
     */
    @Subscribe
    public void receiveLottery(GenericEvent<LotteryModel> event) {
        LotteryModel lottery = event.data;
        // Events for other lotteries are ignored, and lotteries are matched by name.
        if (lottery.name.equals(lotteryModel.name)) {
            if (lottery.currentIssue != null && !"".equals(lottery.currentIssue)) {
                currentIssue = lottery.currentIssue;

                ((TextView) findViewById(R.id.tv_countdown_issue)).setText(lottery.currentIssue);
                ((TextView) findViewById(R.id.tv_countdown_time)).setText(LotteryUtils.formatDuration(this, lottery.showTime));
            }
            // Only the last 3 seconds reach updateCountdown, which needs the tick of exactly 3 to
            // open its prompt.
            if (lottery.showTime <= 3 && lottery.showTime >= 0) updateCountdown(lottery.showTime);
        }

    }

    @Override
    public void onBackPressed() {
        // super is not called, so back always goes through returnResult and hands the list to the
        // caller.
        returnResult();
    }

    /**
     * 期数相关==========================================================================================
     */

    private void increasePeriod() {
        if (period < 10) {     //最多10期
            period++;
            // Totals are recomputed because the money shown is multiplied by period.
            updateTotals();
        }
        periodView.setText(String.valueOf(period));
    }

    private void decreasePeriod() {
        if (period > 1) {
            period--;
            updateTotals();
        }
        periodView.setText(String.valueOf(period));
    }

    private void updatePeriodColor() {
        if (period > 1) {
            subtractPeriodView.setTextColor(getResources().getColor(R.color.text_dark));
        } else {
            subtractPeriodView.setTextColor(getResources().getColor(R.color.tv_gray));
        }
    }

    private class PeriodClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.add_period:
                    increasePeriod();
                    break;
                case R.id.subtract_period:
                    decreasePeriod();
                    break;
            }
            // Runs after either button so that the minus control turns grey whenever period is
            // back to 1.
            updatePeriodColor();
        }
    }

    private final class BetItemClickListener implements AdapterView.OnItemClickListener, BetDialog.BetDialogCallback {
        /**
         * Holds the bet opened in onItemClick until the dialog calls onConfirm.
         */
        private BetInfoModel selectedBet;

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            selectedBet = betList.get(position);
            boolean isDivFlag = selectedBet.getShowDivFlag() == 1;
            // The dialog is seeded with the bet's current prize range, odds, count and unit prize,
            // and the rebate is fixed at 0 and hidden.
            BetDialog betDialog = new BetDialog.BetDialogBuilder(BetListActivity.this, selectedBet.getMaxPrize(),
                    selectedBet.getMinPrize(), isDivFlag)
                    .setBalance((float) AccountProvider.getInstance().getBalance())
                    .setRebate(0.0)
                    .setOdds(selectedBet.getOdds())
                    .setBetCount(selectedBet.getBetCount())
                    .setUnitPrize(selectedBet.getUnitPrize())
                    .setCallback(this)
                    .setShowRebate(false)
                    .build();
            DialogQueue.getInstance().showDialog(betDialog);
        }

        @Override
        public void onConfirm(float pdOdds, long unitPrize, float discount) {
            selectedBet.setOdds(pdOdds);
            // The new money is count times unit prize divided by 100, to 3 decimals; for example,
            // 5 bets at 200 give 10.000.
            selectedBet.setBetMoney(BigDecimal.valueOf(selectedBet.getBetCount() * unitPrize)
                    .divide(BigDecimal.valueOf(100), 3, RoundingMode.HALF_UP)
                    .doubleValue());
            selectedBet.setUnitPrize(unitPrize);
            selectedBet.setRebate(discount);
            betListAdapter.notifyDataSetChanged();
            updateTotals();
        }

        @Override
        public void onConfirmDetailed(boolean showDivFlag, float pdOdds, long unitPrize, float rebate) {
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 4 carries an edited bet, which replaces the entry at "position"; that index
        // falls back to 0 when it is absent.
        if (resultCode == 4 && data != null) {
            BetInfoModel model = data.getParcelableExtra("BetInfoModelData");
            int position = data.getIntExtra("position", 0);
            betList.set(position, model);
            betListAdapter.notifyDataSetChanged();
            updateTotals();
        }
    }
}
