package com.ixnetro.base.utils;

import android.text.TextUtils;
import android.widget.Toast;

/**
 * Short toasts without a Context: the application that DomainConfig keeps shows them.
 */
public class ToastUtils {

    public static void show(String msg) {
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        Toast.makeText(DomainConfig.getInstance().getApplication(), msg, Toast.LENGTH_SHORT).show();
    }
}
