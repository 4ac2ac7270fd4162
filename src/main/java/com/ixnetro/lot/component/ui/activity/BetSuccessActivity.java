/*
 * Shows the bet confirmation screen. Its OK button posts an EventMarker on the default EventBus
 * before finishing, which BetListActivity's receiveBetOk turns into result code 4. The back
 * control only finishes, so no event is posted on that path.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.view.View;

import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.event.EventMarker;

import org.greenrobot.eventbus.EventBus;

/**
 * @Description: 投注成功
 **/
public class BetSuccessActivity extends BaseAbUIActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bet_success);

        initViews();
        bindTopClicks();
    }


    @Override
    protected void bindTopClicks() {
        super.bindTopClicks();
        findViewById(R.id.btn_suc_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventBus.getDefault().post(new EventMarker());
                finish();
            }
        });
    }

    @Override
    protected void initViews() {
        initTopViews();
        setTitle("投注");
        showTopBackOnly();
    }

    @Override
    protected void onBackClick() {
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
