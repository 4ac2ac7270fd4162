/*
 * Shows a bet summary passed in by Intent extras, keeps the displayed balance and shortfall in
 * step with the user's balance, and either routes the user to top up or submits the bet. initData
 * reads the extras, fills the summary views and starts a balance fetch. Both that fetch and
 * onStart feed updateBalance, which recomputes stillNeed. The confirm button reads stillNeed to
 * choose between the recharge route and submitBet, which builds a BetReq from selectedMatches and
 * passModes; on success it opens the order detail screen and posts BetFinishedEvent.
 */
package com.ixnetro.match.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Autowired;
import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.provider.BalanceProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.match.R;
import com.ixnetro.match.event.BetFinishedEvent;
import com.ixnetro.match.model.MatchBetItem;
import com.ixnetro.match.model.OddsItem;
import com.ixnetro.match.model.PassMode;
import com.ixnetro.match.net.MatchApi2;
import com.ixnetro.match.net.protocol.BetReq;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import timber.log.Timber;

import org.greenrobot.eventbus.EventBus;

public class PurchaseActivity extends BaseActivity {

    private FrameLayout stillNeedLayout;
    private TextView stillNeedView;
    private TextView balanceView;
    private Button confirmButton;
    /**
     * Amount to pay, read from the total_money extra and compared against the balance in
     * updateBalance.
     */
    private int totalMoney;
    /**
     * Shortfall set by updateBalance as totalMoney minus balance; a positive value makes the
     * confirm button go to recharge instead of submitting.
     */
    private double stillNeed;

    private List<MatchBetItem> selectedMatches;
    private List<PassMode> passModes;
    /**
     * Multiplier from the bet_multiple extra (default 5), shown in the summary and used to derive
     * the unit fee in submitBet.
     */
    private int betMultiple;
    private String betType;
    @Autowired
    BalanceProvider balanceProvider = new BalanceProvider();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_purchase;
    }

    @SuppressWarnings("unchecked")
    @Override
    protected void initData(Bundle savedInstanceState) {
        // Injection runs first so that @Autowired fields are set before loadBalance uses
        // balanceProvider at the end of this method.
        ARouter.getInstance().inject(this);
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        TextView matchKindView = findViewById(R.id.tv_match_kind);
        TextView betTypeView = findViewById(R.id.tv_bet_type);
        TextView betInfoView = findViewById(R.id.tv_bet_info);
        TextView shouldPayView = findViewById(R.id.tv_should_pay);
        balanceView = findViewById(R.id.tv_balance);
        stillNeedLayout = findViewById(R.id.fl_still_need);
        stillNeedView = findViewById(R.id.tv_still_need);
        confirmButton = findViewById(R.id.btn_confirm);

        Intent intent = getIntent();
        // Missing extras fall back to these defaults: lotteryId 100001, betCount and totalMoney 0,
        // betMultiple 5; betType, passModes and selectedMatches stay null when absent.
        int lotteryId = intent.getIntExtra("key_lottery_id", 100001);
        int betCount = intent.getIntExtra("bet_count", 0);
        totalMoney = intent.getIntExtra("total_money", 0);
        betMultiple = intent.getIntExtra("bet_multiple", 5);
        betType = intent.getStringExtra("bet_type");
        // Both lists arrive as Serializable extras, and these unchecked casts are why the method
        // suppresses warnings.
        passModes = (List<PassMode>) intent.getSerializableExtra("pass_mode");
        selectedMatches = (List<MatchBetItem>) intent.getSerializableExtra("selected_matches");

        StringBuilder betInfoBuilder = new StringBuilder();
        // Joins mode names with commas and no trailing separator, so modes named A and B give
        // "A,B".
        for (Iterator<PassMode> iterator = passModes.iterator(); iterator.hasNext(); ) {
            betInfoBuilder.append(iterator.next().getModeName());
            if (iterator.hasNext()) {
                betInfoBuilder.append(",");
            }
        }

        // Only lotteryId 100001 selects the first label; any other id gets the second.
        matchKindView.setText(lotteryId == 100001 ? "\u7ade\u5f69\u8db3\u7403" : "\u7ade\u5f69\u7bee\u7403");
        betTypeView.setText(betType);
        // Puts count, multiple and the joined mode names on one line, formatting the numbers with
        // Locale.CHINA.
        betInfoView.setText(String.format(Locale.CHINA, "%d\u6ce8%d\u500d %s", betCount, betMultiple, betInfoBuilder.toString()));
        shouldPayView.setText(String.format(Locale.CHINA, "\uffe5%d", totalMoney));
        titleBarView.setOnLeftTextClickListener(v -> onBackPressed());

        confirmButton.setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                // stillNeed comes from the latest updateBalance call: visitor accounts only get a
                // toast, others are routed to /wwc/recharge, and the bet is submitted only when
                // the balance covers totalMoney.
                if (stillNeed > 0) {
                    if (AccountProvider.getInstance().isVisitorAccount()) {

                        ToastUtils.show("\u4f59\u989d\u4e0d\u8db3!");
                    } else {
                        ARouter.getInstance().build("/wwc/recharge").navigation();
                    }
                } else {
                    submitBet();
                }
            }
        });

        //load balance
        loadBalance();
    }

    /**
     * Fetches the user from the server, caches it in AccountProvider and refreshes the balance
     * display and stillNeed from its balance.
     */
    private void loadBalance() {
        balanceProvider.fetchBalance(this, new BaseObserver<UserModel>() {
            @Override
            protected void onSuccess(long version, UserModel data) {
                Timber.i("onSuccess: " + data);
                AccountProvider.getInstance().setUserInfo(data);
                updateBalance(data.balance);
            }

        });

    }

    /**
     * Builds the BetReq from the state read in initData and posts it through MatchApi2; the
     * observer receives the created order's id as a string.
     */
    private void submitBet() {
        BetReq betReq = new BetReq();
        // Unit fee scales with the multiple: betMultiple 5 gives 5 * 2 * 100 = 1000.
        betReq.setUnitFee(betMultiple * 2 * 100);
        betReq.setMethodName(betType);

        List<String> passMode = new ArrayList<>();
        // Only each mode's key is sent; the display names appear only in the summary line.
        for (PassMode i : passModes) {
            passMode.add(i.getKey());
        }

        betReq.setPassMode(passMode);

        List<BetReq.Match> methods = new ArrayList<>();
        for (MatchBetItem matchBetItem : selectedMatches) {
            BetReq.Match m = new BetReq.Match();
            // One BetReq.Match per selected match, carrying its key and its isDan() value as the
            // courage flag.
            m.setCourage(matchBetItem.isDan());
            m.setKey(matchBetItem.key);
            StringBuilder sb = new StringBuilder();

            // Encodes every selected odds entry as betKey_odds and joins the entries with commas,
            // so two picks give "betKey_odds,betKey_odds", each pair coming from getBetKey and
            // getOdds.
            for (Iterator<OddsItem> it = matchBetItem.getSelectedOdds().iterator(); it.hasNext(); ) {
                OddsItem oddsItem = it.next();
                sb.append(oddsItem.mOption.getBetKey()).append("_").append(oddsItem.getOdds());
                if (it.hasNext()) {
                    sb.append(",");
                }
            }
            m.setMethod(sb.toString());
            methods.add(m);
        }

        betReq.setMethods(methods);
        MatchApi2.getInstance().bet(this, betReq, new BaseObserver<String>(this) {


            @Override
            protected void onSuccess(long version, String data) {
                // The returned data is passed on as order_id to MatchOrderDetailActivity, and this
                // screen is finished so going back does not return to the submitted bet.
                Intent intent = new Intent(PurchaseActivity.this, MatchOrderDetailActivity.class);
                intent.putExtra("order_id", data);
                startActivity(intent);
                PurchaseActivity.this.finish();

                // Posted after finishing, so EventBus subscribers elsewhere learn that a bet was
                // placed.
                EventBus.getDefault().post(new BetFinishedEvent());
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                // The server message is shown as is, and the screen stays open so the user can try
                // again.
                ToastUtils.show(msg);
            }
        });
    }

    @Override
    protected void onStart() {
        // Runs each time the activity becomes visible, so the display reflects the cached user
        // without waiting for a network fetch.
        super.onStart();
        UserModel user = AccountProvider.getInstance().getUser();
        // With no cached user the session counts as invalid: a toast is shown, the app navigates
        // to /wwc/login, and then the account cache is cleared.
        if (user == null) {
            ToastUtils.show("\u8d26\u53f7\u5df2\u5931\u6548\uff0c\u8bf7\u91cd\u65b0\u767b\u5f55");
            ARouter.getInstance().build("/wwc/login").navigation();
            AccountProvider.getInstance().clear();
        } else {
            updateBalance(user.balance);
        }
    }

    private void updateBalance(double balance) {
        // BigDecimal.toPlainString avoids exponent form, so a balance of 1.0E7 prints as 10000000.
        balanceView.setText(String.format("\uffe5%s", BigDecimal.valueOf(balance).toPlainString()));

        // Worked example: totalMoney 20 and balance 12.5 give stillNeed 7.5, which shows the
        // shortfall row and puts 7.50 in the button label; balance 30 gives -10, which hides the
        // row and restores the confirm label.
        stillNeed = totalMoney - balance;
        if (stillNeed > 0) {
            stillNeedLayout.setVisibility(View.VISIBLE);
            stillNeedView.setText(String.format(Locale.CHINA, "\uffe5-%.2f", stillNeed));
            confirmButton.setText(String.format(Locale.CHINA, "\u53bb\u5145\u503c\uffe5-%.2f", stillNeed));
        } else {
            stillNeedLayout.setVisibility(View.GONE);
            confirmButton.setText("\u786e\u8ba4\u9884\u7ea6");
        }
    }
}
