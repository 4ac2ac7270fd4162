/*
 * Base class for fragments: inflates the layout, lets the subclass bind views, then loads data
 * lazily once the view exists and the fragment is visible. Visibility arrives through
 * setUserVisibleHint (pager use) and onHiddenChanged (show/hide use). Both route to
 * onVisible/onInvisible, which set a flag and retry lazyLoad. needLoad is reset on every
 * onCreateView, so each new view loads once, and resetRefresh forces the next visible load.
 */
package com.ixnetro.base.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.trello.rxlifecycle2.LifecycleTransformer;
import com.trello.rxlifecycle2.android.FragmentEvent;
import com.trello.rxlifecycle2.components.support.RxFragment;

import org.greenrobot.eventbus.EventBus;

public abstract class BaseFragment extends RxFragment implements LoadingDialog {

    /**
     * True only between onCreateView and onDestroyView, so a visibility callback that arrives
     * before the view exists does not load.
     */
    protected boolean viewCreated;
    /**
     * Starts false and becomes true only in onVisible, so the lazyLoad at the end of onCreateView
     * loads only if a visibility callback already fired.
     */
    private boolean visible;
    //  是否需要加载，如果已经加载就不需要再次加载
    private boolean needLoad = true;
    //  是否强制加载
    private boolean forceLoad = false;

    protected com.ixnetro.base.widget.dialog.LoadingDialog loadingDialog = null;

    protected FragmentActivity activity;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reset here so a recreated view loads its data again.
        needLoad = true;
        activity = getActivity();
        View view = inflater.inflate(getLayoutId(), container, false);
        viewCreated = true;
        if (isEventBusEnabled() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
        initViews(view);
        onViewReady();
        // The only path that passes the saved state; loads immediately if the fragment is already
        // visible.
        lazyLoad(savedInstanceState);
        return view;
    }

    protected void onViewReady() {
    }

    protected abstract void initViews(View view);


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) {
            onVisible();
        } else {
            onInvisible();
        }
    }


    protected void onVisible() {
        visible = true;
        // Loads triggered by becoming visible pass null, which is why loadData's argument is
        // nullable.
        lazyLoad(null);
    }

    protected void onInvisible() {
        visible = false;
    }

    protected void lazyLoad(Bundle savedInstanceState) {
        // Example: with the view created and visible, needLoad false and forceLoad false, nothing
        // happens. After resetRefresh sets forceLoad, the next call loads and clears both flags,
        // so repeated show/hide does not reload.
        if (viewCreated && visible && (forceLoad || needLoad)) {
            forceLoad = false;
            needLoad = false;
            loadData(savedInstanceState);
        }
    }

    protected boolean isEventBusEnabled() {
        return false;
    }


    @Override
    public void onDestroyView() {
        // Cleared first so later visibility changes cannot start a load for a destroyed view.
        viewCreated = false;
        if (isEventBusEnabled() && EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        dismissLoading();
        super.onDestroyView();
    }

    @Override
    public void toggleLoading(String content) {
        // Same toggle as the activity: a second call hides the dialog, using getContext() as the
        // dialog's context.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        } else {
            loadingDialog = new com.ixnetro.base.widget.dialog.LoadingDialog(getContext());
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

    protected abstract void loadData(@Nullable Bundle savedInstanceState);

    protected abstract int getLayoutId();

    /**
     * The next time the fragment is shown, its data loads again.
     */
    protected void resetRefresh() {
        forceLoad = true;
    }

    /**
     * Requests composed with this end when the fragment's view is destroyed.
     */
    @Override
    public <T> LifecycleTransformer<T> bindLifecycle() {
        return bindUntilEvent(FragmentEvent.DESTROY_VIEW);
    }


}
