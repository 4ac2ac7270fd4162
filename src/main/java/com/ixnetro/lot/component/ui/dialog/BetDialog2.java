/*
 * Fills its layout from a ChatOrderModel in the constructor and wires the follow button to
 * followBet. followBet resubmits the order's play, issue, rebate and numbers, with the unit fee
 * scaled by the typed multiple. The submission goes through LotteryApi with the given
 * LoadingDialog as host. On success it shows a toast and closes; on failure it shows a toast and
 * stays open so the user can try again. setPlanner works after construction because senderView is
 * found in initViews.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.TextView;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.ChatOrderModel;
import com.ixnetro.lot.okhttp.LotteryApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * An order someone shared in a chat: what they bet, and a button to place the same bet, at a
 * multiple of its unit price.
 */
public class BetDialog2 extends Dialog {
    private final LoadingDialog loadingHost;
    private final ChatOrderModel order;
    private final String nickname;
    private TextView senderView;

    public BetDialog2(@NonNull Activity activity, LoadingDialog loadingHost, ChatOrderModel order, String nickname) {
        super(activity, R.style.NiceDialog);
        setOwnerActivity(activity);
        this.loadingHost = loadingHost;
        this.order = order;
        this.nickname = nickname;
        setContentView(R.layout.dialog_bet2);
        initViews();
    }

    /**
     * A planner's order is marked as such.
     */
    public void setPlanner(boolean planner) {
        // Overwrites the plain nickname that initViews set.
        senderView.setText(planner ? "计划员:" + nickname : nickname);
    }

    private void initViews() {
        senderView = (TextView) findViewById(R.id.tv_bet2_sender);
        senderView.setText(nickname);
        ((TextView) findViewById(R.id.tv_bet2_lottery)).setText(
                String.format(Locale.CHINA, "%s  第%s期", order.lotteryName, order.issue));
        ((TextView) findViewById(R.id.tv_bet2_play)).setText(order.playName);
        ((TextView) findViewById(R.id.tv_bet2_content)).setText(order.content);
        ((TextView) findViewById(R.id.tv_bet2_money)).setText(String.format(Locale.CHINA,
                "单注%.2f元  共%d注", order.unitFee / 100.0, order.count));
        // An empty field means a multiple of 1.
        EditText multipleInput = (EditText) findViewById(R.id.et_bet2_multiple);
        findViewById(R.id.tv_bet2_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.tv_bet2_follow).setOnClickListener(v -> {
            String text = multipleInput.getText().toString().trim();
            int multiple = TextUtils.isEmpty(text) ? 1 : Integer.parseInt(text);
            // Zero or a negative multiple shows a toast and sends nothing.
            if (multiple <= 0) {
                ToastUtils.show("请输入倍数");
                return;
            }
            followBet(multiple);
        });
    }

    private void followBet(int multiple) {
        List<Map<String, Object>> list = new ArrayList<>();
        Map<String, Object> item = new HashMap<>();
        item.put("playId", order.playId);
        item.put("issue", order.issue);
        item.put("rebate", order.rebate);
        // unitFee is in hundredths and is cast to long before the multiply. For example, a fee of
        // 200 at multiple 5 submits 1000.
        item.put("unitFee", (long) order.unitFee * multiple);
        item.put("numbers", order.content);
        // The list always holds this one item.
        list.add(item);
        LotteryApi.getInstance().submitBet(loadingHost, 1, list, new BaseObserver<Object>(loadingHost) {
            @Override
            protected void onSuccess(long systemTime, Object result) {
                ToastUtils.show("跟投成功");
                // The dialog closes only after the bet is accepted.
                dismiss();
            }

            @Override
            protected void onFailure(int code, String msg) {
                // Falls back to a fixed failure text when the server sends no message.
                ToastUtils.show(TextUtils.isEmpty(msg) ? "跟投失败" : msg);
            }
        });
    }
}
