/*
 * Base class for screens: inflates the subclass layout, then hands control to initData(),
 * optionally joins the default EventBus for the screen's lifetime and tracks at most one loading
 * dialog. onCreate registers with the bus before initData() runs. onDestroy unregisters and
 * dismisses the dialog before the superclass teardown.
 */
package com.ixnetro.base.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.ActivityEvent;
import com.trello.rxlifecycle2.components.support.RxAppCompatActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Base for screens: inflates getLayoutId(), then calls initData(); optionally joins the default
 * EventBus and owns one loading dialog.
 */
public abstract class BaseActivity extends RxAppCompatActivity implements LoadingDialog {

    protected com.ixnetro.base.widget.dialog.LoadingDialog loadingDialog = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout is set before initData() so subclasses can look up views there.
        setContentView(getLayoutId());
        // The isRegistered check keeps the screen from being registered twice on the same bus.
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        // isEventBusEnabled() is asked again here, so an override must return the same answer for
        // the whole lifetime or registration and unregistration fall out of step.
        if (isEventBusEnabled() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        dismissLoading();
        super.onDestroy();
    }

    @Override
    public void toggleLoading(String content) {
        // Each call flips the state. If a dialog is showing it is dismissed and content is
        // ignored; otherwise a new dialog shows content. Two calls in a row therefore show and
        // then hide.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        } else {
            loadingDialog = new com.ixnetro.base.widget.dialog.LoadingDialog(this);
            loadingDialog.setMessage(content);
            loadingDialog.setDialogOptions(true, true).show();
        }
    }

    @Override
    public void dismissLoading() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
    }

    /**
     * Subclasses return true to subscribe to the default EventBus.
     */
    protected boolean isEventBusEnabled() {
        return false;
    }


    protected abstract int getLayoutId();

    protected abstract void initData(Bundle savedInstanceState);

    /**
     * Requests composed with this end when the screen is destroyed.
     */
    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindUntilEvent(ActivityEvent.DESTROY);
    }
}
