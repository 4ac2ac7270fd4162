/*
 * Handles sign-in with either a typed account or a free visitor trial. initData restores the saved
 * account, and the saved password when the save flag is set, from SpUtils, wires the buttons, and
 * stops lottery config polling. A login first fetches a session and stores its id in
 * AccountProvider, then calls login or register. On success it saves the account, binds a push
 * alias, stores the user and restarts lottery refreshing. Leaving without logging in opens
 * MainActivity.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.chatinput.utils.KeyboardUtil;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.SessionModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.DebugDialog;
import com.ixnetro.lot.util.DebugInfo;
import com.ixnetro.lot.util.LogFacade;
import com.ixnetro.lot.util.LotteryRefreshManager;
import com.umeng.message.PushAgent;
import com.umeng.message.UTrack;

import org.reactivestreams.Publisher;

import io.reactivex.functions.Function;

@Route(path = "/wwc/login")
public class LoginActivity2 extends BaseActivity {

    private EditText usernameInput;
    private EditText passwordInput;
    private ImageView savePasswordIcon;
    /**
     * Set by attemptLogin from the trimmed inputs and read by login and onSuccess; a free trial
     * never reads them, so they may still be null then.
     */
    private String username;
    private String password;
    /**
     * Holds the alias callback once Umeng reports back, so onDestroy can drop the reference.
     */
    private UTrack.ICallBack aliasCallback;
    /**
     * One listener shared by the register, password-visibility, login and trial buttons, which
     * onViewClicked tells apart by view id.
     */
    private ClickListener clickListener = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            onViewClicked(v);
        }
    };

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login2;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        TitleBarView titleBarView = (TitleBarView) findViewById(R.id.tbv_login);
        titleBarView.setOnLeftTextClickListener(v -> onBackPressed());
        usernameInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);
        savePasswordIcon = (ImageView) findViewById(R.id.iv_save_password);

        findViewById(R.id.tv_register).setOnClickListener(clickListener);
        findViewById(R.id.iv_pwd_visibility).setOnClickListener(clickListener);
        findViewById(R.id.btn_login).setOnClickListener(clickListener);
        findViewById(R.id.btn_free_try_login).setOnClickListener(clickListener);

        // This local shadows the field of the same name; the field is only filled when the user
        // taps login.
        String username = SpUtils.getString("sp_account", "");
        usernameInput.setText(username);

        boolean isSavePassword = SpUtils.getBoolean("sp_save_password", false);
        savePasswordIcon.setSelected(isSavePassword);
        String password = SpUtils.getString("sp_password", "");
        // The stored password is read either way but only shown when the save flag is on, so with
        // the box unticked the field starts empty.
        if (isSavePassword) {
            passwordInput.setText(password);
        }

        // Turning the option off wipes any stored password at once, while turning it on stores
        // nothing until the next successful typed login.
        savePasswordIcon.setOnClickListener(v -> {
            savePasswordIcon.setSelected(!savePasswordIcon.isSelected());
            SpUtils.putBoolean("sp_save_password", savePasswordIcon.isSelected());
            if (!savePasswordIcon.isSelected())
                SpUtils.putString("sp_password", "");
        });
        //kick out 后  关闭聊天室
        if (getIntent() != null && getIntent().getBooleanExtra("is_kick_out", false) && SpUtils.getBoolean("key_show_chat_room", false)) {
            ChatSocketManager.getInstance().clearChatState();
            ChatSocketManager.getInstance().destroy();
        }

        findViewById(R.id.iv_logo).setOnClickListener(new View.OnClickListener() {
            //定义数组长度为10的数组
            long[] arr = new long[10];

            @Override
            public void onClick(View v) {
                //将数组中的元素向前平移一位, 将数组的第一个元素丢弃，等待用户点击后接收新的元素
                System.arraycopy(arr, 1, arr, 0, arr.length - 1);
                //将当前时间放在数组的最末尾，用于记录当前点击的时间戳
                arr[arr.length - 1] = SystemClock.uptimeMillis();
                // For example, taps at t, t+300, up to t+2700 leave arr[0] = t while now is
                // t+2700, and t >= t-300 holds, so the dialog with collected debug info opens; a
                // slower pace leaves arr[0] outside the window.
                if (arr[0] >= (SystemClock.uptimeMillis() - 3000)) { //连击10次且间隔小于3秒
                    DebugDialog.show(LoginActivity2.this, DebugInfo.collect(LoginActivity2.this));
                }
            }
        });

        // Config polling stays paused on this screen; a successful login calls init and
        // fetchLotteries to start lottery refreshing again.
        LotteryRefreshManager.getInstance().stopConfigRequest();
    }

    private boolean isSavePassword() {
        return savePasswordIcon.isSelected();
    }

    private void onViewClicked(View view) {
        int id = view.getId();
        if (id == R.id.iv_close) {
            onBackPressed();
        } else if (id == R.id.tv_register) {
            Intent intent=new Intent(this, RegisterActivity2.class);
            startActivity(intent);
            finish();
        } else if (id == R.id.iv_pwd_visibility) {    // show or hide password
            // The icon's selected state doubles as the visibility flag: selected shows the
            // password as plain text, unselected masks it.
            view.setSelected(!view.isSelected());
            if (view.isSelected())
                passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            else
                passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        } else if (id == R.id.btn_login) {    // login
            attemptLogin();
        } else if (id == R.id.btn_free_try_login) {
            login(true);
        }
    }

    /**
     * Attempts to sign in the account specified by the login form.
     * If there are form errors (invalid password, missing fields, etc.), the
     * errors are presented and no actual login attempt is made.
     */
    private void attemptLogin() {

        // Store values at the time of the login attempt.
        username = usernameInput.getText().toString().trim();
        password = passwordInput.getText().toString().trim();

        // Check for a valid username and password.
        if (TextUtils.isEmpty(username)) {
            ToastUtils.show(getString(R.string.username_hint));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getString(R.string.password_hint));
        } else if (!password.matches("^[a-zA-Z0-9_]{6,12}+$")) {
            ToastUtils.show("密码错误");
        } else {
            login(false);
        }
    }

    @Override
    public void onBackPressed() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // While the soft keyboard is open, back only hides it; a further press opens MainActivity
        // and then closes this screen.
        if (KeyboardUtil.isSoftInputShown(this)) {
            imm.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);
        } else {
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            super.onBackPressed();
        }
    }

    /**
     * @param freeTry 是否免费试玩
     */
    private void login(boolean freeTry) {

        // The visitor flag is set before the request so account state matches the chosen mode
        // during it; most failures clear it again in onFailure.
        AccountProvider.getInstance().setVisitorAccount(freeTry);
        LotteryApi.getInstance().getSession()
                .flatMap((Function) new Function<BaseResp, Publisher>() {
                    @Override
                    public Publisher apply(BaseResp resp) {
                        // A zero code means the session was granted; its id is stored before the
                        // login or register call that follows.
                        if (resp.code == 0) {
                            SessionModel model = (SessionModel) resp.data;
                            AccountProvider.getInstance().setSessionId(model.sessionId);
                            // A trial registers a new account named "gu" plus the server time,
                            // with fixed values for the other fields; server time 1500 gives the
                            // name "gu1500".
                            return freeTry ? LotteryApi.getInstance().register(null,
                                    "gu" + resp.system_time, "123456", null,
                                    null, null, "123456790", null, null):
                                    LotteryApi.getInstance().login(username, password);
                        }
                        // Throwing inside flatMap ends the chain with an error that carries the
                        // server message, so no login or register is attempted.
                        throw new RuntimeException(resp.msg);
                    }
                })
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<UserModel>(this) {
                    @Override
                    protected void onSuccess(long systemTime, UserModel model) {
                        // bindAlias runs before sp_account is written because it checks that key
                        // to tell a first binding from a later one; writing the account first
                        // would send a first login down the setAlias path.
                        bindAlias(freeTry, model.account);
                        if (!freeTry) {
                            SpUtils.putString("sp_account", model.account);

                            // The password is stored only for a typed login with the save option
                            // ticked; trial logins leave both stored keys untouched.
                            if (isSavePassword()) {
                                SpUtils.putString("sp_password", password);
                            }
                        }

                        AccountProvider.getInstance().setUserInfo(model);
                        ToastUtils.show("登录成功");
                        finish();
                        LotteryRefreshManager.getInstance().init();
                        LotteryRefreshManager.getInstance().fetchLotteries();
                        if (SpUtils.getBoolean("key_show_chat_room", false))
                            ChatSocketManager.getInstance().destroy();
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        // 600: "用户名或者密码含有敏感字符，请修改后重新提交"
                        if (code == 600) {
                            ToastUtils.show("用户名或者密码含有敏感字符，请修改后重新提交");
                        } else {
                            ToastUtils.show(msg);
                            AccountProvider.getInstance().setSessionId("");
                            AccountProvider.getInstance().setVisitorAccount(false);
                        }
                    }
                });
    }

    /**
     * Chooses Umeng addAlias when no account has been saved yet and setAlias otherwise. Both calls
     * use the account as alias with the same alias type and only log the outcome.
     */
    private void bindAlias(boolean freeTry, String account) {
        //判断是否为第一次绑定 别名
        if (TextUtils.isEmpty(SpUtils.getString("sp_account", ""))) {
            // 第一次运用友盟 U推送，绑定别名
            PushAgent.getInstance(getApplicationContext()).addAlias(account, "ssc.cp01.vip", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    LogFacade.logError("GlobalApplication--->addAlias->" + message);
                    LogFacade.logError("GlobalApplication--->isSuccess->" + isSuccess);
                    aliasCallback = this;
                }
            });
        } else {
            PushAgent.getInstance(getApplicationContext()).setAlias(account, "ssc.cp01.vip", new UTrack.ICallBack() {
                @Override
                public void onMessage(boolean isSuccess, String message) {
                    LogFacade.logError("GlobalApplication--->addAlias->" + message);
                    LogFacade.logError("GlobalApplication--->isSuccess->" + isSuccess);
                    aliasCallback = this;
                }
            });
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        /** 防止内存泄露 */
        if (aliasCallback != null) {
            aliasCallback = null;
        }
    }
}
