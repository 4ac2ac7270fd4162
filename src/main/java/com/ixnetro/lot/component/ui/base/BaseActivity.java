/*
 * Base activity for the app. It registers with EventBus on create, and on destroy it unregisters
 * and then runs releaseTimers, releaseAdapters and releaseListeners in that order. LoadDataTask
 * reads asset text and sends it back through dataHandler to onDataLoaded. clickListener maps
 * bottom-navigation ids to currentNavIndex and sends other ids to empty hooks that subclasses
 * override.
 */
package com.ixnetro.lot.component.ui.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.lot.R;
import com.ixnetro.lot.util.AssetReader;
import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseActivity extends RxAppCompatActivity implements LoadingDialog {
    /**
     * clickListener sets it from 0 to 4: home 0, buy 1, med 2, msg 3, own 4.
     */
    protected int currentNavIndex = 0; // 当前标签

    protected void onSaveData() {
    }

    protected void onPauseData() {
    }

    protected void setCurrentNav(int index) {
        this.currentNavIndex = index;
    }

    protected void onLogoutClick() {
    }

    protected void onRechargeAmountClick(View view, String rechargeAmount) {
    }

    protected void onBankRadioClick(View view) {
    }

    protected void onRechargeNextClick() {
    }

    protected void onTakePhotoClick() {
    }

    protected void onPickPhotoClick() {
    }

    protected void onBetOkClick() {
    }

    /**
     * Built during construction and bound to that thread's looper, so onDataLoaded runs there even
     * when LoadDataTask runs on a worker thread.
     */
    protected Handler dataHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // Missing keys read as 0 for "code" and null for "msg".
            onDataLoaded(msg.getData().getInt("code"), msg.getData().getString("msg"));
            return false;
        }
    });

    protected void onDataLoaded(int code, String content) {
    }

    protected void releaseTimers() {
    }

    protected void releaseAdapters() {
    }

    protected void releaseListeners() {
    }

    /**
     * Called from onDestroy after the EventBus unregister; subclasses override the three release
     * hooks rather than this method.
     */
    protected void releaseResources() {
        releaseTimers();
        releaseAdapters();
        releaseListeners();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The isRegistered check is needed because EventBus throws if the same subscriber
        // registers twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Runs after the parent has filled outState, but the hook gets no bundle, so any state it
        // keeps must be stored somewhere else.
        onSaveData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        onPauseData();
    }

    @Override
    protected void onDestroy() {
        // The parent's teardown runs first; the unregister is guarded the same way as the
        // register.
        super.onDestroy();
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        releaseResources();
    }

    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindToLifecycle();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Requests a collection on every trim callback, whatever the level; the runtime may ignore
        // the request.
        Runtime.getRuntime().gc();
    }

    /**
     * Reads the asset named by key and posts the result to dataHandler. The code is 2 when the
     * reader returns the text "read-exception" and 1 otherwise, and the text goes under "msg" in
     * both cases.
     */
    public final class LoadDataTask implements Runnable {
        private Context context;
        private String key;

        public LoadDataTask(Context context, String key) {
            this.context = context;
            this.key = key;
        }

        @Override
        public void run() {
            String data = AssetReader.readAsset(context, key);
            // obtainMessage takes a pooled Message whose target is already dataHandler, so
            // sendMessage delivers it there.
            Message msg = dataHandler.obtainMessage();
            Bundle b = msg.getData();
            b.putInt("code", data.equals("read-exception") ? 2 : 1);
            b.putString("msg", data);
            msg.setData(b);
            dataHandler.sendMessage(msg);
        }
    }

    protected View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rl_nav_home:
                case R.id.imv_nav_home:
                case R.id.tv_nav_home:
                    setCurrentNav(0);
                    break;
                case R.id.rl_nav_buy:
                case R.id.imv_nav_buy:
                case R.id.tv_nav_buy:
                    setCurrentNav(1);
                    break;
                case R.id.rl_nav_med:
                case R.id.imv_nav_med:
                case R.id.tv_nav_med:
                    setCurrentNav(2);
                    break;
                case R.id.rl_nav_msg:
                case R.id.imv_nav_msg:
                case R.id.tv_nav_msg:
                    setCurrentNav(3);
                    break;
                case R.id.rl_nav_own:
                case R.id.imv_nav_own:
                case R.id.tv_nav_own:
                    setCurrentNav(4);
                    break;
                case R.id.tv_recharge_50:
                case R.id.tv_recharge_100:
                case R.id.tv_recharge_300:
                case R.id.tv_recharge_500:
                case R.id.tv_recharge_800:
                case R.id.tv_recharge_1000:
                case R.id.tv_recharge_2000:
                case R.id.tv_recharge_3000:
                    // The cast assumes every recharge id belongs to a TextView; the amount passed
                    // on is whatever text that view shows.
                    TextView itemView = (TextView) v;
                    String rechargeAmount = itemView.getText().toString();
                    onRechargeAmountClick(v, rechargeAmount);
                    break;
                case R.id.rb_money_wechat:
                case R.id.rb_money_online:
                case R.id.rb_money_phone_bank:
                case R.id.rb_money_ali:
                case R.id.rb_money_other:
                    onBankRadioClick(v);
                    break;
                case R.id.btn_recharge_last:
                    // In the recharge flow the back button just closes this activity.
                    finish();
                    break;
                case R.id.btn_recharge_next:
                    onRechargeNextClick();
                    break;
                case R.id.btn_take_photo:
                    onTakePhotoClick();
                    break;
                case R.id.btn_pick_photo:
                    onPickPhotoClick();
                    break;
                case R.id.tv_blogout:
                    onLogoutClick();
                    break;
                case R.id.tv_bet_ok:
                    onBetOkClick();
                    break;
            }
        }
    };
}
