/*
 * Edits one profile field of a user and submits it to the server; the field is chosen by the
 * "field" intent extra. initData reads the extras and wires the title bar and confirm button.
 * setupEditText then prefills the box and sets a per-field hint, input type and length cap before
 * attaching a watcher that keeps the counter label and confirm button in step with the text.
 * submitChange checks the trimmed text and sends it through one of three requests. Each successful
 * request hides the keyboard, sets RESULT_OK and finishes.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.example.chatinput.utils.KeyboardUtil;
import com.ixnetro.base.model.ChatAccountModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.BaseActivity;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.okhttp.ResponseHandler;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.ValidateUtils;
import com.google.gson.JsonElement;

import java.util.HashMap;
import java.util.Map;

/**
 * 修改用户信息
 */
public class UpdateUserInfoActivity extends BaseActivity {

    private Button confirmButton;
    private EditText editText;
    private TextView limitView;
    private InputMethodManager inputMethodManager;

    /**
     * These are filled from intent extras in initData. fieldName picks the branch in three
     * separate switches (setupEditText, its text watcher and submitChange), so a new field value
     * has to be added to all three. A null field throws NullPointerException at the first switch,
     * because a string switch calls hashCode. originalValue is what the watcher compares against,
     * so the button stays disabled until the text differs from it.
     */
    private String userId;
    private String fieldName;
    private String originalValue;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_update_user_info;
    }

    @Override
    protected void initData(Bundle savedInstanceState) {
        inputMethodManager = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
        TitleBarView titleView = findViewById(R.id.title_bar);
        editText = findViewById(R.id.et_user_info);
        limitView = findViewById(R.id.tv_edit_limit);
        confirmButton = findViewById(R.id.btn_confirm);

        Intent intent = getIntent();
        userId = intent.getStringExtra("user_id");
        String title = intent.getStringExtra("title");
        fieldName = intent.getStringExtra("field");
        originalValue = intent.getStringExtra("before_change");

        titleView.setTitleMainText(title);
        titleView.setOnLeftTextClickListener(v -> onBackPressed());

        confirmButton.setOnClickListener(v -> submitChange());

        // The extras must be read before this call, because it switches on fieldName and prefills
        // from originalValue.
        setupEditText();
    }

    private void setupEditText() {
        InputFilter.LengthFilter[] lengthFilters = new InputFilter.LengthFilter[1];

        // Prefill the box and put the cursor at the end. An empty or missing before_change leaves
        // the box empty, showing only the hint.
        if (!TextUtils.isEmpty(originalValue)) {
            editText.setText(originalValue);
            editText.setSelection(originalValue.length());
        }

        // Each capped case sets a single LengthFilter, and the counter starts from the prefilled
        // length: before_change "abc" for qq shows 3/12. email and wechat get no filter and no
        // counter text.
        switch (fieldName) {
            case "username":
                editText.setHint("请输入您的真实姓名");
                lengthFilters[0] = new InputFilter.LengthFilter(15);
                editText.setFilters(lengthFilters);
                limitView.setText(String.format("%s/15", editText.getText().length()));
                break;
            case "phone":
                // phone and mark_friend also force the counter visible; for the other capped
                // fields, its visibility is left as the layout sets it.
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                editText.setHint("请输入您的手机号码");
                lengthFilters[0] = new InputFilter.LengthFilter(11);
                editText.setFilters(lengthFilters);
                limitView.setText(String.format("%s/11", editText.getText().length()));
                limitView.setVisibility(View.VISIBLE);
                break;
            case "qq":
                editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                editText.setHint("请输入您的QQ号码");
                lengthFilters[0] = new InputFilter.LengthFilter(12);
                editText.setFilters(lengthFilters);
                limitView.setText(String.format("%s/12", editText.getText().length()));
                break;
            case "email":
                editText.setHint("请输入您的邮箱");
                break;
            case "wechat":
                editText.setHint("请输入您的微信号");
                break;
            case "chat_nickname":
                editText.setHint("请输入您的聊天室昵称");
                lengthFilters[0] = new InputFilter.LengthFilter(6);
                editText.setFilters(lengthFilters);
                limitView.setText(String.format("%s/6", editText.getText().length()));
                // chat_nickname ignores before_change and prefills from ChatManager's chat account
                // instead. It clears the box when there is no account or no nickname, then moves
                // the cursor to the end of whatever was set.
                ChatAccountModel account = ChatManager.getInstance().account;
                if (account != null && !TextUtils.isEmpty(account.nickname)) {
                    editText.setText(account.nickname);
                } else {
                    editText.setText("");
                }
                editText.setSelection(editText.getText().length());
                break;
            case "mark_friend":
                editText.setHint("请输入好友备注");
                lengthFilters[0] = new InputFilter.LengthFilter(50);
                editText.setFilters(lengthFilters);
                limitView.setText(String.format("%s/50", editText.getText().length()));
                limitView.setVisibility(View.VISIBLE);
                break;
        }

        // The watcher is registered after all prefilling, so the setText calls above do not fire
        // it. The counter and button only react to edits made after this point.
        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The counter uses the raw length, while the button check uses the trimmed text.
                // Typing two spaces for phone shows 2/11 and keeps the button disabled, and so
                // does text equal to originalValue.
                String editedText = s.toString().trim();
                switch (fieldName) {
                    // username only refreshes its counter; it never changes the button's enabled
                    // state.
                    case "username":
                        limitView.setText(String.format("%s/15", s.length()));
                        break;
                    case "phone":
                        limitView.setText(String.format("%s/11", s.length()));
                        if (TextUtils.isEmpty(editedText) || editedText.equals(originalValue)) {
                            confirmButton.setEnabled(false);
                        } else {
                            confirmButton.setEnabled(true);
                        }
                        break;
                    case "qq":
                        limitView.setText(String.format("%s/12", s.length()));
                        if (TextUtils.isEmpty(editedText) || editedText.equals(originalValue)) {
                            confirmButton.setEnabled(false);
                        } else {
                            confirmButton.setEnabled(true);
                        }
                        break;
                    case "chat_nickname":
                        limitView.setText(String.format("%s/6", s.length()));
                        if (TextUtils.isEmpty(editedText) || editedText.equals(originalValue)) {
                            confirmButton.setEnabled(false);
                        } else {
                            confirmButton.setEnabled(true);
                        }
                        break;
                    case "mark_friend":
                        limitView.setText(String.format("%s/50", s.length()));
                        if (TextUtils.isEmpty(editedText) || editedText.equals(originalValue)) {
                            confirmButton.setEnabled(false);
                        } else {
                            confirmButton.setEnabled(true);
                        }
                        break;
                    // This covers email, wechat and any other field name: no counter update, only
                    // the rule that enables the button for non-empty text that differs from
                    // originalValue.
                    default:
                        if (TextUtils.isEmpty(editedText) || editedText.equals(originalValue)) {
                            confirmButton.setEnabled(false);
                        } else {
                            confirmButton.setEnabled(true);
                        }
                        break;
                }
            }
        });
    }

    /**
     * Every check uses the trimmed text, and a failed check shows a toast and returns before any
     * request. chat_nickname and mark_friend start their own requests and return. mark_friend is
     * sent with no check here; only the watcher's empty-text rule stands before it. All other
     * cases, including unknown field names, fall through to submitField.
     */
    private void submitChange() {
        String content = editText.getText().toString().trim();
        switch (fieldName) {
            case "username":
                if (!ValidateUtils.isValidRealName(content)) {
                    ToastUtils.show("真实姓名由2-15个中文组成");
                    return;
                }
                break;
            case "phone":
                if (!ValidateUtils.isValidPhone(content)) {
                    ToastUtils.show(getString(R.string.verify_limit_mobile));
                    return;
                }
                break;
            case "qq":
                if (!ValidateUtils.isValidQq(content)) {
                    ToastUtils.show(getString(R.string.verify_limit_qq));
                    return;
                }
                break;
            case "email":
                if (!ValidateUtils.isValidEmail(content)) {
                    ToastUtils.show(getString(R.string.verify_limit_email));
                    return;
                }
                break;
            case "wechat":
                if (!ValidateUtils.isValidPassword(content)) {
                    ToastUtils.show(getString(R.string.verify_limit_wechat));
                    return;
                }
                break;
            case "chat_nickname":
                if (!ValidateUtils.isValidUsername(content)) {
                    ToastUtils.show("昵称需由2-6位汉字/字母/数字组成(一个汉字占2位)");
                    return;
                }
                updateNickname(content);
                return;
            case "mark_friend":
                updateRemark(content);
                return;
        }
        submitField(content);
    }

    /**
     * Sends a two-entry map keyed by userId and by the field name itself, for example {userId: id,
     * qq: "12345"} for the qq field. On failure the server message is shown as a toast, and the
     * screen stays open so the user can try again.
     */
    private void submitField(String content) {
        Map<String, Object> params = new HashMap<>(2);
        params.put("userId", userId);
        params.put(fieldName, content);
        LotteryApi.getInstance().updateProfile(this, params, new BaseObserver<Object>() {
            @Override
            protected void onSuccess(long systemTime, Object result) {
                hideInputMethod();
                ToastUtils.show("操作成功");
                setResult(RESULT_OK);
                finish();
            }

            @Override
            protected void onFailure(int code, String msg) {
                ToastUtils.show(msg);
            }
        });
    }

    /**
     * A back press first closes a visible soft keyboard. Only a press made with the keyboard
     * already hidden leaves the screen.
     */
    @Override
    public void onBackPressed() {
        if (KeyboardUtil.isSoftInputShown(UpdateUserInfoActivity.this)) {
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);//强制隐藏键盘
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Called by each success path before finish, so the keyboard is closed first; when no keyboard
     * is shown, nothing happens.
     */
    private void hideInputMethod() {
        if (KeyboardUtil.isSoftInputShown(UpdateUserInfoActivity.this)) {
            inputMethodManager.toggleSoftInput(InputMethodManager.HIDE_NOT_ALWAYS, 0);//强制隐藏键盘
        }
    }

    /**
     * Needs the chat account's openid; without it a toast is shown and nothing is sent. The
     * request is composed with RxSchedulers.ioMain and with bindToLifecycle, which ends the
     * subscription along with the activity's lifecycle.
     */
    private void updateNickname(final String nickname) {
        ChatAccountModel account = ChatManager.getInstance().account;
        if (account == null || TextUtils.isEmpty(account.openid)) {
            ToastUtils.show("信息丢失，不可以修改昵称");
            return;
        }
        LotteryApi.getInstance()
                .updateNickname(nickname, account.openid)
                .compose(RxSchedulers.ioMain())
                .compose(bindToLifecycle())
                .subscribe(new BaseObserver<Object>() {
                    @Override
                    protected void onSuccess(long systemTime, Object result) {
                        hideInputMethod();
                        // Writes the accepted nickname back into ChatManager's in-memory account
                        // and current role, since nothing reloads them here.
                        ChatManager.getInstance().account.nickname = nickname;
                        ChatManager.getInstance().currentRole.setNickname(nickname);
                        ToastUtils.show("操作成功");
                        setResult(RESULT_OK);
                        finish();
                    }

                    @Override
                    protected void onFailure(int code, String msg) {
                        ToastUtils.show(msg);
                    }
                });
    }

    /**
     * Sends the remark for the friend identified by userId. Only success is handled in this class:
     * it hides the keyboard, sets RESULT_OK and finishes.
     */
    private void updateRemark(final String remark) {
        LotteryApi.getInstance()
                .updateRemark(this, userId, remark, new ResponseHandler<JsonElement>() {
                    @Override
                    protected void onSuccess(long systemTime, JsonElement result) {
                        hideInputMethod();
                        ToastUtils.show("操作成功");
                        setResult(RESULT_OK);
                        finish();
                    }
                });

    }
}
