package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;

import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.match.ui.instantscore.InstantScoreFragment;

/**
 * Live scores and results of the football lottery given by extra "key_lottery_id".
 */
public class FootballLotteryActivity extends BaseActivity {

    @Override
    protected int getLayoutId() {
        return R.layout.activity_football_lottery;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBar = findViewById(R.id.title_bar);
        titleBar.setTitleMainText("开奖");
        titleBar.setOnLeftTextClickListener(v -> finish());
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .replace(R.id.fl_football_container,
                            InstantScoreFragment.newInstance(getIntent().getIntExtra("key_lottery_id", 100001)))
                    .commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hosted without a ViewPager, the fragment is told it is shown here, which starts its polling.
        getSupportFragmentManager().findFragmentById(R.id.fl_football_container).setUserVisibleHint(true);
    }
}
