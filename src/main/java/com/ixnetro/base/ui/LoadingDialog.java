package com.ixnetro.base.ui;

import com.trello.rxlifecycle2.LifecycleTransformer;

/**
 * What a screen offers the requests it starts: a loading dialog, and a transformer that ends a
 * request with the screen.
 */
public interface LoadingDialog {

    /**
     * Shows the loading dialog with the given text, or closes it when it is already shown.
     */
    void toggleLoading(String content);

    void dismissLoading();

    <T> LifecycleTransformer<T> bindLifecycle();
}
