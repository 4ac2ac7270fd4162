/*
 * Shows the user's recharge records by hosting MoneyRecordFragment in "recharge" mode under a
 * title bar whose back text closes the screen.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.component.ui.home.MoneyRecordFragment;

@Route(path = "/wwc/rechargeRecord")
public class RecordRechargeActivity extends BaseAbUIActivity {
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
        // The fragment is added only when the container is empty, so a recreated activity keeps
        // its restored fragment instead of stacking a second one.
        if (getSupportFragmentManager().findFragmentById(R.id.fl_container) == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.fl_container, MoneyRecordFragment.newInstance("recharge")).commitAllowingStateLoss();
        }
    }
}
