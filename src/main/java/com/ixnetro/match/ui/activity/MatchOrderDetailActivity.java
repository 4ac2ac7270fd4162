/*
 * initData looks up the views, wires the two buttons, then fires two independent requests with the
 * same order id. The order answer fills the header texts and one text line per match; the ticket
 * answer adds one line per ticket. Each show method clears its LinearLayout before adding, so a
 * repeated answer replaces the lines instead of stacking them. statusText maps the same status
 * codes for the order and for each ticket.
 */
package com.ixnetro.match.ui.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.match.R;
import com.ixnetro.match.model.MatchOrderModel;
import com.ixnetro.match.model.TicketDetailModel;
import com.ixnetro.match.net.MatchApi2;

import java.util.List;
import java.util.Locale;

/**
 * 订单详情 of a football order (extra "order_id"): what was bet and its tickets. "继续投注" returns
 * 0x201, on which the order list opens the football betting screen.
 */
public class MatchOrderDetailActivity extends BaseActivity {
    private TextView orderIdView;
    private TextView statusView;
    private TextView betTypeView;
    private TextView betInfoView;
    private TextView moneyView;
    private TextView winMoneyView;
    private LinearLayout matchesLayout;
    private LinearLayout ticketsLayout;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_match_order_detail;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        orderIdView = findViewById(R.id.tv_order_id);
        statusView = findViewById(R.id.tv_order_status);
        betTypeView = findViewById(R.id.tv_bet_type);
        betInfoView = findViewById(R.id.tv_bet_info);
        moneyView = findViewById(R.id.tv_money);
        winMoneyView = findViewById(R.id.tv_win_money);
        matchesLayout = findViewById(R.id.ll_matches);
        ticketsLayout = findViewById(R.id.ll_tickets);
        titleBarView.setOnLeftTextClickListener(v -> onBackPressed());
        findViewById(R.id.btn_bet_again).setOnClickListener(v -> {
            // setResult has to precede finish for the code to reach the caller.
            setResult(0x201);
            finish();
        });

        // A missing extra yields null, which is still passed to both requests.
        String orderId = getIntent().getStringExtra("order_id");
        // Only this observer is given the activity and overrides onFailure, so an order-detail
        // error is toasted while a ticket-list error is left to BaseObserver's default handling.
        MatchApi2.getInstance().getOrderDetail(this, orderId, new BaseObserver<MatchOrderModel>(this) {
            @Override
            protected void onSuccess(long version, MatchOrderModel order) {
                showOrder(order);
            }

            @Override
            protected void onFailure(int errorCode, String msg) {
                ToastUtils.show(msg);
            }
        });
        MatchApi2.getInstance().getTicketDetails(this, orderId, new BaseObserver<List<TicketDetailModel>>() {
            @Override
            protected void onSuccess(long version, List<TicketDetailModel> tickets) {
                showTickets(tickets);
            }
        });
    }

    private void showOrder(MatchOrderModel order) {
        orderIdView.setText(order.orderId);
        statusView.setText(statusText(order.status));
        betTypeView.setText(order.methodName);
        // Example: count 6 and passMode ["3_4"] show "6注 3_4"; a null passMode leaves just "6注 ".
        betInfoView.setText(String.format(Locale.CHINA, "%d注 %s", order.count,
                order.passMode == null ? "" : TextUtils.join(",", order.passMode)));
        // %.2f pads or rounds to two decimals, e.g. 12.5 shows as "投注 ￥12.50".
        moneyView.setText(String.format(Locale.CHINA, "投注 ￥%.2f", order.totalFee));
        winMoneyView.setText(String.format(Locale.CHINA, "中奖 ￥%.2f", order.winFee));
        matchesLayout.removeAllViews();
        if (order.matches != null) {
            for (MatchOrderModel.Match match : order.matches) {
                // A banker match gets "(胆)" right after the away team, and a null score prints as
                // an empty field.
                addLine(matchesLayout, String.format("%s VS %s%s  %s  %s", match.homeTeam, match.guestTeam,
                        match.courage ? "(胆)" : "", match.method, match.score == null ? "" : match.score));
            }
        }
    }

    private void showTickets(List<TicketDetailModel> tickets) {
        ticketsLayout.removeAllViews();
        // A null list still clears the old lines before returning.
        if (tickets == null) {
            return;
        }
        for (TicketDetailModel ticket : tickets) {
            addLine(ticketsLayout, String.format(Locale.CHINA, "票号 %s  %d注  ￥%.2f  %s", ticket.ticketId,
                    ticket.count, ticket.fee, statusText(ticket.status)));
        }
    }

    private static String statusText(int status) {
        // Any status other than 3 or 2, including 0 and unknown codes, reads as 待开奖.
        return status == 3 ? "已中奖" : status == 2 ? "未中奖" : "待开奖";
    }

    private void addLine(LinearLayout layout, String text) {
        TextView line = new TextView(this);
        line.setText(text);
        // Padding is in raw pixels, 8 above and below each line.
        line.setPadding(0, 8, 0, 8);
        layout.addView(line);
    }
}
