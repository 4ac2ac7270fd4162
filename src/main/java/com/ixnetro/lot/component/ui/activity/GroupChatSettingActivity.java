/*
 * Shows a group chat's name and the user's chat nickname, and lets the user change the group's
 * do-not-disturb setting. The group arrives as the GroupMessage extra and is handed back in the
 * same extra from onBackPressed, carrying any push switch change the server accepted. The switch
 * listener acts only after a real touch and posts the request with a one-second delay.
 * requestPushSwitch keeps at most one request subscribed by disposing the previous one.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ActivityResultHelper;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.base.utils.ToastUtils;

import io.reactivex.disposables.Disposable;

public class GroupChatSettingActivity extends BaseActivity {
    private ServerInitMessage groupMessage;

    private TextView groupNameText;
    private TextView nicknameText;
    private Switch noDisturbSwitch;
    private TitleBarView titleBar;
    private Disposable disposable;
    /**
     * Set by a touch on the switch and cleared after a failure, so the initial setChecked and the
     * rollback after a failure do not send a request.
     */
    private boolean userToggled = false;
    /**
     * Created on the main thread, so delayed runnables run there; onDestroy removes any that are
     * still pending.
     */
    private Handler handler = new Handler();

    @Override
    protected int getLayoutId() {
        return R.layout.activity_groupchat_setting;
    }
    @Override
    protected void initData(Bundle savedInstanceState) {
        initViews();
    }

    private void initViews() {
        groupNameText = (TextView) findViewById(R.id.tv_group_name);
        nicknameText = (TextView) findViewById(R.id.tv_nickname);
        titleBar = (TitleBarView) findViewById(R.id.title_bar);
        noDisturbSwitch = (Switch) findViewById(R.id.switch_no_disturb);

        titleBar.setOnLeftTextClickListener(view -> onBackPressed());

        groupMessage = (ServerInitMessage) getIntent().getSerializableExtra("GroupMessage");
        groupNameText.setText(groupMessage.getName());
        nicknameText.setText(ChatManager.getInstance().account == null ? "" : ChatManager.getInstance().account.nickname);

        noDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(final CompoundButton buttonView, final boolean isChecked) {
                if (userToggled) {
                    // Each change posts its own runnable, so quick toggles send several requests,
                    // and each one disposes the previous one if it is still running.
                    toggleLoading("设置中...");
                    // 延时1s后再发起请求
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Checked means do-not-disturb is on and is sent as push switch 0;
                            // unchecked sends 1, matching refreshSwitchState.
                            if (isChecked) {
                                requestPushSwitch(0, groupMessage.getRoomId());
                            } else {
                                requestPushSwitch(1, groupMessage.getRoomId());
                            }
                        }
                    }, 1000L);
                }
            }
        });
        noDisturbSwitch.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                userToggled = true;
                // Returns false so the switch still handles the touch and toggles.
                return false;
            }
        });
        refreshSwitchState();
    }

    private void refreshSwitchState() {
        // Push switch 0 checks the switch and 1 unchecks it; any other value leaves the switch in
        // the layout's default state.
        switch (groupMessage.getPushSwitch()) {
            case 0:
                noDisturbSwitch.setChecked(true);
                break;
            case 1:
                noDisturbSwitch.setChecked(false);
                break;
        }
    }

    /**
     * Opens the nickname editor for chat_nickname with the current text. On return, the label is
     * read again from ChatManager's account rather than from the result data.
     */
    public void clickView(View view) {
        Intent intent = new Intent(GroupChatSettingActivity.this, UpdateUserInfoActivity.class);
        intent.putExtra("user_id", String.valueOf(AccountProvider.getInstance().getUser().userId));
        intent.putExtra("title", "聊天室昵称");
        intent.putExtra("field", "chat_nickname");
        intent.putExtra("before_change", nicknameText.getText().toString());
        new ActivityResultHelper(GroupChatSettingActivity.this).startForResult(intent, (requestCode, data) -> {
            nicknameText.setText(ChatManager.getInstance().account == null ? "" : ChatManager.getInstance().account.nickname);
        });
    }

    private void requestPushSwitch(final int pushSwitch, String rid) {
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = LotteryApi.getInstance().updateRoomPushSwitch(pushSwitch, rid)
                .compose(bindToLifecycle())
                .compose(RxSchedulers.ioMain())
                .subscribeWith(new BaseObserver<String>() {
                    @Override
                    protected void onSuccess(long systemTime, String model) {
                        GroupChatSettingActivity.this.dismissLoading();
                        ToastUtils.show("设置成功");
                        // The accepted value is stored on groupMessage so that onBackPressed hands
                        // it back to the caller.
                        groupMessage.setPushSwitch(pushSwitch);
                    }

                    @Override
                    protected void onFailure(int errorCode, String errorMessage) {
                        super.onFailure(errorCode, errorMessage);
                        GroupChatSettingActivity.this.dismissLoading();
                        if (TextUtils.isEmpty(errorMessage)) {
                            ToastUtils.show("设置失败");
                        } else {
                            ToastUtils.show(errorMessage);
                        }
                        // Cleared before the rollback so the setChecked calls below do not fire a
                        // new request. A failed request for 1 (unchecked) puts the switch back to
                        // checked, and a failed 0 unchecks it.
                        userToggled = false;
                        if (pushSwitch == 1) {
                            noDisturbSwitch.setChecked(true);
                        } else {
                            noDisturbSwitch.setChecked(false);
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                        // Releases this observer once the stream has finished.
                        dispose();
                    }
                });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every posted runnable, so no delayed request starts after the
            // activity is gone.
            handler.removeCallbacksAndMessages(null);
        }
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        // The result is set before super.onBackPressed finishes the activity, so the caller always
        // gets the possibly updated group as RESULT_OK.
        intent.putExtra("GroupMessage", groupMessage);
        setResult(RESULT_OK, intent);
        super.onBackPressed();
    }
}
