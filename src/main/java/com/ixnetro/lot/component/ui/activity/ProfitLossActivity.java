/*
 * Shows the account's profit and loss for a date range: the balance, recharge and withdrawal
 * totals, the net profit with its calculation text, and a two-column grid of the other items.
 * loadProfit stores the range label and bounds in fields, then requests a ProfitLossModel, and
 * showProfit splits its list by item type. The stored fields are reused by pull-to-refresh and by
 * the reload after the recharge or withdraw screen returns. The share flow also uses them, posting
 * the record to a chosen room and then offering to jump to that room.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.ProfitLossAdapter;
import com.ixnetro.lot.component.ui.dialog.ConfirmDialog;
import com.ixnetro.lot.component.ui.dialog.ShareRoomDialog;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.model.ProfitLossItem;
import com.ixnetro.lot.model.ProfitLossModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ActivityResultHelper;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.DateUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@Route(path = "/wwc/profitLoss")
public class ProfitLossActivity extends BaseActivity
        implements SwipeRefreshLayout.OnRefreshListener {
  private TitleBarView titleBar;
  private SwipeRefreshLayout swipeRefresh;
  private TextView balanceText, profitAmountText, calcMethodText, rechargeAmountText;
  private TextView rechargeTimeText, withdrawAmountText, withdrawTimeText;
  private RecyclerView recyclerView;
  private ProfitLossAdapter profitAdapter;
  /**
   * The label is used in the title and the text lines, and it is sent when sharing. In onRefresh
   * it also decides whether the end bound is recomputed.
   */
  private String dateRange = "今日";
  /**
   * Holds the amount of the last type 3 item received. It stays 0 until one arrives, and sharing
   * is refused while it is 0.
   */
  private double investAmount;
  /**
   * These are the bounds of the last request, reused by refresh, by sharing and by the reload
   * after a result.
   */
  private long beginTime, endTime;

  @Override
  protected int getLayoutId() {
    return R.layout.activity_profit_loss;
  }

  @Override
  protected void initData(Bundle state) {
    initViews();
    // The balance gets two decimals, so 12.5 shows as "账户余额12.50元". It is set only here, not on
    // reload.
    balanceText.setText(String.format(Locale.CHINESE, "账户余额%.2f元",
            AccountProvider.getInstance().getBalance()));
    loadProfit("今日", DateUtils.getBeginTime(), DateUtils.getEndTime());
  }

  private void initViews() {
    titleBar = findViewById(R.id.title_bar);
    swipeRefresh = findViewById(R.id.swipe_refresh_layout);
    ImageView shareView = findViewById(R.id.iv_share_record);
    balanceText = findViewById(R.id.tv_balance);
    profitAmountText = findViewById(R.id.tv_profit_amount);
    calcMethodText = findViewById(R.id.tv_calc_method);
    rechargeAmountText = findViewById(R.id.tv_recharge_amount);
    rechargeTimeText = findViewById(R.id.tv_recharge_time);
    Button rechargeButton = findViewById(R.id.btn_recharge);
    withdrawAmountText = findViewById(R.id.tv_withdraw_amount);
    withdrawTimeText = findViewById(R.id.tv_withdraw_time);
    Button withdrawButton = findViewById(R.id.btn_withdraw);
    recyclerView = findViewById(R.id.recyclerView);
    titleBar.setOnLeftTextClickListener(v -> onBackPressed());
    // The click does nothing at all unless the "key_show_chat_room" preference is true.
    shareView.setOnClickListener(v -> {
      if (SpUtils.getBoolean("key_show_chat_room", false)) {
        if (investAmount == 0) {
          ToastUtils.show("投注金额大于0才允许分享");
          return;
        }
        ShareRoomDialog shareDialog = ShareRoomDialog.newInstance(1);
        shareDialog.setOnRoomSelectListener(new ShareRoomDialog.RoomSelectListener() {
          @Override
          public void onRoomSelected(final ServerInitMessage room, final int index) {
            // An account of type 0 or below cannot share into a room whose chat is disabled;
            // accounts above 0 can.
            if (ChatManager.getInstance().account.type <= 0 && !room.isEnableChat()) {
              ToastUtils.show("聊天大厅禁言中");
              return;
            }
            toggleLoading("分享战绩...");
            // The request carries the stored label and bounds, so the shared record matches what
            // is on screen. bindToLifecycle ties the subscription to this activity, and ioMain
            // delivers the callbacks on the main thread.
            LotteryApi.getInstance()
                    .shareProfit(room.getRoomId(),
                            ChatManager.getInstance().currentRole.getOpenid(), dateRange,
                            beginTime, endTime)
                    .compose(RxSchedulers.ioMain())
                    .compose(bindToLifecycle())
                    .subscribe(new BaseObserver<Object>() {
                      @Override
                      protected void onSuccess(long systemTime, Object result) {
                        dismissLoading();
                        showJumpDialog(room, index);
                      }

                      @Override
                      protected void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        dismissLoading();
                        ToastUtils.show(message);
                      }
                    });
          }
        });
        shareDialog.setDimAmount(0.5f)
                .setOutCancel(false)
                .show(getSupportFragmentManager());
      }
    });
    rechargeButton.setOnClickListener(
            v -> startForResult(new Intent(this, RechargeIndexActivity2.class)));
    withdrawButton.setOnClickListener(v -> startForResult(new Intent(this, WithdrawActivity.class)));
    initRecyclerView();
  }

  private void showJumpDialog(final ServerInitMessage room, int roomType) {
    ConfirmDialog confirmDialog = ConfirmDialog.newInstance("发送成功，是否跳转到直播大厅");
    confirmDialog.setShowCancel(true);
    confirmDialog.setTitle("提示");
    // A type 1 room opens BuyHallActivity at position 1, and any other type opens
    // MoreGroupActivity with the room itself. finish() then closes this screen, so back does not
    // return to it.
    confirmDialog.setOnConfirmListener(() -> {
      Intent intent = new Intent(this,
              room.getType() == 1 ? BuyHallActivity.class : MoreGroupActivity.class);
      if (room.getType() == 1) {
        intent.putExtra("position", 1);
      } else {
        intent.putExtra("ServerInitMessage", room);
      }
      startActivity(intent);
      finish();
    });
    confirmDialog.setDimAmount(0.5f)
            .setOutCancel(false)
            .show(getSupportFragmentManager());
  }

  private void startForResult(Intent intent) {
    // Whatever the result code, the returning screen triggers a reload with the same label and
    // bounds.
    new ActivityResultHelper(this).startForResult(intent, new ActivityResultHelper.ResultCallback() {
      @Override
      public void onResult(int resultCode, Intent data) {
        loadProfit(dateRange, beginTime, endTime);
      }
    });
  }

  private void initRecyclerView() {
    swipeRefresh.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorPrimary));
    // The spinner is turned on here for the first load started in initData. Both loadProfit
    // callbacks turn it off.
    swipeRefresh.setRefreshing(true);
    swipeRefresh.setOnRefreshListener(this);
    recyclerView.setHasFixedSize(true);
    swipeRefresh.setNestedScrollingEnabled(false);
    // Vertical scrolling is disabled, so the two-column grid does not scroll on its own.
    recyclerView.setLayoutManager(new GridLayoutManager(this, 2) {
      @Override
      public boolean canScrollVertically() {
        return false;
      }
    });
    profitAdapter = new ProfitLossAdapter(null);
    recyclerView.setAdapter(profitAdapter);
  }

  @Override
  public void onRefresh() {
    // For "今日", "本周" and "本月" only the end bound is recomputed; the begin bound stays. Any other
    // label reloads the exact stored bounds.
    if ("今日".equals(dateRange) || "本周".equals(dateRange) || "本月".equals(dateRange)) {
      endTime = DateUtils.getEndTime();
    }
    loadProfit(dateRange, beginTime, endTime);
  }

  private void loadProfit(final String range, long begin, long end) {
    // The fields are stored before the request, so refresh and sharing use the new range even if
    // the request fails.
    dateRange = range;
    beginTime = begin;
    endTime = end;
    Map<String, Object> map = new HashMap<>(5);
    map.put("account", AccountProvider.getInstance().getAccount());
    map.put("begin", begin);
    map.put("end", end);
    LotteryApi.getInstance().loadProfitLoss(this, map, new BaseObserver<ProfitLossModel>() {
      @Override
      protected void onSuccess(long systemTime, ProfitLossModel result) {
        swipeRefresh.setRefreshing(false);
        showProfit(range, result);
      }

      @Override
      protected void onFailure(int code, String message) {
        swipeRefresh.setRefreshing(false);
        ToastUtils.show(message);
      }
    });
  }

  /**
   * Type 1 fills the recharge total and type 2 the withdrawal total, with the last such item
   * winning; all other types go to the grid. For example, items of type 1 "100.00", type 3 "50"
   * and type 4 "-20" give "100.00元" recharged, "0.00元" withdrawn, two grid cells and investAmount
   * 50.0. An empty list shows "0.00" for both totals but leaves investAmount at its old value.
   */
  private void showProfit(final String key, final ProfitLossModel model) {
    List<ProfitLossItem> otherProfits = new ArrayList<>();
    String rechargeAmount = "0.00";
    String withdrawAmount = "0.00";
    for (ProfitLossItem item : model.getList()) {
      if (item.getType() == 1) {//充值
        rechargeAmount = item.getAmount();
      } else if (item.getType() == 2) {//提现
        withdrawAmount = item.getAmount();
      } else {//其他盈亏
        if (item.getType() == 3) {
          // A non-numeric amount makes Double.valueOf throw NumberFormatException.
          investAmount = Double.valueOf(item.getAmount());
        }
        otherProfits.add(item);
      }
    }
    titleBar.setTitleMainText(String.format("%s盈亏", key));
    profitAmountText.setText(String.format(Locale.CHINESE, "%s元", model.getProfitMoney()));
    calcMethodText.setText(model.getCalculation());
    rechargeAmountText.setText(String.format("%s元", rechargeAmount));
    rechargeTimeText.setText(String.format("%s充值金额", key));
    withdrawAmountText.setText(String.format("%s元", withdrawAmount));
    withdrawTimeText.setText(String.format("%s提现金额", key));
    profitAdapter.setNewData(otherProfits);
  }
}
