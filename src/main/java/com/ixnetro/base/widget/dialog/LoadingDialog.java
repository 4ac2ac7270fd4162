package com.ixnetro.base.widget.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.ixnetro.lot.R;

/**
 * A small spinner with a line of text, shown while a request runs.
 */
public class LoadingDialog extends Dialog {

    private final TextView messageView;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogBase);
        setContentView(R.layout.dialog_loading_base);
        messageView = findViewById(R.id.tv_loading_message_base);
    }

    public void setMessage(String message) {
        messageView.setText(message);
        messageView.setVisibility(TextUtils.isEmpty(message) ? View.GONE : View.VISIBLE);
    }

    /**
     * Whether the back key and a touch outside close the dialog.
     */
    public LoadingDialog setDialogOptions(boolean cancelable, boolean canceledOnTouchOutside) {
        setCancelable(cancelable);
        setCanceledOnTouchOutside(canceledOnTouchOutside);
        return this;
    }
}
