/*
 * Shows the user's withdrawal records by hosting MoneyRecordFragment in "withdraw" mode under a
 * title bar renamed to the withdrawal-record title.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.component.ui.home.MoneyRecordFragment;

@Route(path = "/wwc/withdrawRecord")
public class RecordWithdrawActivity extends BaseAbUIActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_money_record);
        initViews();
    }

    @Override
    protected void initViews() {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnLeftTextClickListener(v -> onBackPressed());
        // The shared record layout is also used for recharge records, so the title is replaced
        // here.
        titleBarView.getTitleView().setText(R.string.own_withdraw_rec);
        // Added only into an empty container, so after recreation the restored fragment is reused
        // rather than duplicated.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, MoneyRecordFragment.newInstance("withdraw")).commitAllowingStateLoss();
        }
    }
}
