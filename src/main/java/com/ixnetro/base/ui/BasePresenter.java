package com.ixnetro.base.ui;

/**
 * Works for one fragment; view is null before the fragment is created and after it is destroyed.
 */
public abstract class BasePresenter<V> {

    protected V view;
}
