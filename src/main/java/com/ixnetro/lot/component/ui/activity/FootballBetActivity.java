package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.match.bet.MatchSelectionStore;
import com.ixnetro.match.model.MatchBetItem;
import com.ixnetro.match.model.MatchBetType;
import com.ixnetro.match.model.MatchSelModel;
import com.ixnetro.match.model.OddsItem;
import com.ixnetro.match.model.OddsOption;
import com.ixnetro.match.net.MatchApi;
import com.ixnetro.match.ui.activity.MatchBetDetailActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The matches on sale (extra "key_lottery_id": 100001 football, otherwise basketball), each with
 * its 胜/平/负 odds to pick. "下一步" puts the picked matches in MatchSelectionStore and opens
 * the bet slip.
 */
public class FootballBetActivity extends BaseActivity implements SwipeRefreshLayout.OnRefreshListener {
    private static final int FOOTBALL_ID = 100001;
    private static final String[] BET_KEYS = {"3", "1", "0"};
    private static final String[] OUTCOME_NAMES = {"胜", "平", "负"};
    private static final int[] ODDS_VIEW_IDS = {R.id.tv_odds_win, R.id.tv_odds_draw, R.id.tv_odds_lose};

    private int lotteryId;
    private SwipeRefreshLayout refreshLayout;
    private TextView selectedView;
    private BaseQuickAdapter<MatchBetItem, BaseViewHolder> adapter;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_football_bet;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        lotteryId = getIntent().getIntExtra("key_lottery_id", FOOTBALL_ID);
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleMainText(lotteryId == FOOTBALL_ID ? "竞彩足球" : "竞彩篮球");
        titleBar.setOnLeftTextClickListener(v -> finish());
        titleBar.setRightText("开奖");
        titleBar.setOnRightTextClickListener(v -> startActivity(new Intent(this, FootballLotteryActivity.class)
                .putExtra("key_lottery_id", lotteryId)));
        selectedView = findViewById(R.id.tv_selected_count);
        refreshLayout = findViewById(R.id.swipe_refresh_layout);
        refreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new BaseQuickAdapter<MatchBetItem, BaseViewHolder>(R.layout.item_football_match, null) {
            @Override
            protected void convert(BaseViewHolder helper, MatchBetItem item) {
                helper.setText(R.id.tv_match_teams, item.homeTeam + "  VS  " + item.awayTeam);
                for (int i = 0; i < item.getOdds().size() && i < ODDS_VIEW_IDS.length; i++) {
                    OddsItem odds = item.getOdds().get(i);
                    helper.setText(ODDS_VIEW_IDS[i], String.format(Locale.CHINA, "%s %.2f",
                            odds.mOption.getName(), odds.getOdds()));
                    helper.setTextColor(ODDS_VIEW_IDS[i], odds.isSelect ? Color.WHITE : Color.parseColor("#333333"));
                    helper.setBackgroundRes(ODDS_VIEW_IDS[i], odds.isSelect ? R.drawable.shape_rect_p : R.drawable.shape_rect_n);
                    helper.setOnClickListener(ODDS_VIEW_IDS[i], v -> {
                        odds.isSelect = !odds.isSelect;
                        notifyDataSetChanged();
                        updateSelectedCount();
                    });
                }
            }
        };
        recyclerView.setAdapter(adapter);
        findViewById(R.id.btn_next).setOnClickListener(v -> toBetSlip());
        refreshLayout.setRefreshing(true);
        loadMatches();
    }

    @Override
    public void onRefresh() {
        loadMatches();
    }

    private void loadMatches() {
        ApiClient.getInstance().create(MatchApi.class).getMatches()
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<List<MatchSelModel>>() {
                    @Override
                    protected void onSuccess(long systemTime, List<MatchSelModel> matches) {
                        refreshLayout.setRefreshing(false);
                        List<MatchBetItem> items = new ArrayList<>();
                        if (matches != null) {
                            for (MatchSelModel match : matches) {
                                items.add(toBetItem(match));
                            }
                        }
                        adapter.setNewData(items);
                        updateSelectedCount();
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        refreshLayout.setRefreshing(false);
                        ToastUtils.show(msg);
                    }
                });
    }

    private MatchBetItem toBetItem(MatchSelModel match) {
        List<OddsItem> odds = new ArrayList<>();
        int sportId = lotteryId == FOOTBALL_ID ? 0 : 1;
        for (int i = 0; i < BET_KEYS.length; i++) {
            Double value = match.odds == null ? null : match.odds.get(BET_KEYS[i]);
            if (value != null) {
                odds.add(new OddsItem(new OddsOption(sportId, 0, MatchBetType.FB_SPF.getMaxPassCount(),
                        BET_KEYS[i], OUTCOME_NAMES[i]), value));
            }
        }
        return new MatchBetItem(match.key, match.homeTeam, match.guestTeam, odds);
    }

    private List<MatchBetItem> getPickedMatches() {
        List<MatchBetItem> picked = new ArrayList<>();
        for (MatchBetItem item : adapter.getData()) {
            for (OddsItem odds : item.getOdds()) {
                if (odds.isSelect) {
                    picked.add(item);
                    break;
                }
            }
        }
        return picked;
    }

    private void updateSelectedCount() {
        selectedView.setText(String.format(Locale.CHINA, "已选%d场", getPickedMatches().size()));
    }

    private void toBetSlip() {
        List<MatchBetItem> picked = getPickedMatches();
        if (picked.isEmpty()) {
            ToastUtils.show("请至少选择一场比赛");
            return;
        }
        for (String key : new ArrayList<>(MatchSelectionStore.INSTANCE.getMatches().keySet())) {
            MatchSelectionStore.INSTANCE.removeMatch(key);
        }
        for (MatchBetItem item : picked) {
            // The copy carries the picks as its selected outcomes.
            MatchSelectionStore.INSTANCE.putMatch(item.key, item.copy());
        }
        startActivity(new Intent(this, MatchBetDetailActivity.class)
                .putExtra("key_lottery_id", lotteryId)
                .putExtra("bet_type", lotteryId == FOOTBALL_ID ? MatchBetType.FB_SPF : MatchBetType.BB_SF));
    }
}
