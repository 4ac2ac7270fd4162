/*
 * Base activity for screens with a shared top bar. Subclasses call initTopViews to look up the
 * bar's views, then bindTopClicks to route their clicks through commonClickListener. That listener
 * forwards each known view id to an empty hook method that subclasses override. Results of bridge
 * work arrive as Messages on bridgeHandler, whose BRIDGE_CODE value selects a hook, and most of
 * those hooks first dismiss the one loading dialog kept in loadingDialog. The login flag is fed by
 * EventBus events, and onDestroy clears pending bridge messages and the dialog before the parent's
 * teardown runs.
 */
package com.ixnetro.lot.component.ui.base;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.LoginActivity2;
import com.ixnetro.lot.component.ui.activity.RegisterActivity2;
import com.ixnetro.lot.entity.BridgeEntity;
import com.ixnetro.lot.entity.MsgReceiverEntity;
import com.ixnetro.lot.util.ToastUtils;

import org.greenrobot.eventbus.Subscribe;

public abstract class BaseAbUIActivity extends BaseActivity {
    /**
     * These fields stay null until initTopViews runs, so bindTopClicks, switchLoginReg, setTitle
     * and showTopBackOnly all need initTopViews called first.
     */
    protected ImageView topBackImage, topArrowImage, titleRightImage, topShowImage;
    protected TextView titleText, titleRightText;
    protected RelativeLayout topContainer, titleImgContainer;
    protected ProgressBar lotteryProgress, playWayProgress;
    protected LinearLayout topBackLayout, showFlagLayout;
    protected FrameLayout loginRegContainer;
    /**
     * Holds at most one dialog and is null when none is showing; showLoadingDialog replaces it and
     * dismissLoadingDialog clears it.
     */
    protected com.ixnetro.base.widget.dialog.LoadingDialog loadingDialog = null;

    /**
     * Meets the parent's LoadingDialog contract with a dialog that the back key can cancel but a
     * touch outside cannot.
     */
    @Override
    public void toggleLoading(String msg) {
        showLoadingDialog(msg, true, false);
    }

    @Override
    public void dismissLoading() {
        dismissLoadingDialog();
    }

    protected abstract void initViews();

    /**
     * Receives events because BaseActivity.onCreate registers this activity with EventBus; with
     * the default thread mode it runs on the posting thread. It only stores the flag and does not
     * refresh any view.
     */
    @Subscribe
    public void receiveOnlineServiceStatus(MsgReceiverEntity msg) {
        this.logined = msg.logined;
    }

    protected void onRefreshRequested() {
        // empty
    }

    protected void onTopArrowClick() {
        // empty
    }

    /**
     * Set only by receiveOnlineServiceStatus, so it can differ from isUserLoggedIn, which asks
     * AccountProvider on every call.
     */
    protected boolean logined = false; // 是否登录
    protected void onBackClick() {
        // empty
    }

    protected void onClearListClick() {
        // empty
    }

    protected void onLastIssueClick(int lotteryId) {
        // empty
    }

    protected void onBankSubmitClick() {
        // empty
    }

    protected void onSelMachineClick() {
        // empty
    }

    protected void onModifyTradeClick() {
        // empty
    }

    protected void onModifyLoginClick() {
        // empty
    }

    protected void onModifyPwdClick(int modifyAction) {
        // empty
    }

    protected void onCancelOrderClick() {
        // empty
    }

    protected void onOrderBuyClick() {

    }

    protected void onAccountBalanceClick() {

    }

    protected void onWithdrawClick() {

    }

    /**
     * The default bridge hooks close the loading dialog, and the visit failure and timeout hooks
     * also show a toast; an override that does not call super must dismiss the dialog itself or it
     * stays on screen.
     */
    protected void onBridgeMessage(String data) {
        dismissLoadingDialog();
    }

    protected void onBridgeFailure(int errCode, String errMsg) {
        dismissLoadingDialog();
    }

    protected void onVisitFailure() {
        dismissLoadingDialog();
        ToastUtils.showToast(this, getString(R.string.visit_failure));
    }

    protected void onBridgeCancel() {
        dismissLoadingDialog();
    }

    protected void onVisitTimeout(int errCode, String errMsg) {
        dismissLoadingDialog();
        ToastUtils.showToast(this, getString(R.string.visit_timeout));
    }

    protected void onMessageTextChanged() {
    }

    /**
     * Created while the activity is constructed, so it uses that thread's looper and every hook
     * runs there, whichever thread sends the message. Senders put an int under "BRIDGE_CODE" and,
     * where needed, a string under "MESSAGE_CODE".
     */
    protected final Handler bridgeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            try {
                // A message without the key reads as 0, which matches no case and reaches
                // onBridgeFailure with code 0.
                int code = msg.getData().getInt("BRIDGE_CODE");
                switch (code) {
                    case 4096:
                        onRefreshRequested();
                        break;
                    case 256:
                        onBridgeMessage(msg.getData().getString("MESSAGE_CODE"));
                        break;
                    case 65538:
                        onVisitFailure();
                        break;
                    case 65537:
                        // The code passed on is always 65537, because only that case reaches this
                        // call.
                        onVisitTimeout(code, msg.getData().getString("MESSAGE_CODE"));
                        break;
                    case 65539:
                        onBridgeCancel();
                        break;
                    // Any unlisted code, for example 500, goes to onBridgeFailure with that code
                    // and the message string.
                    default:
                        onBridgeFailure(code, msg.getData().getString("MESSAGE_CODE"));
                        break;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
            // Returning false lets the Handler's own handleMessage run as well, and for a plain
            // Handler that method does nothing.
            return false;
        }
    });

    /**
     * On every keystroke it copies the field's current text into entity.message, then calls
     * onMessageTextChanged so the subclass can react. The entity is the object given by whoever
     * created the watcher, so they see the change.
     */
    public final class MessageTextWatcher implements TextWatcher {
        private BridgeEntity entity;

        public MessageTextWatcher(BridgeEntity entity) {
            this.entity = entity;
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            entity.message = s.toString();
            onMessageTextChanged();
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    }

    /**
     * Dispatches by view id and ignores ids with no case. Several ids share a case so that a
     * control and its surrounding layout trigger the same hook.
     */
    protected View.OnClickListener commonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.imv_top_back:
                case R.id.ll_top_back:
                    onBackClick();
                    break;
                case R.id.imv_top_arrow:
                case R.id.tv_top_title:
                    onTopArrowClick();
                    break;
                case R.id.tv_clear_list:
                    onClearListClick();
                    break;
                case R.id.tv_last_issue:
                    // Always passes 0, so an override that needs a real lottery id must get it
                    // some other way.
                    onLastIssueClick(0);
                    break;
                case R.id.btn_sel_manual:
                case R.id.rl_sel_manual:
                    onBackClick();
                    break;
                case R.id.btn_sel_machine:
                case R.id.rl_sel_machine:
                    onSelMachineClick();
                    break;
                case R.id.btn_bink_submit:
                    onBankSubmitClick();
                    break;
                case R.id.btn_modify_trade_ok:
                    onModifyTradeClick();
                    break;
                case R.id.btn_modify_login_ok:
                    onModifyLoginClick();
                    break;
                case R.id.tv_cancel_order:
                    onCancelOrderClick();
                    break;
                case R.id.tv_order_buy:
                    onOrderBuyClick();
                    break;
                case R.id.tv_modify_login_pwd:
                    // The login-password view passes 0 and the trade-password view passes 1, which
                    // is how a single hook tells the two apart.
                    onModifyPwdClick(0);
                    break;
                case R.id.tv_modify_trade_pwd:
                    onModifyPwdClick(1);
                    break;
                case R.id.tv_account_balance:
                    onAccountBalanceClick();
                    break;
                case R.id.btn_withdraw_cmt:
                    onWithdrawClick();
                    break;
                // The request codes 2 and 34 let onActivityResult tell whether the login or the
                // register screen returned.
                case R.id.tv_home_login:
                    startActivityForResult(new Intent(getBaseContext(), LoginActivity2.class), 2);
                    break;
                case R.id.tv_home_register:
                    startActivityForResult(new Intent(getBaseContext(), RegisterActivity2.class), 34);
                    break;
            }
        }
    };

    /**
     * findViewById returns null for ids missing from the current layout, so this must run after
     * setContentView, and a layout lacking some of these ids leaves those fields null.
     */
    protected void initTopViews() {
        topShowImage = (ImageView) findViewById(R.id.imv_top_show);
        topBackImage = (ImageView) findViewById(R.id.imv_top_back);
        topBackLayout = (LinearLayout) findViewById(R.id.ll_top_back);
        titleText = (TextView) findViewById(R.id.tv_top_title);
        topContainer = (RelativeLayout) findViewById(R.id.rl_top_container);
        titleImgContainer = (RelativeLayout) findViewById(R.id.rl_tle_img_container);
        loginRegContainer = (FrameLayout) findViewById(R.id.rl_login_reg_container);
        topArrowImage = (ImageView) findViewById(R.id.imv_top_arrow);
        titleRightText = (TextView) findViewById(R.id.tv_title_right_action);
        lotteryProgress = (ProgressBar) findViewById(R.id.pb_lottery_loading);
        playWayProgress = (ProgressBar) findViewById(R.id.pb_play_way);
        titleRightImage = (ImageView) findViewById(R.id.imv_title_right_action);
        showFlagLayout = (LinearLayout) findViewById(R.id.show_flag);
    }

    /**
     * Dereferences topBackLayout, topBackImage and titleText, so initTopViews must have filled
     * them first.
     */
    protected void bindTopClicks() {
        topBackLayout.setOnClickListener(commonClickListener);
        topBackImage.setOnClickListener(commonClickListener);
        titleText.setOnClickListener(commonClickListener);
        findViewById(R.id.imv_top_arrow).setOnClickListener(commonClickListener);
    }


    /**
     * A code of 0 shows the login/register container and hides the title image container; any
     * other value does the reverse. INVISIBLE keeps each view's space, so the bar layout does not
     * shift.
     */
    protected void switchLoginReg(int code) {
        if (code == 0) {
            loginRegContainer.setVisibility(View.VISIBLE);
            titleImgContainer.setVisibility(View.INVISIBLE);
        } else {
            loginRegContainer.setVisibility(View.INVISIBLE);
            titleImgContainer.setVisibility(View.VISIBLE);
        }
    }

    protected boolean isUserLoggedIn() {
        return AccountProvider.getInstance().isLoggedIn();
    }


    /**
     * Any dialog already showing is dismissed and dropped first, so repeated calls never stack
     * dialogs. canBack and canTouch go straight to setDialogOptions.
     */
    protected void showLoadingDialog(String message, boolean canBack, boolean canTouch) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new com.ixnetro.base.widget.dialog.LoadingDialog(this);
        loadingDialog.setMessage(message);
        loadingDialog.setDialogOptions(canBack, canTouch)
                .show();
    }

    protected void dismissLoadingDialog() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Pending bridge messages are removed first so no hook runs on a destroyed activity; super
        // then unregisters from EventBus and releases resources.
        bridgeHandler.removeCallbacksAndMessages(null);
        this.dismissLoadingDialog();
        super.onDestroy();
    }

    public void setInvisibleView(View view) {
        view.setVisibility(View.INVISIBLE);
    }

    public void setVisibleView(View view) {
        view.setVisibility(View.VISIBLE);
    }

    /**
     * Besides the text, it sets a fixed title size and gives both the title text and its
     * ll_top_title container the same background.
     */
    public void setTitle(String title) {
        titleText.setText(title);
        // The size is already converted to pixels, so it is
        // not scaled a second time.
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.dp_18));
        titleText.setBackgroundResource(R.drawable.shape_rect_title);
        findViewById(R.id.ll_top_title).setBackgroundResource(R.drawable.shape_rect_title);
    }

    /**
     * Leaves only the back control. GONE removes the other views' space, unlike the INVISIBLE used
     * elsewhere.
     */
    public void showTopBackOnly() {
        topBackLayout.setVisibility(View.VISIBLE);
        topShowImage.setVisibility(View.GONE);
        topArrowImage.setVisibility(View.GONE);
        showFlagLayout.setVisibility(View.GONE);
    }
}
