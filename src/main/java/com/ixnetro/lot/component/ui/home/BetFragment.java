/*
 * Runs the betting screen for one lottery. setPlayWay puts the current play way's number panels
 * into a BetGridAdapter whose summary callback keeps betCount, the shown money and maxPrize
 * current. Shaking the device or tapping the shake button fills the panels at random through
 * shakeSelect, which picks one of the random pickers by the play way's minSel, method name and
 * PlayWayClassifier result. The next button opens a BetDialog; its callback either adds a
 * BetInfoModel to betList and opens BetListActivity, or submits a quick bet through LotteryApi and
 * may share it to chat. Draw data arrives as EventBus GenericEvent<LotteryModel> events that
 * refresh issue, countdown and drawn numbers.
 */
package com.ixnetro.lot.component.ui.home;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Vibrator;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.chatinput.utils.KeyboardUtil;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseFragment;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.utils.TimeUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.BetGridAdapter;
import com.ixnetro.lot.adapter.BetRowAdapter;
import com.ixnetro.lot.component.ui.InfoDialog;
import com.ixnetro.lot.component.ui.activity.BetActivity;
import com.ixnetro.lot.component.ui.activity.BetListActivity;
import com.ixnetro.lot.component.ui.activity.BuyHallActivity;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.component.ui.activity.LongDragonActivity;
import com.ixnetro.lot.component.ui.activity.OrderRecordsActivity;
import com.ixnetro.lot.component.ui.activity.RechargeIndexActivity2;
import com.ixnetro.lot.component.ui.activity.SingleLotLuckyActivity;
import com.ixnetro.lot.component.ui.dialog.BetDialog;
import com.ixnetro.lot.component.ui.dialog.LatestLotteryDialog;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;
import com.ixnetro.lot.event.EmptyEvent;
import com.ixnetro.lot.event.GenericEvent;
import com.ixnetro.lot.event.TimeEvent;
import com.ixnetro.lot.model.BetInfoModel;
import com.ixnetro.lot.model.LotteryLuckyNumModel;
import com.ixnetro.lot.model.LotteryModel;
import com.ixnetro.lot.model.PlayWayLayoutModel;
import com.ixnetro.lot.model.PlayWayModel;
import com.ixnetro.lot.model.PlayWayTypeModel;
import com.ixnetro.lot.model.RecordDetailModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.BetSelectionHelper;
import com.ixnetro.lot.util.BetUtils;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.DialogQueue;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.LotteryCountdown;
import com.ixnetro.lot.util.LotteryNumberRenderer;
import com.ixnetro.lot.util.LotteryUtils;
import com.ixnetro.lot.util.PlayWayClassifier;
import com.ixnetro.lot.util.PlayWayCounter;
import com.ixnetro.lot.util.RandomUtils;
import com.ixnetro.lot.view.menu.CircleMenuItem;
import com.ixnetro.lot.view.menu.FloatingMenuLayout;
import com.google.gson.reflect.TypeToken;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

/**
 * 投注界面
 */
public class BetFragment extends BaseFragment {

    /**
     * Filled by newInstance, read again from the arguments in initViews, replaceable through
     * setLotteryModel, and overwritten by every draw event that receiveLottery accepts while the
     * fragment is visible.
     */
    private LotteryModel lotteryModel;
    private TextView lastIssueView, countdownView, buyIssueView, acctBalanceView;
    private ImageView openImage;
    private LinearLayout openResultLayout;
    private ListView layoutList;
    private LinearLayout oddsHelpLayout, limitLayout;
    private TextView oddsSketchView, limitView, betNumView, betMoneyView;
    // 存放当前玩法集
    private ArrayList<PlayWayTypeModel> playWayTypes;
    // 存放当前玩法
    private PlayWayModel playWayModel;
    // 存放已添加的投注
    private ArrayList<BetInfoModel> betList = new ArrayList<>();
    // 投注项列表适配器
    private BetGridAdapter betAdapter;
    // 悬浮菜单
    private FloatingMenuLayout floatingMenu;
    private RelativeLayout buyListLayout;
    private TextView remindDotView;
    /**
     * Both are kept in fields so receiveLottery can refresh the dialog that is showing once the
     * pending draw numbers arrive.
     */
    private LatestLotteryDialog.LatestLotteryDialogBuilder latestLotDialogBuilder;
    private LatestLotteryDialog latestLotDialog;
    /**
     * Held in a field so its own confirm handler can release, dismiss and clear it.
     */
    private SnippetDialog shareResultDialog;
    /**
     * Start as the sub play way's realPrice and minPrize in setPlayWay. CountChangeListener
     * overwrites maxPrize when the adapter reports a valid selection, and shakeSelect recomputes
     * it when odds are hidden. Both bounds go to BetDialog and into each BetInfoModel.
     */
    private float maxPrize, minPrize;
    private SensorManager sensorManager;
    /**
     * Time of the last accepted shake, compared against TimeUtils.nowMillis() to drop shakes that
     * come too close together.
     */
    private long lastShakeTime = 0;
    private Vibrator vibrator;
    private ShakeListener shakeListener;
    /**
     * Kept so showShakeDisabledTip can skip building a second tip while one is showing.
     */
    private SnippetDialog confirmDialog;
    // 当前注数
    private int betCount = 0;
    // 开奖号码尚未公布,公布后需刷新最新开奖弹窗
    private boolean pendingResult = false;
    /**
     * Set by onVisible and cleared by onInvisible. The accelerometer listener stays registered
     * from onResume to onPause, so this flag is what stops shakes from picking numbers while the
     * fragment is hidden.
     */
    private boolean shakeEnabled = false;

    public BetFragment() {
        // Required empty public constructor
    }

    /**
     * The model goes into the arguments Bundle and into the field. Android restores arguments when
     * it recreates a fragment, and initViews reads the model back from them, so the Bundle copy is
     * the one that survives recreation.
     */
    public static BetFragment newInstance(LotteryModel lotteryModel) {
        BetFragment fragment = new BetFragment();
        Bundle args = new Bundle();
        args.putParcelable("LotteryModelData", lotteryModel);
        fragment.setArguments(args);
        fragment.lotteryModel = lotteryModel;
        return fragment;
    }

    /**
     * Only stored; the list is passed on as the "PlayWayTypeModelList" extra whenever
     * BetListActivity is opened.
     */
    public void setPlayWayTypes(ArrayList<PlayWayTypeModel> types) {
        playWayTypes = types;
    }

    /**
     * Sets up the odds line, the help line and the grid adapter for the new play way, takes the
     * prize bounds from it, and sets the shown count back to zero, because a selection made for
     * the old play way does not apply to the new one.
     */
    public void setPlayWay(PlayWayModel playWay) {
        playWayModel = playWay;
        // Before the view exists only the field is stored; initViews shows the play way later.
        if (!viewCreated) {
            return;
        }
        // INVISIBLE hides the odds views but keeps their space, so the rows below do not shift
        // when the play way changes.
        if (!playWayModel.subPlayWayModel.isShowOdds()) { // 不显示赔率时隐藏赔率区域
            limitView.setVisibility(View.INVISIBLE);
            limitLayout.setVisibility(View.INVISIBLE);
        } else {
            limitLayout.setVisibility(View.VISIBLE);
            limitView.setVisibility(View.VISIBLE);
            // realPrice is cut to three decimals with ROUND_DOWN, so 1.98765 is shown as "1.987"
            // and never rounded up.
            limitView.setText(BigDecimal.valueOf(playWayModel.subPlayWayModel.getRealPrice())
                    .setScale(3, BigDecimal.ROUND_DOWN).toPlainString());

            // For combinationSum methods in a FrequentLottery class the text shows the full price
            // and half of it, e.g. realPrice 9.5 gives "9.500/4.750". The same condition later
            // sets quickAdd2Div for BetDialog and the bet's show-div flag.
            if (!TextUtils.isEmpty(playWayModel.lotteryMethodName) && playWayModel.lotteryMethodName.contains("combinationSum")) {
                if (!TextUtils.isEmpty(playWayModel.lotteryClassName) && playWayModel.lotteryClassName.contains("FrequentLottery")) {
                    String oddsText = BigDecimal.valueOf(playWayModel.subPlayWayModel.getRealPrice()).setScale(3, BigDecimal.ROUND_DOWN).toPlainString()
                            + "/" + BigDecimal.valueOf(playWayModel.subPlayWayModel.getRealPrice() / 2.0).setScale(3, BigDecimal.ROUND_DOWN).toPlainString();
                    limitView.setText(oddsText);
                }
            }
        }
        // When maxPrize is zero or negative the help area appears with the sub play way's name; a
        // positive maxPrize hides it.
        if (!(playWayModel.subPlayWayModel.maxPrize > 0)) {
            oddsHelpLayout.setVisibility(View.VISIBLE);
            oddsSketchView.setVisibility(View.VISIBLE);
            oddsSketchView.setText(playWayModel.subPlayWayModel.name);
        } else {
            oddsHelpLayout.setVisibility(View.GONE);
        }
        // The adapter is built only once and gets its summary listener at that point; later play
        // way changes reuse it through setPlayWay and a data refresh.
        if (betAdapter == null) {
            betAdapter = new BetGridAdapter(getContext(), playWayModel);
            layoutList.setAdapter(betAdapter);
            betAdapter.setSummaryListener(new CountChangeListener());
        } else {
            betAdapter.setPlayWay(playWayModel);
            betAdapter.notifyDataSetChanged();
        }
        // These are the starting prize bounds. A valid adapter summary or a shake pick with odds
        // hidden can later replace maxPrize.
        maxPrize = (float) playWayModel.subPlayWayModel.getRealPrice();
        minPrize = (float) playWayModel.subPlayWayModel.minPrize;
        betCount = 0;
        betNumView.setText(String.valueOf(betCount));
        // The shown money is count × 2.0 with two decimals; at zero bets it reads "0.00".
        betMoneyView.setText(String.format(Locale.CHINA, "%.2f", betCount * 2.0));
    }

    @Override
    protected void onInvisible() {
        super.onInvisible();
        shakeEnabled = false;
    }

    @Override
    protected void onVisible() {
        super.onVisible();
        shakeEnabled = true;
        // Refreshes the balance each time the fragment becomes visible, as well as in onResume.
        refreshBalance();
    }

    /**
     * Vibrates only when the "key_allow_shake" preference is on (default true) and the device has
     * a vibrator. With Android's pattern form, {100, 300} waits 100 ms and then vibrates for 300
     * ms, and -1 plays it once without repeating.
     */
    private void vibrateShake() {
        if (SpUtils.getBoolean("key_allow_shake", true)) {
            if (vibrator != null && vibrator.hasVibrator()) {
                long[] pattern = {100, 300};
                vibrator.vibrate(pattern, -1);
            }
        }
    }

    /**
     * Used when the sub play way needs exactly one number: it clears everything, takes one panel
     * index from 0 to layout.size() - 1 and marks one number in that panel. With three panels
     * whose numbers are ten "|"-separated values, one panel ends up with ten entries, one of them
     * true. The count is then set to 1 and the money to "2.00".
     */
    private void randomPickOne() {
        betAdapter.clearSelection();
        List<PlayWayLayoutModel> layout = playWayModel.layout;
        // If no bet rows exist, only the clear above takes effect and the count stays as it was.
        int SelectionPanelIndex = (int) RandomUtils.randomDistinct(0, layout.size() - 1, 1).get(0);
        List<BetRowAdapter> betRows = betAdapter.getBetRows();
        if (!betRows.isEmpty()) {
            BetRowAdapter adapter = betRows.get(SelectionPanelIndex);
            String numbers = layout.get(SelectionPanelIndex).numbers;
            String[] selectNums = numbers.split("\\|");
            // Every position is first set to false, so the selection map has one entry per number
            // before the single true one is written.
            for (int i = 0; i < selectNums.length; i++) adapter.getSelection().put(i, false);
            List<Integer> randomNumbers = RandomUtils.randomDistinct(0, selectNums.length - 1, 1);
            adapter.getSelection().put(randomNumbers.get(0), true);
            adapter.notifyDataSetChanged();
            betCount = 1;
            betNumView.setText(String.valueOf(betCount));
            betMoneyView.setText(String.format(Locale.CHINA, "%.2f", betCount * 2.0));
        }
    }

    /**
     * Dragon-tiger picking uses only the first layout entry. Its numbers split on "," into rows
     * and each row splits on "|" into options, and each row gets a TreeMap with all options false.
     * minSel distinct rows are then chosen, and each gets option 0 or 1 set true; the range 0..1
     * means a third option is never picked. Example: five rows of three options and minSel 1 give
     * five maps, one holding a single true at key 0 or 1.
     */
    private void randomPickPerRow() {
        List<PlayWayLayoutModel> layout = playWayModel.layout;
        List<Map<Integer, Boolean>> result = new ArrayList<>();
        PlayWayLayoutModel model = layout.get(0);
        String numbers = model.numbers;
        String[] select = numbers.split(",");
        for (int i = 0; i < select.length; i++) {
            Map<Integer, Boolean> mapNum = new TreeMap<>();
            String[] nums = select[i].split("\\|");
            for (int j = 0; j < nums.length; j++) mapNum.put(j, false);
            result.add(mapNum);
        }
        List<Integer> selectNums = RandomUtils.randomDistinct(0, select.length - 1, model.minSel);
        for (int k = 0; k < selectNums.size(); k++) {
            List<Integer> randomNums = RandomUtils.randomDistinct(0, 1, 1);
            for (int l = 0; l < randomNums.size(); l++) {
                result.get(selectNums.get(k)).put(randomNums.get(l), true);
            }
        }
        // The per-row maps go to the adapter as one batch. The count is set to a flat 1 and not
        // computed from the selection.
        betAdapter.updateDragonTigerData(result);
        betCount = 1;
        betNumView.setText(String.valueOf(betCount));
        betMoneyView.setText(String.format(Locale.CHINA, "%.2f", betCount * 2.0));
    }

    /**
     * Ordering matters: minSel 1 and the dragonTiger method return early through their own
     * pickers, so they skip the shared count display and the prize refresh below. Every other play
     * way falls into one of three pickers, each of which sets betCount through
     * PlayWayCounter.countSpare.
     */
    private void shakeSelect() {
        if (playWayModel == null) return;
        // 首先检查摇一摇选号是否启用
        boolean allowShake = SpUtils.getBoolean("key_allow_shake_sel", true);
        if (!allowShake) {
            showShakeDisabledTip();
        } else {
            List<PlayWayLayoutModel> layout = playWayModel.layout;
            // If no adapter exists yet, one is built here so the pickers below have rows to fill.
            if (betAdapter == null) {
                betAdapter = new BetGridAdapter(getContext(), playWayModel);
            }
            // 如果最小选择为1则默认呈现区域内选中一个
            if (playWayModel.subPlayWayModel.minSel == 1) {
                randomPickOne();
                return;
            }
            // 如果玩法是龙虎斗,则默认呈现一个行一个点的选择
            if (playWayModel.lotteryMethodName.equals("dragonTiger")) {
                randomPickPerRow();
                return;
            }
            List<BetRowAdapter> betRows = betAdapter.getBetRows();
            // 按玩法类型分别随机选号
            if (PlayWayClassifier.classify(playWayModel.lotteryMethodName) == 1) {
                randomSelectFixed(layout, betRows);
            } else if (PlayWayClassifier.classify(playWayModel.lotteryMethodName) == 2) {
                randomSelectWithLimit(layout, betRows);
            } else {
                // 默认情况随机生成选号
                randomSelectDefault(layout, betRows);
            }
            // betCount was set by the picker, so the money shown is count × 2.0, e.g. 6 bets show
            // "12.00".
            betNumView.setText(String.valueOf(betCount));
            betMoneyView.setText(String.format(Locale.CHINA, "%.2f", betCount * 2.0));
            // 刷新奖金计算
            List<Map<Integer, Boolean>> selections = new ArrayList<>();
            for (BetRowAdapter adapter : betAdapter.getBetRows()) {
                selections.add(adapter.getSelection());
            }
            // With odds hidden, the cap comes from the randomly selected numbers through
            // BetSelectionHelper. With odds shown, maxPrize keeps the realPrice set in setPlayWay.
            if (!playWayModel.subPlayWayModel.isShowOdds()) {
                maxPrize = (float) BetSelectionHelper.maxSelectedPrize(
                        selections,
                        betAdapter.getBetRows(),
                        playWayModel.subPlayWayModel.getRealPrice()
                );
            }
        }
    }

    /**
     * Skips building a second tip while one is showing or the activity is finishing. Confirm
     * releases, dismisses and clears the dialog, so the next call builds a new one.
     */
    private void showShakeDisabledTip() {
        if (confirmDialog != null && (confirmDialog.isShowing() || activity.isFinishing())) {
            return;
        }
        confirmDialog = new SnippetDialog(getActivity(), false);
        confirmDialog.setTitle("提示")
                .setContent("已关闭摇一摇选号功能，请前往设置-通用设置里开启。")
                .setConfirmText("确定").setActionListener(new SnippetDialog.OnSnippetActionListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        confirmDialog.release();
                        confirmDialog.dismiss();
                        confirmDialog = null;
                    }
                });
        if (!activity.isFinishing()) {
            confirmDialog.show();
        }
    }

    // 第1个选号区域选取1个号码
    // 其余区域选取(最小选号数 - 1)个号码,不足1个时选取2个
    // 各区域之间的号码不重复
    private void randomSelectWithLimit(List<PlayWayLayoutModel> layout, List<BetRowAdapter> betRows) {
        List<Map<Integer, Boolean>> result = new ArrayList<>();
        List<Integer> selected = new ArrayList<>(); // 记录已选号码,避免重复
        List<Integer> indices;
        for (int i = 0; i < layout.size(); i++) {
            String numbers = layout.get(i).numbers;
            String[] selectNums = numbers.split("\\|");
            BetRowAdapter adapter = betRows.get(i);
            if (i == 0) {
                indices = RandomUtils.randomExcluding(selectNums.length, 1, selected);
                selected.addAll(indices);
                for (int j = 0; j < selectNums.length; j++) adapter.getSelection().put(j, false);
                for (Integer index : indices) adapter.getSelection().put(index, true);
                // Only the first panel's indices go to the adapter's selected-number list.
                betAdapter.setSelectedNumbers(indices);
            } else {
                indices = RandomUtils.randomExcluding(selectNums.length, playWayModel.subPlayWayModel.minSel - 1 > 0 ? (playWayModel.subPlayWayModel.minSel - 1) : 2, selected);
                selected.addAll(indices);
                for (int j = 0; j < selectNums.length; j++) adapter.getSelection().put(j, false);
                for (Integer index : indices) adapter.getSelection().put(index, true);
            }
            adapter.notifyDataSetChanged();
            result.add(adapter.getSelection());
        }
        // The bet count comes from PlayWayCounter.countSpare over the selection maps collected
        // from every panel.
        betCount = PlayWayCounter.countSpare(playWayModel, result);
    }

    // 每个区域按各自的最小选号数选取号码,各区域之间的号码不重复
    private void randomSelectFixed(List<PlayWayLayoutModel> layout, List<BetRowAdapter> betRows) {
        List<Integer> selected = new ArrayList<>();
        List<Map<Integer, Boolean>> result = new ArrayList<>();
        List<Integer> indices;
        for (int i = 0; i < layout.size(); i++) {
            String numbers = layout.get(i).numbers;
            String[] selectNums = numbers.split("\\|");
            // contains matches any method name that includes the fragment, e.g. any name
            // containing "2duplex"; the equals entries match only that exact name.
            if ((playWayModel.lotteryMethodName.contains("duplex2in2")
                    || playWayModel.lotteryMethodName.contains("2duplex")
                    || playWayModel.lotteryMethodName.contains("optionalImproper6")
                    || playWayModel.lotteryMethodName.contains("optionalImproper7")
                    || playWayModel.lotteryMethodName.contains("optionalImproper8")
                    || playWayModel.lotteryMethodName.contains("optionalImproper9")
                    || playWayModel.lotteryMethodName.contains("optionalImproper10")
                    || playWayModel.lotteryMethodName.contains("optionalImproper11")
                    || playWayModel.lotteryMethodName.equals("selected4in4")
                    || playWayModel.lotteryMethodName.equals("selected3in2")
                    || playWayModel.lotteryMethodName.equals("selected3in3")
                    || playWayModel.lotteryMethodName.equals("selected2in2")
                    || playWayModel.lotteryMethodName.equals("selected2inExtra")
                    || playWayModel.lotteryMethodName.equals("selected2inBunch"))) { // 这些玩法需记录第1个区域的选号
                indices = RandomUtils.randomExcluding(selectNums.length, layout.get(i).minSel, selected);
                selected.addAll(indices);
                BetRowAdapter adapter = betRows.get(i);
                for (int j = 0; j < selectNums.length; j++) adapter.getSelection().put(j, false);
                for (Integer index : indices) adapter.getSelection().put(index, true);
                adapter.notifyDataSetChanged();
                result.add(adapter.getSelection());
                if (i == 0) betAdapter.setSelectedNumbers(indices);
            } else {
                indices = RandomUtils.randomExcluding(selectNums.length, layout.get(i).minSel, selected);
                selected.addAll(indices);
                BetRowAdapter adapter = betRows.get(i);
                for (int j = 0; j < selectNums.length; j++) adapter.getSelection().put(j, false);
                for (Integer index : indices) adapter.getSelection().put(index, true);
                adapter.notifyDataSetChanged();
                result.add(adapter.getSelection());
            }
        }
        betCount = PlayWayCounter.countSpare(playWayModel, result);
    }

    /**
     * Each panel, up to the number of bet rows, gets its layout minSel numbers. Nothing is
     * excluded across panels, so two panels may pick the same index. totalSelNum adds up the
     * panels' minSel values to detect the case where no panel asks for any number.
     */
    private void randomSelectDefault(List<PlayWayLayoutModel> layout, List<BetRowAdapter> betRows) {
        List<Map<Integer, Boolean>> result = new ArrayList<>();
        List<PlayWayLayoutModel> models = layout;
        int totalSelNum = 0;
        for (int i = 0; i < models.size(); i++) {
            if (i >= betRows.size()) break;
            PlayWayLayoutModel model = models.get(i);
            totalSelNum += model.minSel;
            String numbers = model.numbers;
            String[] selectNums = numbers.split("\\|");
            List<Integer> random = RandomUtils.randomDistinct(0, selectNums.length - 1, model.minSel);
            BetRowAdapter adapter = betRows.get(i);
            for (int j = 0; j < selectNums.length; j++) adapter.getSelection().put(j, false);
            for (Integer index : random) adapter.getSelection().put(index, true);
            result.add(adapter.getSelection());
            adapter.notifyDataSetChanged();
            // For these methods setSelectedNumbers is called once per panel in order, ending with
            // the last panel's picks.
            if ((playWayModel.lotteryMethodName.contains("2combinationCourage")) ||
                    (playWayModel.lotteryMethodName.contains("extraNumberSelected3"))
                    ) {
                betAdapter.setSelectedNumbers(random);
            }
        }
        // 各区域均无最小选号数时,随机选一个区域按玩法最小选号数选号
        if (totalSelNum == 0 && playWayModel.subPlayWayModel.minSel > 0 && playWayModel.layout.size() > 0) {
            String numbers = playWayModel.layout.get(0).numbers;
            String[] selectNums = numbers.split("\\|");
            int rowIndex = (int) RandomUtils.randomDistinct(0, playWayModel.layout.size() - 1, 1).get(0);
            BetRowAdapter adapter = betRows.get(rowIndex);
            for (int j = 0; j < selectNums.length; j++) adapter.getSelection().put(j, false);
            List<Integer> random = RandomUtils.randomDistinct(0, selectNums.length - 1, playWayModel.subPlayWayModel.minSel);
            for (Integer index : random) adapter.getSelection().put(index, true);
            result.set(rowIndex, adapter.getSelection());
            adapter.notifyDataSetChanged();
        }
        betCount = PlayWayCounter.countSpare(playWayModel, result);
    }

    /**
     * Does nothing until initViews has created the sensor manager and listener. It is called from
     * onResume and matched by the unregister in onPause.
     */
    private void registerSensor() {
        if (sensorManager != null && shakeListener != null) {
            sensorManager.registerListener(
                    shakeListener,
                    sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
                    SensorManager.SENSOR_DELAY_NORMAL
            );
        }
    }

    /**
     * Refreshes the balance, starts listening for shakes and asks LotteryCountdown to fetch this
     * lottery by its id as a string. Inside BuyHallActivity the play way is applied again, which
     * also puts the shown count back to zero.
     */
    @Override
    public void onResume() {
        super.onResume();
        refreshBalance();
        registerSensor();
        if (lotteryModel != null) {
            LotteryCountdown.getInstance().fetchLottery(lotteryModel.lotteryId + "");
        }
        if (playWayModel != null) {
            if (getActivity() instanceof BuyHallActivity) {
                setPlayWay(playWayModel);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (sensorManager != null) sensorManager.unregisterListener(shakeListener);
    }

    /**
     * Builds five floating menu items with empty labels. Their actions are: customer service chat,
     * the draw history of this lottery, recharge (or login when logged out), order records of this
     * lottery, and the play way's info dialog.
     */
    private void setupFloatingMenu() {
        List<CircleMenuItem> menuItems = new ArrayList<>();
        menuItems.add(new CircleMenuItem("", R.drawable.menu_button_kf) {
            @Override
            public void onClick() {
                ChatManager.getInstance().openCustomerService(getContext());
            }
        });
        menuItems.add(new CircleMenuItem("", R.drawable.menu_button_kj) {
            @Override
            public void onClick() {
                // Only the name and lotteryId are copied into the LotteryLuckyNumModel passed to
                // SingleLotLuckyActivity.
                if (lotteryModel != null) {
                    LotteryLuckyNumModel model = new LotteryLuckyNumModel();
                    model.name = lotteryModel.name;
                    model.lotteryId = lotteryModel.lotteryId;
                    startActivity(new Intent(getContext(), SingleLotLuckyActivity.class).putExtra("LOT_DATA", model));
                }
            }
        });
        menuItems.add(new CircleMenuItem("", R.drawable.menu_button_cz) {
            @Override
            public void onClick() {
                if (AccountProvider.getInstance().isLoggedIn()) {
                    startActivity(new Intent(getContext(), RechargeIndexActivity2.class));
                } else {
                    startActivity(new Intent(getContext(), LoginActivity2.class));
                }

            }
        });
        menuItems.add(new CircleMenuItem("", R.drawable.menu_button_jl) {
            @Override
            public void onClick() {
                if (lotteryModel != null) {
                    startActivity(new Intent(getContext(), OrderRecordsActivity.class).putExtra("LotteryModelData", lotteryModel));
                }
            }
        });
        menuItems.add(new CircleMenuItem("", R.drawable.menu_button_wf) {
            @Override
            public void onClick() {
                // The info dialog needs playWayModel; without it only a toast is shown.
                if (playWayModel == null) {
                    ToastUtils.show("暂无玩法数据，请重新进入界面");
                    return;
                }
                InfoDialog.newInstance(playWayModel.info, playWayModel.example, playWayModel.simpleInfo)
                        .setMargin(16).setWidth(300).show(getFragmentManager());
            }
        });
        floatingMenu.setMenuItems(menuItems);
    }

    /**
     * Opening turns the arrow 0→180 degrees and closing turns it 180→360 over 300 ms each, so
     * after a full open/close cycle the image looks as it did at the start.
     */
    private void rotateOpenImage(boolean show) {
        ObjectAnimator animation;
        if (show) {
            animation = ObjectAnimator.ofFloat(openImage, "rotation", 0f, 180f);
        } else {
            animation = ObjectAnimator.ofFloat(openImage, "rotation", 180f, 360f);
        }
        animation.setDuration(300);
        animation.start();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_bet;
    }

    @Override
    protected boolean isEventBusEnabled() {
        return true;
    }

    /**
     * Finds the views, wires the handlers and reads the lottery from the arguments. Everything is
     * in one try block, so an exception is logged and the remaining setup is skipped. A play way
     * stored before the view existed is applied at the end, since setPlayWay only stores the field
     * until then.
     */
    @Override
    protected void initViews(View view) {
        try {
            sensorManager = (SensorManager) getContext().getSystemService(Context.SENSOR_SERVICE);
            shakeListener = new ShakeListener();
            layoutList = view.findViewById(R.id.lv_layout);
            oddsHelpLayout = view.findViewById(R.id.ll_odds_help);
            oddsSketchView = view.findViewById(R.id.tv_odds_sketch);
            limitView = view.findViewById(R.id.tv_limit);
            betNumView = view.findViewById(R.id.tv_bet_num);
            betMoneyView = view.findViewById(R.id.tv_bet_money);
            buyListLayout = view.findViewById(R.id.rl_buy_list);
            remindDotView = view.findViewById(R.id.tv_remind_dot);
            view.findViewById(R.id.tv_bet_clear).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Clears the counters and bet-list badge first, then the grid selection when
                    // an adapter exists.
                    resetTotals();
                    if (betAdapter != null) {
                        betAdapter.clearSelection();
                    }
                }
            });
            // Opens the bet dialog only for a logged-in user with a count from 1 to 1000. For
            // example, 0 shows the bet_not_0 text and 1001 shows the over-limit toast.
            view.findViewById(R.id.tv_next).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    if (!AccountProvider.getInstance().isLoggedIn()) {
                        startActivity(new Intent(getContext(), LoginActivity2.class));
                    } else {
                        if (betCount == 0) {
                            ToastUtils.show(getString(R.string.bet_not_0));
                            return;
                        }
                        if (betCount > 1000) {
                            ToastUtils.show("一次性投注禁止超过1000注，请减少注数！");
                            return;
                        }
                        // Same combinationSum/FrequentLottery test as in setPlayWay; it tells
                        // BetDialog to offer the halved odds.
                        boolean quickAdd2Div = false;
                        if (playWayModel != null) {
                            if (!TextUtils.isEmpty(playWayModel.lotteryMethodName) && !TextUtils.isEmpty(playWayModel.lotteryClassName)) {
                                if (playWayModel.lotteryMethodName.contains("combinationSum")) {
                                    if (playWayModel.lotteryClassName.contains("FrequentLottery")) {
                                        quickAdd2Div = true;
                                    }
                                }
                            }
                        }
                        // 上次使用的单注金额
                        String storedPrize = SpUtils.getString("key_new_prize", "0");
                        // Reuses the unit prize that either confirm callback last saved under
                        // "key_new_prize"; the default "0" gives 0.
                        long stored = 0;
                        if (!TextUtils.isEmpty(storedPrize)) stored = Long.valueOf(storedPrize);
                        BetDialog betDialog = new BetDialog.BetDialogBuilder(getActivity(), maxPrize, minPrize, quickAdd2Div)
                                .setBalance((float) AccountProvider.getInstance().getBalance())
                                .setRebate(0.0)
                                .setMaxPrize((double) maxPrize)
                                .setBetCount(betCount)
                                .setUnitPrize(stored)
                                .setCallback(new BetConfirmCallback())
                                .setFlag(true)
                                .build();
                        // The dialog is shown through DialogQueue, not directly.
                        DialogQueue.getInstance().showDialog(betDialog);
                    }
                }
            });
            // 摇一摇选号
            view.findViewById(R.id.tv_shake_sel).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    shakeSelect();
                    vibrateShake();
                }
            });
            // Passes the lottery, the current betList, the play way types and the play way to
            // BetListActivity, and clears the grid and totals before starting it with request code
            // 3.
            buyListLayout.setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View view) {
                    Intent intent = new Intent(getContext(), BetListActivity.class);
                    intent.putExtra("LotteryModel", lotteryModel).putParcelableArrayListExtra("BetListActivity", betList);
                    intent.putParcelableArrayListExtra("PlayWayTypeModelList", playWayTypes).putExtra("PlayWayModel", playWayModel);
                    betAdapter.clearSelection();
                    resetTotals();
                    startActivityForResult(intent, 3);
                }
            });
            limitLayout = (LinearLayout) view.findViewById(R.id.ll_limit);
            floatingMenu = (FloatingMenuLayout) view.findViewById(R.id.floating_drag_layout);
            // 显示长龙数据
            boolean allow = SpUtils.getBoolean("key_show_long_dragon", false);
            view.findViewById(R.id.iv_long_dragon).setVisibility(allow ? View.VISIBLE : View.GONE);
            view.findViewById(R.id.iv_long_dragon).setOnClickListener(v -> {
                floatingMenu.collapse();
                startActivity(new Intent(activity, LongDragonActivity.class));
            });
            lastIssueView = view.findViewById(R.id.tv_last_issue);
            openResultLayout = view.findViewById(R.id.ll_open_result);
            countdownView = view.findViewById(R.id.tv_countdown);
            buyIssueView = view.findViewById(R.id.tv_buy_issue);
            acctBalanceView = view.findViewById(R.id.tv_acct_balance);
            openImage = view.findViewById(R.id.imv_open);
            // The arguments replace any lotteryModel set directly, so the Bundle from newInstance
            // is what this screen uses.
            lotteryModel = getArguments().getParcelable("LotteryModelData");
            // 最新开奖
            view.findViewById(R.id.ll_latest_lot).setOnClickListener(v -> {
                rotateOpenImage(true);
                latestLotDialogBuilder = new LatestLotteryDialog.LatestLotteryDialogBuilder(getActivity(), lotteryModel.lotteryId, playWayModel);
                latestLotDialog = latestLotDialogBuilder.build();
                latestLotDialog.setDismissListener(new LatestLotteryDialog.LatestLotteryDismissListener() {
                    @Override
                    public void onDismiss() {
                        rotateOpenImage(false);
                    }
                });
                latestLotDialog.show();
            });
            setupFloatingMenu();
            // "##0.00" always shows two decimals and at least one integer digit: 1234.5 becomes
            // "1234.50" and 0.5 becomes "0.50".
            DecimalFormat decimalFormat = new DecimalFormat("##0.00");
            acctBalanceView.setText(decimalFormat.format(AccountProvider.getInstance().getBalance()));
            vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            if (playWayModel != null) {
                setPlayWay(playWayModel);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogFacade.logDebug("----------------------------");
            LogFacade.logDebug(e.getMessage());
        }
        // Runs even after an exception in the block above, provided the lottery model was read.
        if (lotteryModel != null) {
            updateBetListView();
        }
    }

    @Override
    protected void loadData(@Nullable Bundle savedInstanceState) {

    }

    /**
     * Stops the shared LotteryCountdown and unsubscribes from EventBus when this fragment is
     * destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        LotteryCountdown.getInstance().stop();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * Runs only when logged in and after the balance view exists. On success the returned user is
     * stored in AccountProvider and its balance shown; on failure the last cached balance is
     * shown.
     */
    private void refreshBalance() {
        if (AccountProvider.getInstance().isLoggedIn()) {
            if (acctBalanceView != null) {
                LotteryApi.getInstance().getCurrentUser().compose(bindLifecycle()).compose(RxSchedulers.ioMain()).subscribe(new BaseObserver<UserModel>() {
                    @Override
                    protected void onSuccess(long systemTime, UserModel result) {
                        AccountProvider.getInstance().setUserInfo(result);
                        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                        acctBalanceView.setText(decimalFormat.format(result.balance));
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        super.onFailure(code, msg);
                        DecimalFormat decimalFormat = new DecimalFormat("##0.00");
                        acctBalanceView.setText(decimalFormat.format(AccountProvider.getInstance().getBalance()));
                    }
                });
            }
        }
    }

    /**
     * Also refreshes the bet-list badge. The money shown goes back to "0.00".
     */
    public void resetTotals() {
        updateBetListView();
        betCount = 0;
        betNumView.setText(String.valueOf(betCount));
        betMoneyView.setText(String.format(Locale.CHINA, "%.2f", 0.0f));
    }

    /**
     * Keeps the given list itself, not a copy. Before the view exists only the field is set, and
     * initViews shows the badge later.
     */
    public void setBetList(ArrayList<BetInfoModel> list) {
        this.betList = list;
        if (viewCreated) {
            updateBetListView();
        }
    }

    /**
     * toggleSoftInput flips the keyboard's state, so it is called only when the keyboard is shown;
     * calling it while hidden would open it.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        if (KeyboardUtil.isSoftInputShown(getActivity())) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        }
    }

    /**
     * Removes the play way from the adapter; betCount and the shown totals stay as they are.
     */
    public void clearSelections() {
        if (betAdapter != null) {
            betAdapter.setPlayWay((PlayWayModel) null);
            betAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows the bet-list entry with the number of bets as its badge, e.g. three stored bets show
     * "3"; with no bets the entry is GONE.
     */
    public void updateBetListView() {
        if (betList != null && betList.size() > 0) {
            buyListLayout.setVisibility(View.VISIBLE);
            remindDotView.setText(String.valueOf(betList.size()));
        } else {
            buyListLayout.setVisibility(View.GONE);
        }
    }

    // 清空投注列表
    public void clearAllBets() {
        betList.clear();
        if (betAdapter != null) {
        }
        resetTotals();
        updateBetListView();
    }

    public void setLotteryModel(LotteryModel lotteryModel) {
        this.lotteryModel = lotteryModel;
    }

    /**
     * Unlike clearAllBets, this keeps the count and money text as they are but clears the grid
     * selection.
     */
    public void resetBetList() {
        betList.clear();
        updateBetListView();
        if (betAdapter != null) {
            betAdapter.clearSelection();
        }
    }

    /**
     * Each accepted event updates the issue labels, countdown and drawn numbers. Events arriving
     * while the fragment is not the visible page are ignored, so a hidden tab does not take over
     * lotteryModel.
     */
    @Subscribe
    public void receiveLottery(GenericEvent<LotteryModel> event) {
        if (event.data == null) return;
        // 如果当前界面不可见,则跳出
        if (!getUserVisibleHint()) return;
        lotteryModel = event.data;
        LotteryModel model = event.data;
        // 期号发生变化时更新期号
        if (!lastIssueView.getText().toString().contains(model.lastIssue)) {
            lastIssueView.setText(String.format("第%s期", model.lastIssue));
            buyIssueView.setText(String.format("距第%s期截止", model.currentIssue));
        }
        countdownView.setText(LotteryUtils.formatDuration(getContext(), model.showTime));
        // 显示开奖号码
        if (model.lastLuckyNumbers.contains(",")) {
            // 开奖号码已公布,刷新正在显示的最新开奖弹窗
            if (pendingResult) {
                if (latestLotDialogBuilder != null && latestLotDialog != null && latestLotDialog.isShowing()) {
                    latestLotDialogBuilder.refreshData();
                    pendingResult = false;
                }
            }
            // The class-name tests run in order and the first match wins. A class matching none of
            // them leaves the number area without a new render.
            if (model.lotteryClassName.contains("SixMark")) {
                LotteryNumberRenderer.getInstance().renderLhcNumbers(getContext(), openResultLayout, model.lastLuckyNumbers);
            } else if (model.lotteryClassName.contains("PCEggs") || model.lotteryClassName.contains("Luck28")) {
                LotteryNumberRenderer.getInstance().renderPcddNumbers(getContext(), openResultLayout, model);
            } else if (model.lotteryClassName.contains("QuickThree")) {
                LotteryNumberRenderer.getInstance().renderK3Numbers(getContext(), openResultLayout, model);
            } else if (model.lotteryClassName.contains("PK10")) {
                LotteryNumberRenderer.getInstance().renderPk10Numbers(getContext(), openResultLayout, model.lastLuckyNumbers);
            } else if (model.lotteryClassName.contains("ThreeD")
                    || model.lotteryClassName.contains("ArrangeThree")
                    || model.lotteryClassName.contains("FrequentHappy")) {
                LotteryNumberRenderer.getInstance().render3dNumbers(getContext(), openResultLayout, model.lastLuckyNumbers);
            } else if (model.lotteryClassName.contains("FrequentLottery") || model.lotteryClassName.contains("ElevenPickFive")) {
                LotteryNumberRenderer.getInstance().renderSscNumbers(getContext(), openResultLayout, model.lastLuckyNumbers);
            }
        } else { // 开奖号码尚未公布
            pendingResult = true;
            LotteryNumberRenderer.getInstance().renderPlusText(getContext(), openResultLayout, model.lastLuckyNumbers);
        }
        // Posts a TimeEvent only in the last seconds of the countdown, 0 to 3 inclusive. For
        // example showTime 2 posts seconds 2, while 4 or -1 posts nothing.
        if (model.showTime <= 3 && model.showTime >= 0) {
            TimeEvent timeEvent = new TimeEvent();
            timeEvent.seconds = model.showTime;
            EventBus.getDefault().post(timeEvent);
        }
    }

    /**
     * Called by the grid adapter whenever the selection changes. It takes the adapter's count and
     * money as given, not count × 2, and updates maxPrize only when the selection is reported
     * valid.
     */
    private final class CountChangeListener implements BetGridAdapter.OnSummaryChangedListener {

        @Override
        public void onSummaryChanged(int count, float money, boolean valid, double maxPrize) {
            betCount = count;
            betNumView.setText(String.valueOf(count));
            betMoneyView.setText(String.format(Locale.CHINA, "%.2f", money));
            if (valid) {
                BetFragment.this.maxPrize = (float) maxPrize;
            }
        }
    }

    /**
     * 投注/快捷投注
     */
    private final class BetConfirmCallback implements BetDialog.BetDialogCallback {

        @Override
        public void onConfirm(float odds, long unitPrize, float rebate) {
            if (betAdapter != null) {
                if (betAdapter.getSelection() == null || betAdapter.getSelection().size() == 0) return;
                SpUtils.putString("key_new_prize", String.valueOf(unitPrize));
                boolean quickAdd2Div = false;
                if (playWayModel != null) {
                    if (!TextUtils.isEmpty(playWayModel.lotteryMethodName) && !TextUtils.isEmpty(playWayModel.lotteryClassName)) {
                        if (playWayModel.lotteryMethodName.contains("combinationSum")) {
                            if (playWayModel.lotteryClassName.contains("FrequentLottery")) {
                                quickAdd2Div = true;
                            }
                        }
                    }
                }
                Intent intent = new Intent(getContext(), BetListActivity.class);
                BetInfoModel model = new BetInfoModel();
                model.setOdds(odds);
                // betCount × unitPrize is divided by 100 to three decimals with HALF_UP; e.g. 3
                // bets at unitPrize 200 give 600 / 100 = 6.000.
                model.setBetMoney(BigDecimal.valueOf(betCount * unitPrize).divide(BigDecimal.valueOf(100), 3, RoundingMode.HALF_UP).doubleValue());
                model.setUnitPrize(unitPrize);
                model.setRebate(rebate);
                model.setBetCount(betCount);
                model.setData(betAdapter.getSelection());
                model.setPlayId(playWayModel.subPlayWayModel.playId);
                String topPlayName = playWayModel.topPlayName;
                model.setTitleName(topPlayName);
                model.setType(topPlayName);
                model.setMaxPrize(BetFragment.this.maxPrize);
                model.setMinPrize(BetFragment.this.minPrize);
                model.setShowDivFlag(quickAdd2Div ? 1 : -1);
                intent.putExtra("data", model);
                intent.putExtra("LotteryModel", lotteryModel);
                intent.putParcelableArrayListExtra("PlayWayTypeModelList", playWayTypes);
                intent.putExtra("PlayWayModel", playWayModel);
                // The new model is added before the list goes into the intent, so the opened
                // activity receives it as well.
                betList.add(model);
                intent.putParcelableArrayListExtra("BetListActivity", betList);
                betAdapter.clearSelection();
                resetTotals();
                startActivityForResult(intent, 3);
            }
        }

        @Override
        public void onQuickConfirm(boolean share, float odds, long unitPrize, float rebate) {
            SpUtils.putString("key_new_prize", String.valueOf(unitPrize));
            List<Map<String, Object>> list = new ArrayList<>();
            Map<String, Object> item = new HashMap<>();
            item.put("playId", playWayModel.subPlayWayModel.playId);
            item.put("issue", lotteryModel.currentIssue);
            item.put("rebate", rebate);
            item.put("unitFee", unitPrize);
            List<String> selectedValues = betAdapter.getSelection();
            if (selectedValues.size() == 1 && selectedValues.get(0).equals("")) {
                ToastUtils.show("投注内容发生错误,请重新投注!");
                betAdapter.clearSelection();
                resetTotals();
                return;
            }
            String numbers = BetUtils.formatBetNumbers(selectedValues);
            String topPlayName = playWayModel.topPlayName;
            if (!TextUtils.isEmpty(topPlayName)) {
                // Play ways whose top name contains "龙虎" join their numbers with
                // BetUtils.joinBetNumbers, not formatBetNumbers.
                if (topPlayName.contains("龙虎")) {
                    numbers = BetUtils.joinBetNumbers(selectedValues);
                }
            }
            // Text with no comma has its "|" separators turned into commas, e.g. "1|2|3" becomes
            // "1,2,3"; text like "1|2,3" is sent unchanged.
            item.put("numbers", numbers.contains(",") ? numbers : numbers.replaceAll("\\|", ","));
            list.add(item);
            // The selection is cleared before the request returns, so the grid is empty whether
            // the submit succeeds or fails.
            betAdapter.clearSelection();
            resetTotals();
            LotteryApi.getInstance().submitBet(BetFragment.this, 1, list, new BaseObserver<Object>() {
                @Override
                protected void onSuccess(long systemTime, Object result) {
                    ToastUtils.show("快捷投注成功");
                    refreshBalance();
                    // Sharing posts the first returned record to the current chat room, or the
                    // default room when none is set. The share type is 4, or 10 when the chat
                    // account's type is 2. The result is turned into RecordDetailModel objects by
                    // converting it to JSON and back, and an empty list ends without sharing.
                    if (share) {
                        String roomId = ChatManager.getInstance().currentRoomId;
                        if (TextUtils.isEmpty(roomId)) roomId = ChatManager.getInstance().defaultRoomId;
                        String account = ChatManager.getInstance().account.openid;
                        int type = 4;
                        if (ChatManager.getInstance().account.type == 2) {
                            type = 10;
                        }
                        List<RecordDetailModel> recordList = JsonUtils.fromJson(
                                JsonUtils.toJson(result), new TypeToken<List<RecordDetailModel>>() {
                                }.getType()
                        );
                        if (recordList == null || recordList.isEmpty()) return;
                        RecordDetailModel model = recordList.get(0);
                        String orderId = model.orderId;
                        int subOrder = model.subId;
                        LotteryApi.getInstance().shareOrder(roomId, account, orderId, subOrder, type)
                                .compose(bindLifecycle()).compose(RxSchedulers.ioMain()).subscribe(new BaseObserver<Object>() {
                            @Override
                            protected void onSuccess(long systemTime, Object result) {
                                LogFacade.logInfo("result-->" + JsonUtils.toJson(result));
                                // After a successful share, BetActivity returns its result, while
                                // in BuyHallActivity an EmptyEvent is posted on EventBus.
                                if (getActivity() instanceof BetActivity) {
                                    hideKeyboard();
                                    ((BetActivity) getActivity()).returnResult();
                                } else if (getActivity() instanceof BuyHallActivity) {
                                    hideKeyboard();
                                    EventBus.getDefault().post(new EmptyEvent());
                                }
                            }

                            @Override
                            protected void onFailure(int code, String msg) {
                                super.onFailure(code, msg);
                                // The bet has already gone through at this point, so the dialog
                                // reports only the share failure together with the server message.
                                shareResultDialog = new SnippetDialog(getActivity(), true);
                                shareResultDialog.setTitle("温馨提示")
                                        .setContent("投注成功,分享失败！" + msg)
                                        .setConfirmText("确定").setActionListener(new SnippetDialog.OnSnippetActionListener() {
                                            @Override
                                            public void onCancel() {
                                            }

                                            @Override
                                            public void onConfirm() {
                                                shareResultDialog.release();
                                                shareResultDialog.dismiss();
                                                shareResultDialog = null;
                                            }
                                        });
                                shareResultDialog.show();
                            }
                        });
                    } else {
                        // Without sharing, a successful quick bet only toasts, refreshes the
                        // balance and hides the keyboard.
                        hideKeyboard();
                    }
                }

                @Override
                protected void onFailure(int code, String msg) {
                    super.onFailure(code, msg);
                    ToastUtils.show(msg);
                }
            });
        }
    }

    // 加速度传感器检测摇一摇
    private final class ShakeListener implements SensorEventListener {

        @Override
        public void onSensorChanged(SensorEvent event) {
            if (shakeEnabled) {
                int sensorType = event.sensor.getType();
                float[] values = event.values;
                if (sensorType == Sensor.TYPE_ACCELEROMETER) {
                    // 任一方向加速度超过阈值即视为摇动
                    boolean shaked = Math.abs(values[0]) > 16
                            || Math.abs(values[1]) > 16
                            || Math.abs(values[2]) > 16;
                    if (shaked) {
                        long currentTime = TimeUtils.nowMillis();
                        // Shakes closer than 2000 TimeUtils.nowMillis() units to the last one are
                        // ignored; lastShakeTime starts at 0, so the first shake passes.
                        if (currentTime - lastShakeTime > 2000) {
                            lastShakeTime = currentTime;
                            shakeSelect();
                            vibrateShake();
                        }
                    }
                }
            }
        }

        /**
         * Required by SensorEventListener; accuracy changes do not affect shake detection.
         */
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {

        }
    }
}
