/*
 * Lets a logged-in user change either the login password or the trade password, each on its own
 * page of a two-page ViewPager with a matching tab label and underline. onCreate calls bindViews,
 * which finds the pager and title bar, then initViews, which fills the pager, and then highlights
 * tab 0. Each EditText gets a MessageTextWatcher bound to one of six BridgeEntity holders, and the
 * check methods read those holders when a confirm button is pressed. onModifyLoginClick and
 * onModifyTradeClick send a logged-out user to login; otherwise they validate, show a loading
 * dialog and send the old and new passwords to the matching LotteryApi call.
 */
package com.ixnetro.lot.component.ui.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.example.chatinput.utils.KeyboardUtil;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.widget.TitleBarView;
import com.ixnetro.lot.R;
import com.ixnetro.lot.adapter.ViewPagerAdapter;
import com.ixnetro.lot.component.ui.base.BaseAbUIActivity;
import com.ixnetro.lot.entity.BridgeEntity;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ToastUtils;
import com.google.gson.JsonElement;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

@Route(path = "/wwc/securityCenter")
public class AccountSecurityActivity extends BaseAbUIActivity {

    private TitleBarView titleBar;

    private ViewPager viewPager;
    private ViewPagerAdapter pagerAdapter;
    /**
     * Tab labels and underline views are kept in pager order, so index i in each list and page i
     * of the pager all belong to the same tab.
     */
    private List<TextView> tabTexts;
    private List<View> navViews;

    /**
     * Each holder is handed to the MessageTextWatcher of one field; the check and request methods
     * read its message as that field's text.
     */
    private BridgeEntity oldLoginPwd = new BridgeEntity();
    private BridgeEntity newLoginPwd = new BridgeEntity();
    private BridgeEntity confirmLoginPwd = new BridgeEntity();

    private BridgeEntity oldTradePwd = new BridgeEntity();
    private BridgeEntity newTradePwd = new BridgeEntity();
    private BridgeEntity confirmTradePwd = new BridgeEntity();


    protected void initViews() {
        // Index 0 is the login-password tab and index 1 the trade-password tab, matching the pages
        // added below.
        navViews = new ArrayList<>();

        tabTexts = new ArrayList<>();
        TextView tv_modify_login_pwd = findViewById(R.id.tv_modify_login_pwd);
        TextView tv_modify_trade_pwd = findViewById(R.id.tv_modify_trade_pwd);
        tabTexts.add(tv_modify_login_pwd);
        tabTexts.add(tv_modify_trade_pwd);


        View v_nav_login_pwd = findViewById(R.id.v_nav_login_pwd);
        View v_nav_trade_pwd = findViewById(R.id.v_nav_trade_pwd);
        navViews.add(v_nav_login_pwd);
        navViews.add(v_nav_trade_pwd);


        // Both pages are inflated with no parent and handed to the adapter, which owns them from
        // then on.
        List<View> adapterList = new ArrayList<>();
        View loginPasswordPage = LayoutInflater.from(this).inflate(R.layout.layout_modify_login_pwd, null);
        View tradePasswordPage = LayoutInflater.from(this).inflate(R.layout.layout_modify_trade_pwd, null);
        adapterList.add(loginPasswordPage);
        adapterList.add(tradePasswordPage);

        pagerAdapter = new ViewPagerAdapter(adapterList);
        // Page order here sets the index order that showTab, onModifyPwdClick and onPageSelected rely on.
        viewPager.setAdapter(pagerAdapter);
        //修改登录密码
        EditText et_old_login_pwd = loginPasswordPage.findViewById(R.id.et_old_login_pwd);
        // One watcher per field, each bound to its own holder, so the three login fields and three
        // trade fields never share state.
        et_old_login_pwd.addTextChangedListener(new MessageTextWatcher(oldLoginPwd));
        EditText et_new_login_pwd = loginPasswordPage.findViewById(R.id.et_new_login_pwd);
        et_new_login_pwd.addTextChangedListener(new MessageTextWatcher(newLoginPwd));
        EditText et_confirm_login_pwd = loginPasswordPage.findViewById(R.id.et_confirm_login_pwd);
        et_confirm_login_pwd.addTextChangedListener(new MessageTextWatcher(confirmLoginPwd));

        // Both confirm buttons and both tab labels share commonClickListener; the overrides below
        // are where those clicks take effect.
        View btn_modify_login_ok = loginPasswordPage.findViewById(R.id.btn_modify_login_ok);
        btn_modify_login_ok.setOnClickListener(commonClickListener);

        EditText et_old_trade_pwd = tradePasswordPage.findViewById(R.id.et_old_trade_pwd);
        et_old_trade_pwd.addTextChangedListener(new MessageTextWatcher(oldTradePwd));
        EditText et_new_trade_pwd = tradePasswordPage.findViewById(R.id.et_new_trade_pwd);
        et_new_trade_pwd.addTextChangedListener(new MessageTextWatcher(newTradePwd));
        EditText et_confirm_trade_pwd = tradePasswordPage.findViewById(R.id.et_confirm_trade_pwd);
        et_confirm_trade_pwd.addTextChangedListener(new MessageTextWatcher(confirmTradePwd));
        View btn_modify_trade_ok = tradePasswordPage.findViewById(R.id.btn_modify_trade_ok);
        btn_modify_trade_ok.setOnClickListener(commonClickListener);

    }

    /**
     * Highlights tab id: only its underline is VISIBLE and its label turns theme_color, while
     * every other tab gets INVISIBLE (which still keeps its space) and tv_gray; an id outside 0..1
     * leaves every tab grey.
     */
    private void showTab(int id) {
        for (int i = 0; i < navViews.size(); i++) {
            View navView = navViews.get(i);
            TextView navText = tabTexts.get(i);
            if (i == id) {
                navView.setVisibility(View.VISIBLE);
                navText.setTextColor(getResources().getColor(R.color.theme_color));
            } else {
                navView.setVisibility(View.INVISIBLE);
                navText.setTextColor(getResources().getColor(R.color.tv_gray));
            }
        }
    }

    // 判断交易密码的格式是否正确
    private boolean checkTradePwdInput() {
        // Rules run in order: old, new and confirm each non-empty, new differs from old, confirm
        // equals new. The first rule that fails shows its toast and returns false. No length or
        // character rule is applied to the trade password.
        if (oldTradePwd.message.equals("")) {
            ToastUtils.showToast(this, R.string.old_pwd_not_null);
            return false;
        }
        if (newTradePwd.message.equals("")) {
            ToastUtils.showToast(this, R.string.new_pwd_not_null);
            return false;
        }
        if (confirmTradePwd.message.equals("")) {
            ToastUtils.showToast(this, R.string.confirm_new_pwd_not_null);
            return false;
        }
        // Example: old "abc123" and new "abc123" stop here even when confirm also matches.
        if (oldTradePwd.message.equals(newTradePwd.message)) {
            ToastUtils.showToast(this, R.string.old_new_pwd_not_same);
            return false;
        }
        if (!confirmTradePwd.message.equals(newTradePwd.message)) {
            ToastUtils.showToast(this, R.string.confirm_new_pwd_not_same);
            return false;
        }

        return true;
    }

    // 判断登录密码的格式是否正确
    private boolean checkLoginPwdInput() {
        // Same order as the trade check, but a format rule on the new password sits between the
        // empty checks and the same-as-old check.
        if (oldLoginPwd.message.equals("")) {
            ToastUtils.showToast(this, R.string.old_pwd_not_null);
            return false;
        }
        if (newLoginPwd.message.equals("")) {
            ToastUtils.showToast(this, R.string.new_pwd_not_null);
            return false;
        }
        if ("".equals(confirmLoginPwd.message)) {
            ToastUtils.showToast(this, R.string.modify_confirm_pwd_in);
            return false;
        }
        //新密码输入格式限制在6-12位
        if (!newLoginPwd.message.matches("^[a-zA-Z0-9_]{6,12}+$") || newLoginPwd.message.length() < 6) {
            // Reached when the new password is not 6 to 12 characters made only of ASCII letters,
            // digits or underscore; "abc12" (five characters) and "abc-123" land here, "abc_123"
            // passes.
            ToastUtils.showToast(this, R.string.pwd_limit_612);
            return false;
        }

        if (oldLoginPwd.message.equals(newLoginPwd.message)) {
            ToastUtils.showToast(this, R.string.old_new_pwd_not_same);
            return false;
        }
        if (!confirmLoginPwd.message.equals(newLoginPwd.message)) {
            ToastUtils.showToast(this, R.string.confirm_new_pwd_not_same);
            return false;
        }

        return true;
    }

    /**
     * bindViews must run before initViews, because initViews sets the adapter on the viewPager
     * that bindViews finds; in the other order viewPager would still be null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_security);
        bindViews();
        initViews();
        //默认显示登录密码
        showTab(0);
    }

    protected void bindViews() {
        titleBar = findViewById(R.id.tbv_security);
        // The login title matches page 0, which is shown first.
        titleBar.setTitleMainText(getString(R.string.modify_login_pwd));
        titleBar.setOnLeftTextClickListener(view -> finish());


        viewPager = findViewById(R.id.vp_modify_content);
        findViewById(R.id.tv_modify_login_pwd).setOnClickListener(commonClickListener);
        findViewById(R.id.tv_modify_trade_pwd).setOnClickListener(commonClickListener);
        // Swiping reaches onPageSelected, which updates the tab highlight and the title; position
        // 0 is the login page and any other position the trade page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                showTab(position);
                if (position == 0) {
                    titleBar.setTitleMainText(getString(R.string.modify_login_pwd));
                } else {
                    titleBar.setTitleMainText(getString(R.string.modify_trade_pwd));
                }

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });

    }


    /**
     * A logged-out user is sent to LoginActivity2 without validation. The loading dialog appears
     * only once validation passes, so a failed check leaves just its toast.
     */
    @Override
    protected void onModifyTradeClick() {
        if (!isUserLoggedIn()) {
            startActivity(new Intent(this, LoginActivity2.class));
            return;
        }

        if (checkTradePwdInput()) {
            showLoadingDialog(getString(R.string.loading_show), true, false);
            requestTradePwdChange(oldTradePwd.message, newTradePwd.message);
        }
    }

    @Override
    protected void onModifyLoginClick() {
        if (!isUserLoggedIn()) {
            startActivity(new Intent(this, LoginActivity2.class));
            return;
        }

        if (checkLoginPwdInput()) {
            showLoadingDialog(getString(R.string.loading_show), true, false);
            requestLoginPwdChange(oldLoginPwd.message, newLoginPwd.message);
        }
    }

    /**
     * Tab-label path: showTab runs at once, and setCurrentItem also calls onPageSelected when the
     * page actually changes, which updates the title.
     */
    @Override
    protected void onModifyPwdClick(int id) {
        showTab(id);
        viewPager.setCurrentItem(id);
    }

    /**
     * While the soft keyboard is up, back toggles it away and stays; only when no keyboard is
     * shown does it close the screen.
     */
    @Override
    protected void onBackClick() {
        InputMethodManager inputMethodManager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (KeyboardUtil.isSoftInputShown(this)) {
            inputMethodManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
        } else {
            finish();
        }
    }

    /**
     * The old password goes under "password" and the new one under "payPassword" to resetPassword.
     * Success dismisses the dialog, toasts and closes the screen; failure dismisses the dialog and
     * shows the server message, leaving the fields filled for another try.
     */
    private void requestLoginPwdChange(String oldPwd, String newPwd) {
        Map<String, String> mapData = new HashMap<>();
        mapData.put("password", oldPwd);
        mapData.put("payPassword", newPwd);
        LotteryApi.getInstance().resetPassword(mapData)
                .compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    protected void onSuccess(long systemTime, JsonElement message) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(AccountSecurityActivity.this, R.string.new_pwd_suc);
                        finish();
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(AccountSecurityActivity.this, message);
                    }
                });
    }

    /**
     * The old and new trade passwords go under the same two keys to setPayPassword. Success toasts
     * and closes the screen; failure dismisses the dialog and shows the server message.
     */
    private void requestTradePwdChange(String oldPwd, String newPwd) {
        Map<String, String> mapData = new HashMap<>();
        mapData.put("password", oldPwd);
        mapData.put("payPassword", newPwd);
        LotteryApi.getInstance().setPayPassword(mapData).compose(RxSchedulers.ioMain())
                .compose(bindLifecycle())
                .subscribe(new BaseObserver<JsonElement>() {
                    @Override
                    protected void onSuccess(long systemTime, JsonElement message) {
                        ToastUtils.showToast(AccountSecurityActivity.this, R.string.new_trade_pwd_suc);
                        finish();
                    }

                    @Override
                    protected void onFailure(int code, String message) {
                        dismissLoadingDialog();
                        ToastUtils.showToast(AccountSecurityActivity.this, message);
                    }
                });
    }
}
