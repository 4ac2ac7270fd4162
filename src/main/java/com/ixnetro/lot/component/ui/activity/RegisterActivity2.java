/*
 * Builds a registration screen whose extra fields come from the server, checks the entered values,
 * then registers and logs in, either with the typed account or as a generated trial guest.
 * initData binds the fixed views, reads a preset invite code and then requests the field options;
 * addRegOptions inflates one row for each shown option and records which fields are required. The
 * register button runs submitRegister, whose checks end in doRegister, while the trial button
 * calls freeTryLogin. Both paths meet in registerAndLogin, which fetches a session first and then
 * chains the register request. The required flags, the optional input fields and inviteCode are
 * the state these steps share.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;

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
import com.ixnetro.base.widget.dialog.LoadingDialog;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.model.RegOption;
import com.ixnetro.lot.model.SessionModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.AppUpdateConfig;
import com.ixnetro.lot.util.ChatSocketManager;
import com.ixnetro.lot.util.LotteryRefreshManager;
import com.ixnetro.lot.util.ValidateUtils;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import org.reactivestreams.Publisher;

public class RegisterActivity2 extends BaseActivity {
    private EditText usernameInput;
    private EditText passwordInput;
    private EditText ensurePasswordInput;
    /**
     * The optional inputs from here down stay null until addRegOptions inflates their row, so
     * submitRegister reads each one through a null check.
     */
    private EditText realNameInput;
    private EditText qqInput;
    private EditText phoneInput;
    private EditText emailInput;
    private EditText wechatInput;
    private EditText inviteCodeInput;
    private CheckBox agreementCheckBox;
    private LinearLayout optionsContainer;

    /**
     * Each flag is set only from a shown option's required value and stays false otherwise, so a
     * field that is not shown is never validated.
     */
    private boolean realNameRequired;
    private boolean qqRequired;
    private boolean phoneRequired;
    private boolean emailRequired;
    private boolean wechatRequired;
    private boolean inviteCodeRequired;

    /**
     * Preset invite code: starts empty, becomes null if the launching intent lacks the extra, and
     * is replaced by a non-empty market channel. It prefills the invite row and is the fallback
     * when that row is not shown.
     */
    private String inviteCode = "";

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register2;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        // Views are bound first because the options callback adds rows to optionsContainer and
        // reads inviteCode, and initViews sets both.
        initViews();
        LotteryRefreshManager.getInstance().stopConfigRequest();
        loadRegOptions();
    }

    private void initViews() {
        ((TitleBarView) findViewById(R.id.tbv_register)).setOnLeftTextClickListener(v -> finish());

        usernameInput = (EditText) findViewById(R.id.et_username);
        passwordInput = (EditText) findViewById(R.id.et_password);
        ensurePasswordInput = (EditText) findViewById(R.id.et_ensure_password);
        agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
        optionsContainer = (LinearLayout) findViewById(R.id.ll_more_options);

        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra gives null when the extra is absent; the later TextUtils.isEmpty
            // checks treat that the same as an empty code.
            inviteCode = intent.getStringExtra("key_invite_code");
        }

        String channel = AppUpdateConfig.getInstance().marketChannel;
        // A non-empty market channel wins over the intent extra, so an extra of 12345678 with a
        // channel of 87654321 leaves inviteCode as 87654321.
        if (!TextUtils.isEmpty(channel)) inviteCode = channel;

        findViewById(R.id.iv_close).setOnClickListener(v -> onBackPressed());

        // finish() removes this screen after login starts, so pressing back from login does not
        // return here.
        findViewById(R.id.tv_login).setOnClickListener(v -> {
            startActivity(new Intent(this, LoginActivity2.class));
            finish();
        });

        findViewById(R.id.btn_register).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                submitRegister();
            }
        });

        findViewById(R.id.btn_free_try_login).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View v) {
                freeTryLogin();
            }
        });

        findViewById(R.id.tv_agreement).setOnClickListener(v -> {
            startActivity(new Intent(this, LegalNoteActivity.class));
        });
    }

    /**
     * The options decide which extra rows appear. If the request fails, the message is shown and
     * the screen closes, so registration never shows without its option rows.
     */
    private void loadRegOptions() {
        LotteryApi.getInstance()
                .loadRegOptions(this, new BaseObserver<List<RegOption>>(this) {
                    @Override
                    protected void onSuccess(long time, List<RegOption> options) {
                        addRegOptions(options);
                    }

                    @Override
                    protected void onFailure(int errorCode, String message) {
                        ToastUtils.show(message);
                        finish();
                    }
                });
    }

    @Override
    public void onBackPressed() {
        // Back first hides a visible soft keyboard and leaves the screen only when pressed while
        // the keyboard is hidden; the close icon also goes through here.
        InputMethodManager imm = (InputMethodManager) getSystemService(
                Context.INPUT_METHOD_SERVICE);
        if (KeyboardUtil.isSoftInputShown(this)) {
            imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); // 强制隐藏键盘
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Options are matched by type 0 to 5 (real name, QQ, phone, email, WeChat, invite code) and
     * are used only when show is 1; other types and hidden options are skipped. A matched option
     * inflates its row, sets its required flag, marks the hint optional when the field is not
     * required, and appends the row in list order. If the list repeats a type, another row is
     * added and the field points at the last one, so submit reads only that row.
     */
    private void addRegOptions(List<RegOption> options) {
        for (RegOption regOption : options) {
            if (regOption.type == 0 && regOption.show == 1) {
                realNameRequired = regOption.required == 1;
                View realNameView = View.inflate(this,
                        R.layout.layout_register_item_realname,
                        null);
                realNameInput = realNameView.findViewById(R.id.et_real_name);
                if (!realNameRequired) {
                    realNameInput.setHint(getString(R.string.reg_real_name_hint)+"（选填）");
                }
                optionsContainer.addView(realNameView);
                continue;
            }

            if (regOption.type == 1 && regOption.show == 1) {
                qqRequired = regOption.required == 1;
                View qqView = View.inflate(this, R.layout.layout_register_item_qq, null);
                qqInput = qqView.findViewById(R.id.et_qq);
                if (!qqRequired) {
                    qqInput.setHint(getString(R.string.reg_qq_hint)+"（选填）");
                }
                optionsContainer.addView(qqView);
                continue;
            }

            if (regOption.type == 2 && regOption.show == 1) {
                phoneRequired = regOption.required == 1;
                View phoneView = View.inflate(this, R.layout.layout_register_item_phone, null);
                phoneInput = phoneView.findViewById(R.id.et_phone);
                if (!phoneRequired) {
                    phoneInput.setHint(getString(R.string.reg_phone_hint)+"（选填）");
                }
                optionsContainer.addView(phoneView);
                continue;
            }

            if (regOption.type == 3 && regOption.show == 1) {
                emailRequired = regOption.required == 1;
                View emailView = View.inflate(this, R.layout.layout_register_item_email, null);
                emailInput = emailView.findViewById(R.id.et_email);
                if (!emailRequired) {
                    emailInput.setHint(getString(R.string.reg_email_hint)+"（选填）");
                }
                optionsContainer.addView(emailView);
                continue;
            }

            if (regOption.type == 4 && regOption.show == 1) {
                wechatRequired = regOption.required == 1;
                View wechatView = View.inflate(this, R.layout.layout_register_item_wechat, null);
                wechatInput = wechatView.findViewById(R.id.et_wechat);
                if (!wechatRequired) {
                    wechatInput.setHint(getString(R.string.reg_wechat_hint)+"（选填）");
                }
                optionsContainer.addView(wechatView);
                continue;
            }

            if (regOption.type == 5 && regOption.show == 1) {
                inviteCodeRequired = regOption.required == 1;
                View inviteCodeView = View.inflate(this, R.layout.layout_register_item_invite,
                        null);
                inviteCodeInput = inviteCodeView.findViewById(R.id.et_invite_code);
                if (!inviteCodeRequired) {
                    inviteCodeInput.setHint(getString(R.string.reg_invite_code_hint)+"（选填）");
                }
                // A preset code fills the invite row and disables it so it cannot be edited; with
                // no preset the row stays editable.
                if (!TextUtils.isEmpty(inviteCode)) {
                    inviteCodeInput.setText(inviteCode);
                    inviteCodeInput.setEnabled(false);
                }
                optionsContainer.addView(inviteCodeView);
                continue;
            }
        }
    }

    /**
     * Inputs are trimmed and then checked in a fixed order; the first failing check shows its
     * message and stops. Only when all checks pass are empty values turned into null and sent to
     * doRegister.
     */
    private void submitRegister() {
        String account = usernameInput.getText().toString().trim();
        String password = passwordInput.getText().toString().trim();
        String ensurePassword = ensurePasswordInput.getText().toString().trim();
        String realName = realNameInput == null ?
                "" :
                realNameInput.getText().toString().trim();
        String QQ = qqInput == null ? "" : qqInput.getText().toString().trim();
        String phone = phoneInput == null ? "" : phoneInput.getText().toString().trim();
        String email = emailInput == null ? "" : emailInput.getText().toString().trim();
        String wechat = wechatInput == null ?
                "" :
                wechatInput.getText().toString().trim();
        // When the invite row is not shown, the preset field value is used instead, and it may be
        // null or empty.
        String inviteCode = inviteCodeInput == null ?
                this.inviteCode :
                inviteCodeInput.getText().toString().trim();

        if (!agreementCheckBox.isChecked()) {
            ToastUtils.show("请阅读并同意《用户服务协议》");
        } else if (TextUtils.isEmpty(account)) {
            ToastUtils.show(getString(R.string.username_hint));
        } else if (!account.matches("^[A-Za-z0-9]{4,16}+$")) {
            ToastUtils.show(getString(R.string.account_forbidden));
        } else if (TextUtils.isEmpty(password)) {
            ToastUtils.show(getString(R.string.password_hint));
        } else if (!password.matches("^[a-zA-Z0-9_]{6,12}+$")) {
            ToastUtils.show(getString(R.string.password_forbidden));
        } else if (!ensurePassword.equals(password)) {
            ToastUtils.show(getString(R.string.password_not_con));
        } else if (realNameRequired && !ValidateUtils.isValidRealName(realName)) {
            ToastUtils.show("真实姓名由2-15个中文组成");
        } else if (qqRequired && !ValidateUtils.isValidQq(QQ)) {
            ToastUtils.show(getString(R.string.verify_limit_qq));
        } else if (phoneRequired && !ValidateUtils.isValidPhone(phone)) {
            ToastUtils.show(getString(R.string.verify_limit_mobile));
        } else if (emailRequired && !ValidateUtils.isValidEmail(email)) {
            ToastUtils.show(getString(R.string.verify_limit_email));
        } else if (wechatRequired && !ValidateUtils.isValidPassword(wechat)) {
            ToastUtils.show(getString(R.string.verify_limit_wechat));
        } else if (inviteCodeRequired && TextUtils.isEmpty(inviteCode)) {
            ToastUtils.show(getString(R.string.verify_limit_invite));
        } else if (!TextUtils.isEmpty(inviteCode)&&"00000000".equals(inviteCode)) {
            ToastUtils.show("邀请码不存在");
        } else if (!TextUtils.isEmpty(inviteCode)&&inviteCode.length() < 8) {
            ToastUtils.show("邀请码不能少于8位数");
        } else if (!TextUtils.isEmpty(inviteCode)&&inviteCode.length() > 8) {
            ToastUtils.show("邀请码不能大于8位数");
        }else if (!TextUtils.isEmpty(inviteCode)&&!inviteCode.matches("^[1-9][0-9]{7}")) {
            ToastUtils.show("邀请码只能是8位纯数字(不能0开头)");
        } else {
            // Empty strings become null, so unused fields are passed as null rather than as empty
            // text.
            doRegister(account,
                    password,
                    TextUtils.isEmpty(inviteCode) ? null : inviteCode,
                    TextUtils.isEmpty(realName) ? null : realName,
                    TextUtils.isEmpty(QQ) ? null : QQ,
                    TextUtils.isEmpty(phone) ? null : phone,
                    TextUtils.isEmpty(email) ? null : email,
                    TextUtils.isEmpty(wechat) ? null : wechat);
        }
    }

    /**
     * The trial path passes no register call because registerAndLogin builds the guest request
     * itself once the session response arrives.
     */
    private void freeTryLogin() {
        registerAndLogin(true, null);
    }

    private void doRegister(String account,
                            String password,
                            String inviteCode,
                            String realName,
                            String QQ,
                            String phone,
                            String email,
                            String wechat) {

        // The register Flowable is built here and handed to registerAndLogin, which returns it
        // from flatMap only after the session step succeeds.
        registerAndLogin(false,
                LotteryApi.getInstance()
                        .register(null,
                                account,
                                password,
                                inviteCode,
                                realName,
                                QQ,
                                phone,
                                email,
                                wechat));
    }

    /**
     * Sets the visitor flag before any request, then fetches a session. A non-zero code is thrown
     * as an exception carrying the server message; otherwise the session ID is stored and the
     * matching register stream follows. Results arrive on the main thread through
     * RxSchedulers.ioMain, and the stream is bound to this activity's lifecycle.
     */
    private void registerAndLogin(boolean freeTry,
                                  Flowable<BaseResp<UserModel>> regCall) {
        AccountProvider.getInstance().setVisitorAccount(freeTry);
        LotteryApi.getInstance()
                .getSession()
                .flatMap((Function) (Function<BaseResp, Publisher>) resp -> {
                    if (resp.code != 0) {
                        throw new RuntimeException(resp.msg);
                    } else {
                        // The session ID is stored before the register stream is returned, so it
                        // is already set when flatMap subscribes to that stream.
                        AccountProvider.getInstance().setSessionId(((SessionModel) resp.data).sessionId);
                        // a free trial registers a guest account named after the server time
                        return freeTry ?
                                LotteryApi.getInstance()
                                        .register(null,
                                                "gu" + resp.system_time,
                                                "123456",
                                                null,
                                                null,
                                                null,
                                                "123456790",
                                                null,
                                                null) :
                                regCall;
                    }
                })
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<UserModel>(this) {
                    @Override
                    protected void onSuccess(long time, UserModel userModel) {
                        // On success the account is saved to preferences, cached as the current
                        // user and tagged on crash reports before the screen closes. finish() does
                        // not end this method, so the refresh and chat steps below still run.
                        SpUtils.putString("sp_account", userModel.account);
                        AccountProvider.getInstance().setUserInfo(userModel);
                        CrashReport.putUserData(getApplicationContext(),
                                "account",
                                userModel.account);
                        finish();

                        LotteryRefreshManager.getInstance().init();
                        LotteryRefreshManager.getInstance().fetchLotteries();
                        // With the chat room preference on, the existing chat socket is destroyed
                        // once the new account is in place.
                        if (SpUtils.getBoolean("key_show_chat_room", false)) {
                            ChatSocketManager.getInstance().destroy();
                        }
                    }

                    @Override
                    protected void onFailure(int errorCode, String message) {
                        // Code 600 only shows a fixed message and keeps the session ID and visitor
                        // flag. Every other failure also clears both values set at the start, so a
                        // failed trial does not leave the visitor flag on.
                        if (errorCode == 600) {
                            ToastUtils.show("用户名或者密码含有敏感字符，请修改后重新提交");
                        } else {
                            ToastUtils.show(message);
                            AccountProvider.getInstance().setSessionId("");
                            AccountProvider.getInstance().setVisitorAccount(false);
                        }
                    }
                });
    }

    @Override
    public void toggleLoading(String message) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        } else {
            loadingDialog = new LoadingDialog(this);
            loadingDialog.setMessage(message);
            loadingDialog.setDialogOptions(false,false)
                    .show();
        }
    }
}
