/*
 * Shows the detail page for a single recharge or withdrawal record, which arrives through the
 * launching Intent as a "flag" string and a Parcelable "data" model. onCreate binds the header
 * views first, then bindRecordDetail shows one of two scroll views and fills it with the model's
 * fields. A status switch in each branch picks the status colour, the remark panel and the icon.
 * Copy buttons put the order number on the system clipboard.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.model.RecordRechargeModel;
import com.ixnetro.lot.model.RecordWithdrawModel;
import com.ixnetro.base.utils.TimeUtils;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.ToastUtils;
import com.ixnetro.lot.util.TransactionStatus;

import java.text.DecimalFormat;
import java.util.Locale;

/**
 * 充值/提现记录详情
 */

public class MoneyRecordItemActivity extends BaseAbUIActivity {
    /**
     * Header views used by both record types; initViews assigns them and bindRecordDetail fills
     * them.
     */
    private TextView statusText, applyText;
    private ScrollView withdrawScroll, rechargeScroll;
    private LinearLayout remarkLayout;
    private TextView illustrationText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_record_item);
        // initViews has to run before bindRecordDetail, because the binding writes into the fields
        // that initViews assigns.
        initViews();
        bindTopClicks();
        bindRecordDetail();
    }


    /**
     * Reads the Intent extras and fills whichever scroll view matches the record type; the other
     * one is set to GONE so only one detail block is shown.
     */
    private void bindRecordDetail() {
        Intent intent = getIntent();
        String flag = intent.getStringExtra("flag");
        // Only the exact flag "recharge" selects the recharge layout; any other value falls
        // through to the withdrawal layout.
        if (flag.equals("recharge")) {//充值记录
            rechargeScroll.setVisibility(View.VISIBLE);
            withdrawScroll.setVisibility(View.GONE);
            final RecordRechargeModel recharge = intent.getParcelableExtra("data");
            statusText.setText(TransactionStatus.getRechargeStatusText(recharge.status));
            // Status 2 is the case that later gets the success hint and icon; here it also turns
            // the status text red.
            if (recharge.status == 2) {
                statusText.setTextColor(getResources().getColor(R.color.tv_red));
            }
            applyText.setText(getString(R.string.recharge_rec_commit_suc));
            // With no order number there is nothing to copy, so the copy button is hidden.
            if (TextUtils.isEmpty(recharge.orderId)) {
                findViewById(R.id.btn_copy).setVisibility(View.GONE);
            }
            findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        // String.valueOf turns a null orderId into the text "null" rather than
                        // throwing.
                        ClipData clip = ClipData.newPlainText("", String.valueOf(recharge.orderId));
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showToast(MoneyRecordItemActivity.this.getApplicationContext(), "复制成功");
                    }

                }
            });
            ((TextView) findViewById(R.id.tv_rhc_rec_apply_t)).setText(recharge.applyTime);
            ((TextView) findViewById(R.id.tv_rhc_rec_order_no)).setText(recharge.orderId);
            ((TextView) findViewById(R.id.tv_rhc_rec_amount)).setText(String
                    .format(Locale.CHINA, "%.2f", Double.valueOf(recharge.amount)).concat("元"));
            ((TextView) findViewById(R.id.tv_rhc_rec_plf)).setText(recharge.paymentPlatform);
            ((TextView) findViewById(R.id.tv_rhc_rec_payee)).setText(recharge.depositor);
            ((TextView) findViewById(R.id.tv_rhc_rec_process_t)).setText(TimeUtils.formatTime(recharge.processedTimestamp));
            // Types 1, 2, 3 and 7 get fixed labels; any other type shows the payment platform name
            // instead. For example, type 5 with platform "X" shows "X".
            String type;
            switch (recharge.type) {
                case 1:
                    type = "第三方支付";
                    break;
                case 2:
                    type = "银行入款";
                    break;
                case 3:
                    type = "快速入款";
                    break;
                case 7:
                    type = "手工加款";
                    break;
                default:
                    type = recharge.paymentPlatform;
                    break;
            }
            ((TextView) findViewById(R.id.tv_rhc_rec_type)).setText(type);
            // INVISIBLE rather than GONE, so status 0 hides the processed time but keeps its space
            // in the layout.
            findViewById(R.id.tv_rhc_rec_process_t).setVisibility(recharge.status != 0 ? View.VISIBLE : View.INVISIBLE);
            // Status 2 shows the remark panel with the success hint (formatted with "充值") and the
            // success icon. Status 3 shows the remark panel with the know-more text. Every other
            // status hides the panel.
            switch (recharge.status) {
                case 2:
                    remarkLayout.setVisibility(View.VISIBLE);
                    illustrationText.setText(String.format(getString(R.string.recharge_or_withdraw_success_hint), "充值"));
                    findViewById(R.id.imv_rec_icon).setBackgroundResource(R.drawable.money_record_suc);
                    break;
                case 3:
                    remarkLayout.setVisibility(View.VISIBLE);
                    illustrationText.setText(getText(R.string.know_more_os));
                    break;
                default:
                    remarkLayout.setVisibility(View.GONE);
                    break;
            }


        } else {//提现记录
            rechargeScroll.setVisibility(View.GONE);
            withdrawScroll.setVisibility(View.VISIBLE);
            final RecordWithdrawModel withdraw = intent.getParcelableExtra("data");
            statusText.setText(TransactionStatus.getWithdrawStatusText(withdraw.status));
            if (withdraw.status == 2) {
                // Withdrawals use orange for status 2, where recharges use red.
                statusText.setTextColor(getResources().getColor(R.color.tv_orange));
            }
            applyText.setText(getString(R.string.withdraw_rec_commit_suc));
            ((TextView) findViewById(R.id.tv_wtd_rec_apply_time)).setText(withdraw.applyTime);
            ((TextView) findViewById(R.id.tv_rec_wtd_order_no)).setText(withdraw.orderId);
            // "##0.00" always prints two decimals and no grouping separators; for example 1234.5
            // becomes "1234.50" and 0.5 becomes "0.50".
            DecimalFormat df = new DecimalFormat("##0.00");
            ((TextView) findViewById(R.id.tv_wtd_rec_amount)).setText(df.format(withdraw.amount).concat(getString(R.string.rmb_y)));
            ((TextView) findViewById(R.id.tv_wtd_rec_bank)).setText(withdraw.bank);
            // Accounts longer than 4 characters keep the first and last four characters. For
            // example "6222021234567890" is shown as "6222****7890". A 5-character account "12345"
            // becomes "1234****2345", and accounts of 4 or fewer characters are shown in full.
            if (withdraw.collectionAccount.length() > 4) {
                String cardNum = withdraw.collectionAccount.substring(0, 4) + "****" + withdraw.collectionAccount.substring(withdraw.collectionAccount.length() - 4, withdraw.collectionAccount.length());
                ((TextView) findViewById(R.id.tv_wtd_rec_account)).setText(cardNum);
            } else {
                ((TextView) findViewById(R.id.tv_wtd_rec_account)).setText(withdraw.collectionAccount);
            }

            ((TextView) findViewById(R.id.tv_wtd_rec_process_t)).setText(withdraw.processedTime);
            ((TextView) findViewById(R.id.tv_rec_wtd_username)).setText(withdraw.payee);
            // Same status layout as the recharge branch, but the success hint is formatted with
            // "提现", and status 3 can add the record's own remark.
            switch (withdraw.status) {
                case 2:
                    remarkLayout.setVisibility(View.VISIBLE);
                    illustrationText.setText(String.format(getString(R.string.recharge_or_withdraw_success_hint), "提现"));
                    findViewById(R.id.imv_rec_icon).setBackgroundResource(R.drawable.money_record_suc);
                    break;
                case 3:
                    remarkLayout.setVisibility(View.VISIBLE);
                    // With a non-empty remark "abc", status 3 shows "abc(" + know-more text + ")";
                    // with an empty remark, only the know-more text is shown.
                    String remark = getText(R.string.know_more_os).toString();
                    if (!TextUtils.isEmpty(withdraw.remark)) {
                        remark = withdraw.remark + "(" + remark + ")";
                    }
                    illustrationText.setText(remark);
                    break;
                default:
                    remarkLayout.setVisibility(View.GONE);
                    break;
            }
            if (TextUtils.isEmpty(withdraw.orderId)) {
                findViewById(R.id.btn_withdraw_copy).setVisibility(View.GONE);
            }

            findViewById(R.id.btn_withdraw_copy).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard != null) {
                        ClipData clip = ClipData.newPlainText("", String.valueOf(withdraw.orderId));
                        clipboard.setPrimaryClip(clip);
                        ToastUtils.showToast(MoneyRecordItemActivity.this.getApplicationContext(), "复制成功");
                    }
                }
            });

        }

        // This runs after either branch. A view holds a single click listener, so this one takes
        // the place of the listener set on btn_copy in the recharge branch. It copies whatever
        // text is currently shown in the recharge order number view, and shows a different toast
        // when no clipboard service is returned.
        findViewById(R.id.btn_copy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("", ((TextView) findViewById(R.id.tv_rhc_rec_order_no)).getText().toString());
                // 将ClipData内容放到系统剪贴板里。
                if (clipboard != null) {
                    clipboard.setPrimaryClip(clip);
                    ToastUtils.showToast(getApplicationContext(), "复制成功");
                } else {
                    ToastUtils.showToast(getApplicationContext(), "系统版本版本较低，赞不支持复制哦");
                }

            }
        });

    }

    /**
     * Keeps the base class's failure handling and also logs the error message.
     */
    @Override
    protected void onBridgeFailure(int errorCode, String errorMsg) {
        super.onBridgeFailure(errorCode, errorMsg);
        LogFacade.logInfo("MoneyRecordItemActivity----->result-->" + errorMsg);
    }

    /**
     * Sets up the title bar with only a back button and the order-detail title, then caches the
     * views that bindRecordDetail updates.
     */
    @Override
    protected void initViews() {
        initTopViews();
        showTopBackOnly();
        setTitle(getString(R.string.order_detail));
        applyText = (TextView) findViewById(R.id.tv_rec_apply);
        statusText = (TextView) findViewById(R.id.tv_rec_status);
        withdrawScroll = (ScrollView) findViewById(R.id.scv_withdraw);
        rechargeScroll = (ScrollView) findViewById(R.id.scv_recharge);
        remarkLayout = (LinearLayout) findViewById(R.id.ll_rec_remark);
        illustrationText = (TextView) findViewById(R.id.tv_rec_illustration);
    }


    /**
     * Back in the title bar simply closes this page.
     */
    @Override
    protected void onBackClick() {
        finish();
    }

}
