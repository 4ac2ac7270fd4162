/*
 * Base fragment with lazy loading: initLazyData runs once, on the first moment the view has been
 * created and the fragment is marked visible, whichever of onActivityCreated and
 * setUserVisibleHint comes last. createRootView builds the root view once per instance, and it is
 * reused if the view is recreated. Messages on codeHandler and timerHandler call onTimerTick or
 * onRequestError. Clicks through clickHandler either open screens directly or reach empty hooks.
 * One loading dialog is kept, and it is dismissed when the view is destroyed.
 */
package com.ixnetro.lot.component.ui.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.DiscountActivity;
import com.ixnetro.lot.component.ui.activity.LongDragonActivity;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.view.xlistview.XListView;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxFragment;

public abstract class BaseFragment extends RxFragment implements LoadingDialog {

    /**
     * Set to the hosting activity in onCreate, so it is null before that.
     */
    public Context context;
    protected View rootView;

    /**
     * isVisibleToUser mirrors the last setUserVisibleHint call; isViewCreated is set in
     * onActivityCreated and never cleared.
     */
    protected boolean isVisibleToUser;
    protected boolean isViewCreated;

    /**
     * Cleared after the first initLazyData call, so later visibility changes do not load the data
     * again.
     */
    private boolean firstLoad = true;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // After super, the hint equals the argument passed in.
        if (getUserVisibleHint()) {
            this.isVisibleToUser = true;
            this.loadIfNeeded();
        } else {
            this.isVisibleToUser = false;
            this.onInvisible();
        }
    }

    protected void onInvisible() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reusing rootView keeps the state of its child views when the fragment view is recreated,
        // and means createRootView runs at most once per instance.
        if (rootView == null) {
            rootView = this.createRootView();
        }
        return rootView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        this.isViewCreated = true;
        this.loadIfNeeded();
    }

    protected void loadIfNeeded() {
        // Example: if setUserVisibleHint(true) arrives before onActivityCreated, this first call
        // is skipped because the view is not yet created. onActivityCreated then sets the flag and
        // loads. A later hint of false and then true does nothing, because firstLoad is false.
        if (this.isViewCreated && this.isVisibleToUser && firstLoad) {
            initLazyData();
            firstLoad = false;
        }
    }

    /**
     * 懒加载时初始化数据
     */
    protected abstract void initLazyData();

    /**
     * True only between onResume and onPause.
     */
    protected boolean isResumed = false;

    @Override
    public void onResume() {
        super.onResume();
        this.isResumed = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isResumed = false;
    }

    @Override
    public void onDestroyView() {
        // Closes the dialog before the view is torn down.
        dismissLoading();
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Carries a list position so a fragment with several XListViews can tell which list asked for
     * a refresh or for more items.
     */
    public final class ListRefreshListener implements XListView.XListViewListener {

        public int position;

        public ListRefreshListener(int position) {
            this.position = position;
        }

        @Override
        public void onRefresh() {
            onRefreshPage(position);
        }

        @Override
        public void onLoadMore() {
            onLoadMorePage(position);
        }
    }

    protected void onTimerTick() {
    }

    protected void onRequestError(int errCode, String errMsg) {
        dismissLoading();
    }

    /**
     * Bound to the constructing thread's looper. Senders put an int under "code" and optionally a
     * string under "content"; code 1 ticks, and any other value, including a missing key read as
     * 0, goes to onRequestError.
     */
    protected Handler codeHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            int code = msg.getData().getInt("code");
            switch (code) {
                case 1:
                    onTimerTick();
                    break;
                default:
                    onRequestError(code, msg.getData().getString("content"));
                    break;
            }
            return false;
        }
    });

    /**
     * Reschedules itself. Once message 1 is sent, each handling calls onTimerTick and queues the
     * next tick 100 ms later, about ten ticks a second, until message 1 is removed from this
     * handler. Removing before resending keeps only one tick pending even if extra 1s were sent.
     */
    protected Handler timerHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    onTimerTick();
                    timerHandler.removeMessages(1);
                    timerHandler.sendEmptyMessageDelayed(1, 100);
                    break;

            }
            return false;
        }
    });

    protected void onNextClick() {
        // empty
    }

    protected void onRechargeClick() {
        // empty
    }

    protected void onLotteryResultClick() {

    }

    protected com.ixnetro.base.widget.dialog.LoadingDialog loadingDialog = null;

    /**
     * As in the activity base, any dialog already showing is dismissed first, so only one exists;
     * it is built with getContext(), so the fragment must be attached.
     */
    protected void showLoadingDialog(String message, boolean canBack, boolean canTouch) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        loadingDialog = new com.ixnetro.base.widget.dialog.LoadingDialog(getContext());
        loadingDialog.setMessage(message);
        loadingDialog.setDialogOptions(canBack, canTouch)
                .show();
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    @Override
    public void toggleLoading(String msg) {
        showLoadingDialog(msg, true, false);
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    private void openLongDragon() {
        Intent intent = new Intent(getContext(), LongDragonActivity.class);
        intent.putExtra("FLAG_TAG", "");

        getContext().startActivity(intent);
    }

    /**
     * Each case lists the label, icon and container of one entry so all three act alike; ids with
     * no case are ignored. Discount, customer service and long-dragon open directly, and the rest
     * go to hooks.
     */
    protected ClickListener clickHandler = new ClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.tv_shake_sel:
                    onShakeSelClick();
                    break;
                case R.id.tv_deposit:
                case R.id.imv_recharge_icon:
                case R.id.rl_recharge_con:
                    onRechargeClick();
                    break;
                case R.id.tv_lottery_result:
                case R.id.imv_order_rec_icon:
                case R.id.rl_order_rec_con:
                    onLotteryResultClick();
                    break;
                case R.id.tv_act_discount:
                case R.id.imv_discount_icon:
                case R.id.rl_discount_con:
                    startActivity(new Intent(getContext(),
                            DiscountActivity.class));
                    break;
                case R.id.tv_home_os:
                case R.id.imv_home_os_icon:
                case R.id.rl_home_os_con:
                    ChatManager.getInstance().openCustomerService(getContext());
                    break;
                case R.id.tv_chl_assist:
                case R.id.imv_chl_icon:
                case R.id.rl_home_chl:
                    openLongDragon();
                    break;
                case R.id.tv_login:
                    onLoginClick();
                    break;
                case R.id.tv_next:
                    onNextClick();
                    break;
                case R.id.rl_buy_list:
                    onBuyListClick();
                    break;
            }
        }
    };

    protected void onRefreshPage(int position) {
        // empty
    }

    protected void onLoadMorePage(int position) {
        // empty
    }

    protected void onLoginClick() {
    }

    protected void onBuyListClick() {
    }

    protected abstract View createRootView();

    protected void onShakeSelClick() {
    }
}
