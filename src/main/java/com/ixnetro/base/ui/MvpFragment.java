package com.ixnetro.base.ui;

import android.os.Bundle;

import java.lang.reflect.ParameterizedType;

/**
 * A BaseFragment with a presenter of the type named in its declaration, made and attached when
 * the fragment is created.
 */
public abstract class MvpFragment<P extends BasePresenter> extends BaseFragment {

    protected P presenter;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Class<P> presenterClass = (Class<P>) ((ParameterizedType) getClass().getGenericSuperclass())
                .getActualTypeArguments()[0];
        try {
            presenter = presenterClass.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
        presenter.view = this;
    }

    @Override
    public void onDestroy() {
        presenter.view = null;
        super.onDestroy();
    }

    /**
     * Without lazy loading the data loads as soon as the view exists, shown or not.
     */
    protected boolean isLazyLoadEnabled() {
        return false;
    }

    @Override
    protected void onViewReady() {
        if (!isLazyLoadEnabled()) {
            onVisible();
        }
    }
}
