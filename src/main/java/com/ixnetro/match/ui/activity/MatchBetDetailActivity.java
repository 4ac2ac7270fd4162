/*
 * Shows the matches the user picked for a sports bet and lets them edit odds choices, dan flags,
 * pass modes and the bet multiple before moving on to PurchaseActivity.
 * MatchSelectionStore.INSTANCE holds the selections that all the calculations read. The local
 * matchItems list only drives the rows on screen. Every edit follows the same path: the item and
 * the store are updated, then refreshPassModes runs if the set of selected matches changed, then
 * recalculateTotals. That order matters because refreshPassModes resets selectedPassModes, and
 * recalculateTotals copies that list. The totals are computed off the main thread, and the next
 * button stays disabled until the result returns.
 */
package com.ixnetro.match.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.android.arouter.launcher.ARouter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixnetro.base.exception.ServiceException;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpanUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.RecyclerViewNoBugLinearLayoutManager;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.match.R;
import com.ixnetro.match.bet.BetCalculator;
import com.ixnetro.match.bet.MatchSelectionStore;
import com.ixnetro.match.constants.PassModeTable;
import com.ixnetro.match.event.BetFinishedEvent;
import com.ixnetro.match.event.OddsChangedEvent;
import com.ixnetro.match.model.MatchBetItem;
import com.ixnetro.match.model.MatchBetType;
import com.ixnetro.match.model.OddsItem;
import com.ixnetro.match.model.PassMode;
import com.ixnetro.match.ui.adapter.MatchBetDetailAdapter;
import com.ixnetro.match.ui.dialog.MultiOddsDialog;
import com.ixnetro.match.ui.dialog.PassModeDialog;
import com.ixnetro.match.ui.dialog.SingleOddsDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;
import timber.log.Timber;

/**
 * 投注确认
 */
public class MatchBetDetailActivity extends BaseActivity implements View.OnClickListener {
    private TextView tvBetType;
    private EditText etMultiple;
    private LinearLayout llTotal;
    private LinearLayout llProgress;
    private TextView tvTotalMoney;
    private TextView tvTotalCount;
    private TextView tvTheoreticalBonus;
    private CheckBox agreementCheckbox;

    private MatchBetDetailAdapter adapter;
    private View footerView;

    /**
     * Rows shown by the adapter, taken from the store at startup and sorted. Later calculations
     * read the store rather than this list.
     */
    private List<MatchBetItem> matchItems;
    private int lotteryId;
    private MatchBetType betType;

    /**
     * Handle to the latest background totals calculation, disposed before a new one starts so an
     * older result can never overwrite a newer one.
     */
    private Disposable pendingCalculation;
    // 已选过关方式的下标
    private int passModeIndex = 0;
    /**
     * The first element is the reference mode whose pass count drives dan resets and
     * updatePassState. refreshPassModes and the pass-mode dialog always leave at least one mode
     * here.
     */
    private List<PassMode> selectedPassModes = new ArrayList<>();
    /**
     * True when BetCalculator reports the selection as all single matches; the minimum match count
     * is then 1 instead of 2.
     */
    private boolean singleMatchMode;
    // 胆码个数
    private int danCount;
    // 所有过关方式的注数
    private int betCount;
    // 总金额
    private int totalMoney;

    /**
     * Filled by computePassModeOptions just before the pass-mode dialog opens. These lists hold
     * only modes whose pass count is greater than danCount.
     */
    public List<PassMode> candidatePassModes = new ArrayList<>();
    public List<PassMode> extraPassModes = new ArrayList<>();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_appointment_sports;
    }

    @SuppressWarnings("CheckResult")
    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        RecyclerView recyclerView = findViewById(R.id.match_list);
        tvBetType = findViewById(R.id.tv_bet_type);
        etMultiple = findViewById(R.id.et_multiple);
        llTotal = findViewById(R.id.ll_total);
        llProgress = findViewById(R.id.ll_progress);
        tvTotalMoney = findViewById(R.id.tv_total_money);
        tvTotalCount = findViewById(R.id.tv_total_count);
        tvTheoreticalBonus = findViewById(R.id.tv_theoretical_bonus);
        footerView = findViewById(R.id.footer_view);
        agreementCheckbox = findViewById(R.id.agreement_checkbox);
        findViewById(R.id.tv_bet_agreement).setOnClickListener(this);

        titleBarView.setOnLeftTextClickListener(v -> onBackPressed());
        findViewById(R.id.match_add).setOnClickListener(this);
        findViewById(R.id.match_clear).setOnClickListener(this);
        findViewById(R.id.tv_bet_type).setOnClickListener(this);
        findViewById(R.id.tv_bonus_optimize).setOnClickListener(this);
        findViewById(R.id.btn_next).setOnClickListener(this);

        // The lottery id decides which odds dialog a row tap opens; 100001 is both the default and
        // the value that selects MultiOddsDialog.
        lotteryId = getIntent().getIntExtra("key_lottery_id", 100001);
        betType = (MatchBetType) getIntent().getSerializableExtra("bet_type");

        recyclerView.setNestedScrollingEnabled(false);
        RecyclerViewNoBugLinearLayoutManager layoutManager = new RecyclerViewNoBugLinearLayoutManager(this);
        recyclerView.setLayoutManager(layoutManager);
        // Snapshot of the store's matches, sorted by MatchBetItem's own ordering so the rows keep
        // a stable order.
        matchItems = new ArrayList<>(MatchSelectionStore.INSTANCE.getMatches().values());
        Collections.sort(matchItems);

        adapter = new MatchBetDetailAdapter(getItemLayout(betType), matchItems, betType);
        adapter.setHasStableIds(true);
        recyclerView.setAdapter(adapter);

        etMultiple.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // Changing the Editable inside afterTextChanged fires this watcher again, so each pass
            // strips one leading '0'. For example, "007" becomes "07" and then "7", with a
            // recalculation on each pass. A lone "0" becomes empty, which recalculateTotals treats
            // as invalid and shows zero totals.
            @Override
            public void afterTextChanged(Editable s) {
                if (s != null && s.length() > 0) {
                    // 删除字符串最前面的0
                    if (s.charAt(0) == '0') {
                        s.delete(0, 1);
                    }
                }
                // 重新计算合计
                recalculateTotals();
            }
        });

        // One click listener handles all row child views: the close icon, the dan toggle, the
        // detail area, and anything else, which is treated as an odds option carrying its OddsItem
        // as its tag.
        adapter.setOnItemChildClickListener((adapter, view, position) -> {
            int viewId = view.getId();
            if (viewId == R.id.iv_close) {
                // 某场的点击了x移除了
                MatchBetItem remove = matchItems.get(position);
                // A removed dan row also lowers danCount, keeping danCount equal to the number of
                // rows flagged as dan.
                if (remove != null && remove.getSelectedOdds() != null) {
                    remove.clearSelections();
                    MatchSelectionStore.INSTANCE.removeMatch(remove.key);
                    if (remove.isDan()) {
                        remove.setDan(false);
                        danCount--;
                    }
                }
                MatchBetDetailActivity.this.adapter.remove(position);
                refreshPassModes();
                recalculateTotals();
            } else if (viewId == R.id.tv_dan) {
                MatchBetItem item = matchItems.get(position);
                // The view's current selected state tells whether this tap turns dan off or on;
                // the adapter then redraws dan availability from danCount and the first pass
                // mode's pass count.
                if (view.isSelected()) {
                    item.setDan(false);
                    danCount--;
                } else {
                    item.setDan(true);
                    danCount++;
                }
                // 对应的胆码被选中
                recalculateTotals();
                MatchBetDetailActivity.this.adapter.updatePassState(danCount, selectedPassModes.get(0).getPassCount());
            } else if (viewId == R.id.ll_bet_detail) {
                if (lotteryId == 100001) {
                    showOddsDialog(adapter, position);
                } else {
                    showSingleOddsDialog(adapter, position);
                }
            } else {
                MatchBetItem item = matchItems.get(position);
                // Records whether the match had no options before this tap, so pass modes are
                // rebuilt only when the match enters or leaves the store.
                boolean selectEmpty = item.getSelectedOdds().isEmpty();
                view.setSelected(!view.isSelected());
                OddsItem odds = (OddsItem) view.getTag();
                odds.isSelect = view.isSelected();
                if (odds.isSelect) {
                    item.getSelectedOdds().add(odds);
                } else {
                    item.getSelectedOdds().remove(odds);
                }

                // When the last option is deselected, the match leaves the store and loses its dan
                // flag. For example, deselecting the only chosen option of one match lowers the
                // store's match count by one and triggers refreshPassModes below.
                if (item.getSelectedOdds().isEmpty()) {
                    item.clearSelections();
                    MatchSelectionStore.INSTANCE.removeMatch(item.key);
                    // FB_HT 下选项清空后移除该场
                    if (betType == MatchBetType.FB_HT) {
                        MatchBetDetailActivity.this.adapter.remove(position);
                    }
                    // 胆码变了，会影响一些过关方式的可用性
                    if (item.isDan()) {
                        item.setDan(false);
                        danCount--;
                    }
                }
                // 某场某玩法的选项有变化
                if (!item.getSelectedOdds().isEmpty()) {
                    MatchSelectionStore.INSTANCE.putMatch(item.key, item);
                }
                if (selectEmpty || item.getSelectedOdds().isEmpty()) {
                    // 选项由空变非空或由非空变空时刷新过关方式
                    refreshPassModes();
                }
                // 重新计算 总共几注、合计、理论奖金区间
                recalculateTotals();
            }
        });
        addEmptyFooter();
        refreshPassModes();
        recalculateTotals();
    }

    /**
     * Maps the bet type to a row layout; FB_HT, BB_HT, BB_FC and any unlisted type share
     * item_ht_bet_detail.
     */
    private int getItemLayout(MatchBetType betType) {
        int layout;
        switch (betType) {
            case FB_ZJQ:
                layout = R.layout.item_fb_zjq_detail;
                break;
            case FB_BF:
            case FB_BQC:
                layout = R.layout.item_fb_bf_detail;
                break;
            case FB_SPF:
            case FB_RQ_SPF:
                layout = R.layout.item_fb_spf_detail;
                break;
            case FB_HT:
                layout = R.layout.item_ht_bet_detail;
                break;
            case BB_HT:
                layout = R.layout.item_ht_bet_detail;
                break;
            case BB_SF:
            case BB_RF_SF:
            case BB_DXF:
                layout = R.layout.item_bb_sf_detail;
                break;
            case BB_FC:
                layout = R.layout.item_ht_bet_detail;
                break;
            default:
                layout = R.layout.item_ht_bet_detail;
        }
        return layout;
    }

    /**
     * Inflated with no parent and used as the adapter's empty view, so it shows once every row is
     * removed.
     */
    private void addEmptyFooter() {
        View footer = LayoutInflater.from(this).inflate(R.layout.touzhu_empty_footer, null);
        adapter.setEmptyView(footer);
    }

    @SuppressWarnings({"rawtypes"})
    private void showOddsDialog(BaseQuickAdapter adapter, int position) {
        final MatchBetItem item = matchItems.get(position);
        MultiOddsDialog.newInstance(betType, item).setOnConfirmListener(item1 -> {
            item.copySelections(item1);
            if (item.getSelectedOdds().isEmpty()) {
                adapter.remove(position);
                MatchSelectionStore.INSTANCE.removeMatch(item.key);
                if (item.isDan()) {
                    item.setDan(false);
                    danCount--;
                }
                refreshPassModes();
            } else {
                adapter.notifyItemChanged(position);
            }
            recalculateTotals();
            if (!item.getSelectedOdds().isEmpty()) {
                MatchSelectionStore.INSTANCE.putMatch(item.key, item);
            }
        }).show(getSupportFragmentManager());
    }

    @SuppressWarnings({"rawtypes"})
    private void showSingleOddsDialog(BaseQuickAdapter adapter, int position) {
        final MatchBetItem item = matchItems.get(position);
        SingleOddsDialog.newInstance(betType, item).setOnConfirmListener(item1 -> {
            item.copySelections(item1);
            if (item.getSelectedOdds().isEmpty()) {
                adapter.remove(position);
                MatchSelectionStore.INSTANCE.removeMatch(item.key);
                if (item.isDan()) {
                    item.setDan(false);
                    danCount--;
                }
                refreshPassModes();
            } else {
                adapter.notifyItemChanged(position);
            }
            recalculateTotals();
            if (!item.getSelectedOdds().isEmpty()) {
                MatchSelectionStore.INSTANCE.putMatch(item.key, item);
            }
        }).show(getSupportFragmentManager());
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_bet_agreement) {
            // 《用户服务协议》
            ARouter.getInstance().build("/wwc/agreement").navigation();
        } else if (id == R.id.match_add) {
            // Adding more matches goes back to the previous screen; the store keeps the current
            // selections for it.
            onBackPressed();
        } else if (id == R.id.match_clear) {
            // 清空
            if (matchItems != null && !matchItems.isEmpty()) {
                new AlertDialog.Builder(this)
                        .setMessage("是否要清空投注列表")
                        .setPositiveButton("清空", (dialog, which) -> {
                            dialog.dismiss();
                            // 清空
                            for (MatchBetItem item : matchItems) {
                                if (item != null && item.getSelectedOdds() != null) {
                                    item.clearSelections();
                                }
                                if (item != null) {
                                    MatchSelectionStore.INSTANCE.removeMatch(item.key);
                                }
                            }
                            matchItems.clear();
                            adapter.notifyDataSetChanged();
                            refreshPassModes();
                            recalculateTotals();
                        }).setNegativeButton("取消", (dialog, which) -> {
                    dialog.dismiss();
                }).create().show();
            } else {
                ToastUtils.show("请选择比赛");
            }
        } else if (id == R.id.tv_bet_type) { // 选择过关方式
            showPassModeDialog();
        } else if (id == R.id.btn_next) { // 下一步
            submitBet();
        }
    }

    // 打开选择过关方式对话框
    private void showPassModeDialog() {
        // The candidate and extra lists must be rebuilt from the current matches and danCount
        // before they are handed to the dialog.
        computePassModeOptions();
        PassModeDialog dialog = PassModeDialog.newInstance(passModeIndex)
                .setOnSelectListener(new PassModeDialog.OnPassModeSelectListener() {
                    @Override
                    public void onPassModeSelected(int selectedIndex, List<PassMode> selectedPassModes) {
                        MatchBetDetailActivity.this.passModeIndex = selectedIndex;
                        // The dialog's list replaces the field outright, and the label shows the
                        // sorted mode names joined by commas.
                        MatchBetDetailActivity.this.selectedPassModes = selectedPassModes;
                        // 按过关方式排序
                        Collections.sort(selectedPassModes);

                        StringBuilder stringBuilder = new StringBuilder();
                        for (final Iterator<PassMode> iterator = selectedPassModes.iterator(); iterator.hasNext(); ) {
                            final PassMode passMode = iterator.next();
                            stringBuilder.append(passMode.getModeName());
                            if (iterator.hasNext()) {
                                stringBuilder.append(",");
                            }
                        }
                        tvBetType.setText(stringBuilder.toString());
                        // The dan reset uses the new first mode. For example, with 3 matches and a
                        // first mode passing 3, 3 <= 3 clears every dan flag; with 5 matches and 2
                        // dans against a mode passing 3, the dans stay.
                        if (matchItems.size() <= selectedPassModes.get(0).getPassCount()
                                || danCount >= selectedPassModes.get(0).getPassCount()) {
                            // 比赛数不超过串法场数或胆码过多时，清空胆码
                            for (MatchBetItem item : matchItems) {
                                if (item.isDan()) {
                                    item.setDan(false);
                                }
                            }
                            danCount = 0;
                        }

                        // 重新计算 总共几注、合计、理论奖金区间
                        recalculateTotals();
                        MatchBetDetailActivity.this.adapter.updatePassState(danCount, selectedPassModes.get(0).getPassCount());
                    }
                });

        dialog.setOutsideCancelable(true);
        dialog.setData(passModeIndex, selectedPassModes, candidatePassModes, extraPassModes);
        dialog.show(getSupportFragmentManager());
    }

    // 下一步
    private void submitBet() {
        // 选中的比赛，每项为一场信息及其中选中的赔率
        List<MatchBetItem> body = new ArrayList<>(MatchSelectionStore.INSTANCE.getMatches().values());
        String multiple = etMultiple.getText().toString().trim();
        if (!agreementCheckbox.isChecked()) {
            ToastUtils.show("请阅读并同意《用户服务协议》");
        } else if (body.size() == 0) {
            ToastUtils.show("请先选择比赛");
        } else if (!singleMatchMode && body.size() < 2) {
            ToastUtils.show("至少选择2场比赛");
        } else if (TextUtils.isEmpty(multiple) || Integer.parseInt(multiple) < 1) { // 没填或小于1时重置为1
            ToastUtils.show("最小倍数为1");
            etMultiple.setText(String.valueOf(1));
            etMultiple.setSelection(String.valueOf(1).length());
        } else if (betCount > 1000) { // 现在算出来的注数，不允许大于1000注
            ToastUtils.show("投注总数禁止超过1000注，请减少注数！");
        } else {
            // The purchase screen opens only through runIfLoggedIn, with the store snapshot,
            // multiple, totals, type name and selected pass modes as extras.
            AccountProvider.getInstance().runIfLoggedIn(() -> {
                // 进入注单确认页面
                Intent intent = new Intent(MatchBetDetailActivity.this, PurchaseActivity.class);
                intent.putExtra("key_lottery_id", lotteryId);
                intent.putExtra("bet_multiple", Integer.parseInt(multiple));
                intent.putExtra("bet_count", betCount);
                intent.putExtra("total_money", totalMoney);
                intent.putExtra("bet_type", betType.getTypeName());
                intent.putExtra("pass_mode", (Serializable) selectedPassModes);
                // 选中的比赛
                intent.putExtra("selected_matches", (Serializable) body);
                startActivity(intent);
            });
        }
    }

    // 按当前选中的比赛重置过关方式，并更新 tvBetType 的文字
    private void refreshPassModes() {
        // 选中的比赛，每项为一场信息及其中选中的赔率
        List<MatchBetItem> matchItems = new ArrayList<>(MatchSelectionStore.INSTANCE.getMatches().values());

        // 是否都为单关
        singleMatchMode = BetCalculator.INSTANCE.isSingleMatch(matchItems);

        // selectedPassModes is cleared in place; recalculateTotals works on a copy, so a
        // calculation already running is not affected.
        selectedPassModes.clear();
        passModeIndex = 0;

        int matchCount = matchItems.size();
        int minPassCount = singleMatchMode ? 1 : 2;
        selectedPassModes.add(singleMatchMode ? PassMode.MODE_1C1 : PassMode.MODE_2C1);

        // 选择的比赛小于 串法中的最小 比赛场次数（单关1，过关2），则不可以进行过关和串关
        // 点击tvBetType不要切换选中（不要弹窗）
        if (matchCount < minPassCount) {
            tvBetType.setText("过关方式");
            tvBetType.setEnabled(false);
        } else {
            tvBetType.setText(selectedPassModes.get(0).getModeName());
            tvBetType.setEnabled(true);
        }

        // Same dan reset rule as after a dialog choice, checked against the default mode; with an
        // empty store this always resets danCount to 0.
        if (matchItems.size() <= selectedPassModes.get(0).getPassCount()
                || danCount >= selectedPassModes.get(0).getPassCount()) {
            // 比赛数不超过串法场数或胆码过多时，清空胆码
            for (MatchBetItem item : matchItems) {
                if (item.isDan()) {
                    item.setDan(false);
                }
            }
            danCount = 0;
        }
        // 更新adapter中各场的胆码状态
        adapter.updatePassState(danCount, selectedPassModes.get(0).getPassCount());
        if (matchItems.isEmpty()) {
            // 隐藏底部工具条
            footerView.setVisibility(View.GONE);
        } else {
            // 显示底部工具条
            if (footerView.getVisibility() == View.GONE) {
                footerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Builds the dialog's option lists. It picks a row of PassModeTable according to the match
     * count, capped by the most matches the bet type allows to be combined, then keeps only modes
     * whose pass count exceeds danCount.
     */
    private void computePassModeOptions() {
        List<MatchBetItem> matchItems = new ArrayList<>(MatchSelectionStore.INSTANCE.getMatches().values());
        candidatePassModes.clear();
        extraPassModes.clear();
        final int matchCount = matchItems.size();
        int minMaxPassCount;
        // Mixed-type bets take their limit from BetCalculator over the selected matches; other
        // types use the fixed limit of the bet type.
        if (betType == MatchBetType.BB_HT || betType == MatchBetType.FB_HT) {
            minMaxPassCount = BetCalculator.INSTANCE.minMaxPassCount(matchItems);
        } else {
            // 哪个玩法可以串多少场次
            minMaxPassCount = betType.getMaxPassCount();
        }
        singleMatchMode = BetCalculator.INSTANCE.isSingleMatch(matchItems);
        // This local array shadows the field of the same name; the field is filled through
        // this.candidatePassModes below.
        PassMode[] candidatePassModes; // 所有可用的过关方式
        if (singleMatchMode) { // 是否全为单关
            int index;
            // Row index is min(matchCount - 1, min(limit - 1, 7)). For example, 5 matches with a
            // limit of 8 give min(4, 7) = 4, so singleModes[4].
            if (matchCount - 1 > Math.min(minMaxPassCount - 1, 7)) {
                index = Math.min(minMaxPassCount - 1, 7);
            } else {
                index = matchCount - 1;
            }
            candidatePassModes = PassModeTable.singleModes[index];
        } else {
            int index;
            // Row index is min(matchCount - 2, min(limit - 2, 6)). For example, 10 matches with a
            // limit of 8 give min(8, 6) = 6, so multiModes[6].
            if (matchCount - 2 > Math.min(minMaxPassCount - 2, 6)) {
                index = Math.min(minMaxPassCount - 2, 6);
            } else {
                index = matchCount - 2;
            }
            candidatePassModes = PassModeTable.multiModes[index];
        }
        for (PassMode passMode : candidatePassModes) {
            // A mode must combine more matches than there are dans. With 2 dans, a mode passing 2
            // is dropped and one passing 3 is kept.
            if (passMode.getPassCount() > danCount) {
                this.candidatePassModes.add(passMode);
            }
        }
        // 三场及以上时的其余过关方式
        int index;
        // Row index is min(matchCount - 3, min(limit - 3, 5)). With 2 matches this is -1, so no
        // extra modes are offered.
        if (matchCount - 3 > Math.min(minMaxPassCount - 3, 5)) {
            index = Math.min(minMaxPassCount - 3, 5);
        } else {
            index = matchCount - 3;
        }
        PassMode[] danModes;
        if (index < 0) {
            danModes = new PassMode[0];
        } else {
            danModes = PassModeTable.danModes[index];
        }
        for (PassMode passMode : danModes) {
            if (passMode.getPassCount() > danCount) {
                extraPassModes.add(passMode);
            }
        }
    }

    // 注数变化时需要重新计算
    private void recalculateTotals() {
        // Snapshots the store and the multiple text on the main thread so the background work and
        // the final display use the same inputs.
        List<MatchBetItem> matchItems = new ArrayList<>(MatchSelectionStore.INSTANCE.getMatches().values());
        String multiple = etMultiple.getText().toString().trim();

        // With a valid multiple, the next button is disabled and a progress row replaces the
        // totals until the calculation finishes or fails.
        if (!TextUtils.isEmpty(multiple) && Integer.parseInt(multiple) >= 1) {
            findViewById(R.id.btn_next).setEnabled(false);
            llProgress.setVisibility(View.VISIBLE);
            llTotal.setVisibility(View.GONE);
            if (pendingCalculation != null && !pendingCalculation.isDisposed()) {
                pendingCalculation.dispose();
            }

            // The worker iterates its own copy, so refreshPassModes or a dialog choice changing
            // selectedPassModes on the main thread cannot alter the list mid-loop.
            List<PassMode> passModes = new ArrayList<>(selectedPassModes);
            pendingCalculation = Observable.create(new ObservableOnSubscribe<double[]>() {
                @Override
                public void subscribe(ObservableEmitter<double[]> emitter) {
                    try {
                        // 注数、理论奖金最大值、理论奖金最小值
                        double[] doubles = new double[3];
                        for (PassMode passMode : passModes) {
                            // 选中的所有过关方式 总注数的计算叠加
                            doubles[0] += BetCalculator.INSTANCE.countBets(matchItems, passMode);

                            // 根据不同场次的赔率、过关方式进行奖金（理论）最大值、理论奖金最小值 计算
                            double[] prizeRange = BetCalculator.INSTANCE.prizeRange(matchItems, passMode);
                            doubles[1] += prizeRange[0];
                            if (doubles[2] == 0.0) {
                                doubles[2] = prizeRange[1];
                            } else {
                                doubles[2] = Math.min(doubles[2], prizeRange[1]);
                            }
                        }
                        emitter.onNext(doubles);
                    } catch (Exception e) {
                        emitter.onError(e);
                    }
                }
            }).subscribeOn(Schedulers.computation()).unsubscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .compose(bindLifecycle())
                    .subscribe(new Consumer<double[]>() {
                        @Override
                        public void accept(double[] data) {
                            // The count is stored before the 1000-bet warning so submitBet later
                            // blocks on the same value.
                            betCount = (int) data[0];
                            if (betCount > 1000) {
                                ToastUtils.show("投注总数禁止超过1000注，请减少注数！");
                            }
                            findViewById(R.id.btn_next).setEnabled(true);
                            llProgress.setVisibility(View.GONE);
                            llTotal.setVisibility(View.VISIBLE);
                            updateTotalsText(multiple, data);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) {
                            throwable.printStackTrace();
                            Timber.i("计算出错: " + throwable.getMessage());
                            findViewById(R.id.btn_next).setEnabled(true);
                            llProgress.setVisibility(View.GONE);
                            llTotal.setVisibility(View.VISIBLE);
                            // Every error restores the button and totals row, but only
                            // ServiceException messages are shown to the user; other errors are
                            // just logged.
                            if (throwable instanceof ServiceException) {
                                ToastUtils.show(throwable.getMessage());
                            }
                        }
                    });
        } else { // 如果倍数小于1，则默认为1
            // For an empty or sub-1 multiple, the totals are drawn with multiple 1 and an all-zero
            // array, so money, count and prize range all show zero.
            updateTotalsText(String.valueOf(1), new double[4]);
        }
    }

    /**
     * Money is bets × multiple × 2 yuan per bet. For example, 6 bets at multiple 3 give 36.
     * totalMoney is kept for the purchase screen.
     */
    private void updateTotalsText(String multiple, double[] data) {
        // 每注2块钱 然后*倍数
        totalMoney = ((int) data[0]) * Integer.parseInt(multiple) * 2;
        SpannableStringBuilder sb1 = new SpanUtils()
                .append(" 合计")
                .append(String.valueOf(totalMoney))
                .setForegroundColor(ContextCompat.getColor(this, R.color.match_orange))
                .append("元")
                .create();
        tvTotalMoney.setText(sb1);

        SpannableStringBuilder sb2 = new SpanUtils()
                .append("共")
                .append(String.valueOf((int) data[0]))
                .setForegroundColor(ContextCompat.getColor(this, R.color.match_orange))
                .append("注")
                .create();
        tvTotalCount.setText(sb2);

        // The range prints the smallest minimum first. For example, data[2] = 1.85 and data[1] =
        // 12.5 at multiple 2 show "7.40-50.00元".
        double max = data[1] * Integer.parseInt(multiple) * 2;
        double min = data[2] * Integer.parseInt(multiple) * 2;
        tvTheoreticalBonus.setText(String.format("%.2f-%.2f元", min, max));
    }

    @Override
    protected void onDestroy() {
        // Disposes a calculation still running so its result is not delivered to a destroyed
        // activity.
        if (pendingCalculation != null && !pendingCalculation.isDisposed()) {
            pendingCalculation.dispose();
        }
        super.onDestroy();
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    @Subscribe
    public void onEvent(OddsChangedEvent event) {
        MatchBetItem item = event.getItem();
        MatchSelectionStore.INSTANCE.putMatch(item.key, item);
        if (item.getSelectedOdds().isEmpty()) { // 对应的赔率项全被取消，相当于没有这一项的选择了
            refreshPassModes();
        }
        recalculateTotals();
    }

    @Subscribe
    public void onEvent(BetFinishedEvent event) {
        if (!isFinishing()) {
            finish();
        }
    }
}
