package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.widget.TextView;

import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.RechargeBankModel;

import java.util.Locale;

/**
 * The bank deposit order the server created: order number, amount, receiving bank and the
 * depositor ("payee" extra). The order stays unpaid here; the user transfers the money outside the
 * app.
 */
public class RechargeCheckActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_recharge_check;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnLeftTextClickListener(v -> finish());
        RechargeBankModel order = (RechargeBankModel) getIntent().getSerializableExtra("data");
        if (order != null) {
            ((TextView) findViewById(R.id.tv_check_order_no)).setText(order.orderId);
            ((TextView) findViewById(R.id.tv_check_amount)).setText(String.format(Locale.CHINA, "%.2f元", order.amount));
            ((TextView) findViewById(R.id.tv_check_bank)).setText(order.receiveBank);
            ((TextView) findViewById(R.id.tv_check_account)).setText(order.bankAccount);
            ((TextView) findViewById(R.id.tv_check_time)).setText(order.applyTime);
        }
        ((TextView) findViewById(R.id.tv_check_depositor)).setText(getIntent().getStringExtra("payee"));
        findViewById(R.id.btn_check_done).setOnClickListener(v -> {
            setResult(RESULT_OK);
            finish();
        });
    }
}
