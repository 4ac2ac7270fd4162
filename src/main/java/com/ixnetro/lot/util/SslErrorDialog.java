/*
 * Shows a notice when a WebView reports an SSL error. Both buttons call handler.cancel(), so the
 * load is cancelled whichever button is pressed.
 */
package com.ixnetro.lot.util;

import android.app.AlertDialog;
import android.content.Context;
import android.webkit.SslErrorHandler;

/**
 * ssl验证失败时弹出的对话框
 */
public class SslErrorDialog {

    private SslErrorDialog() {
    }

    public static SslErrorDialog getInstance() {
        return SslErrorDialog.SingletonHolder.instance;
    }

    private static final class SingletonHolder {
        static SslErrorDialog instance = new SslErrorDialog();
    }


    public void show(Context context, final SslErrorHandler handler) {

        AlertDialog.Builder builder= new AlertDialog.Builder(context);
        builder.setMessage("该网站的安全证书无效，已停止访问");
        builder.setPositiveButton("确定",(dialog, which) -> handler.cancel());
        builder.setNegativeButton("取消",(dialog, which) -> handler.cancel());
        // Pressing Back or touching outside the dialog also goes through this listener, so the
        // handler is cancelled on those paths too.
        builder.setOnCancelListener(dialog -> handler.cancel());
        AlertDialog dialog=builder.create();
        dialog.show();
    }
}
