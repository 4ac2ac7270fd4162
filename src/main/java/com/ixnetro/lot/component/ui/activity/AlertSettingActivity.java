/*
 * Shows alert toggles. Five switches store their state directly in SpUtils booleans that default
 * to true, while the private-message switch mirrors ChatManager's account.pushSwitch and changes
 * it on the server. initData attaches the listener before restoring each switch, so every restore
 * passes through onCheckedChanged, which writes only when the value differs. For the
 * private-message switch, a touch sets userToggled so that only user changes reach the network.
 * Such a change is sent one second later through updatePushSwitch, which saves the new status into
 * the account on success and flips the switch back on failure.
 */
package com.ixnetro.lot.component.ui.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;

import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.ToastUtils;

import io.reactivex.disposables.Disposable;

public class AlertSettingActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {

    private Switch privateMessageSwitch;
    private ChatAccountModel account;
    /**
     * Set by the touch listener and cleared after each handled change, so setChecked calls made in
     * code return early in onCheckedChanged.
     */
    private boolean userToggled = false;// 用户手动拨动switch
    /**
     * Runs the delayed push-switch request on the main thread; onDestroy clears it.
     */
    private Handler handler = new Handler();

    /**
     * Holds the latest push-switch request; starting a new one disposes an unfinished earlier one,
     * so only the newest status is acted on.
     */
    private Disposable disposable;//修改开关网络请求
    @Override
    protected int getLayoutId() {
        return R.layout.activity_alert_setting;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBarView = findViewById(R.id.title_bar);
        titleBarView.setOnLeftTextClickListener(view -> onBackPressed());
        Switch shakeSwitch = findViewById(R.id.switch_shake);
        Switch chooseNumSwitch = findViewById(R.id.switch_choose_number);
        Switch newMessageSwitch = findViewById(R.id.switch_new_message);
        Switch luckyMoneySwitch = findViewById(R.id.switch_lucky_money);
        Switch planSwitch = findViewById(R.id.switch_plan);

        privateMessageSwitch = findViewById(R.id.switch_private_message);


        // The listener is attached before the stored values are restored below; each restore then
        // goes through onCheckedChanged, where the equality check skips the redundant write.
        newMessageSwitch.setOnCheckedChangeListener(this);
        shakeSwitch.setOnCheckedChangeListener(this);
        chooseNumSwitch.setOnCheckedChangeListener(this);
        luckyMoneySwitch.setOnCheckedChangeListener(this);
        planSwitch.setOnCheckedChangeListener(this);
        privateMessageSwitch.setOnCheckedChangeListener(this);


        newMessageSwitch.setChecked(SpUtils.getBoolean("key_allow_new_msg_alert", true));
        shakeSwitch.setChecked(SpUtils.getBoolean("key_allow_shake", true));
        chooseNumSwitch.setChecked(SpUtils.getBoolean("key_allow_choose_num_alert", true));
        luckyMoneySwitch.setChecked(SpUtils.getBoolean("key_allow_lucky_money_alert", true));
        planSwitch.setChecked(SpUtils.getBoolean("key_allow_plan_alert", true));

        bindPrivateMessageSwitch();
    }

    private void bindPrivateMessageSwitch() {
        // Returning false lets the switch still handle the touch and toggle normally; the flag
        // only marks the change that follows as the user's.
        privateMessageSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                userToggled = true;
                return false;
            }
        });

        ChatManager chatManager = ChatManager.getInstance();
        account = chatManager.account;
        // With no account loaded, or a pushSwitch other than 0 or 1, the switch keeps its layout
        // state.
        if (account != null) {
            switch (account.pushSwitch) {
                case 0:
                    privateMessageSwitch.setChecked(false);
                    break;
                case 1:
                    privateMessageSwitch.setChecked(true);
                    break;
            }
        }

    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, final boolean isChecked) {
        LogFacade.logInfo("onCheckedChanged " + compoundButton.getId() + " isChecked=" + isChecked);
        // Each preference case writes only when the new state differs from the stored one, read
        // with the same default of true. For example, unchecking shake with nothing stored
        // compares false with true and saves false.
        switch (compoundButton.getId()) {
            case R.id.switch_new_message:
                if (isChecked != SpUtils.getBoolean("key_allow_new_msg_alert", true)) {
                    SpUtils.putBoolean("key_allow_new_msg_alert", isChecked);
                }
                break;
            case R.id.switch_shake:
                if (isChecked != SpUtils.getBoolean("key_allow_shake", true)) {
                    SpUtils.putBoolean("key_allow_shake", isChecked);
                }
                break;
            case R.id.switch_choose_number:
                if (isChecked != SpUtils.getBoolean("key_allow_choose_num_alert", true)) {
                    SpUtils.putBoolean("key_allow_choose_num_alert", isChecked);
                }
                break;
            case R.id.switch_lucky_money:
                if (isChecked != SpUtils.getBoolean("key_allow_lucky_money_alert", true)) {
                    SpUtils.putBoolean("key_allow_lucky_money_alert", isChecked);
                }
                break;
            case R.id.switch_plan:
                if (isChecked != SpUtils.getBoolean("key_allow_plan_alert", true)) {
                    SpUtils.putBoolean("key_allow_plan_alert", isChecked);
                }
                break;
            case R.id.switch_private_message:
                if (!userToggled) {// 如果不是用户手动拨动switch，直接返回，不修改数据
                    return;
                }
                // With no account loaded, the user's toggle is undone in code instead of being
                // sent.
                if (account == null) {
                    ToastUtils.showToast(this, "未获取到数据，请稍后再试");

                    if (isChecked) {
                        privateMessageSwitch.setChecked(false);
                    } else {
                        privateMessageSwitch.setChecked(true);
                    }
                    userToggled = false;
                } else {
                    toggleLoading("设置中...");
                    // The request waits one second on the handler and is dropped by onDestroy if
                    // the screen closes first; checked maps to status 1 and unchecked to 0, the
                    // same values pushSwitch uses.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (isChecked) {
                                updatePushSwitch(1);
                            } else {
                                updatePushSwitch(0);
                            }
                        }
                    }, 1000);
                }
                break;
        }
    }

    /**
     * Sends the account openid and status. Success stores status in the shared account so this
     * screen and others see it; failure shows the server message (or a default), then restores the
     * opposite state.
     */
    private void updatePushSwitch(final int status) {
        toggleLoading("设置中...");
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }

        disposable = LotteryApi.getInstance().updatePushSwitch(ChatManager.getInstance().account.openid, status)
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribeWith(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(long systemTime, String message1) {
                        dismissLoading();
                        ToastUtils.showToast(AlertSettingActivity.this, "设置成功");
                        ChatManager.getInstance().account.pushSwitch = status;
                        userToggled = false;
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        super.onFailure(code, message);
                        dismissLoading();
                        if (TextUtils.isEmpty(message)) {
                            ToastUtils.showToast(AlertSettingActivity.this, "设置失败");
                        } else {
                            ToastUtils.showToast(AlertSettingActivity.this, message);
                        }
                        // userToggled is cleared before the revert, so the revert's own
                        // onCheckedChanged call returns early instead of sending the opposite
                        // status.
                        userToggled = false;
                        if (status == 1) {
                            privateMessageSwitch.setChecked(false);
                        } else {
                            privateMessageSwitch.setChecked(true);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        dispose();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops a still-pending delayed request so it cannot fire after the screen is gone.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
        }
    }
}
