/*
 * newInstance puts the message into the fragment arguments. Title, cancel visibility and listener
 * are plain fields set afterwards. convertView reads both the arguments and the fields when the
 * view is made, so the setters only take effect if they are called before that.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.os.Bundle;
import android.view.View;

import com.ixnetro.lot.R;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewHolder;

/**
 * A message with a confirm button, and optionally a title and a cancel button.
 */
public class ConfirmDialog extends BaseNiceDialog {
    private static final String KEY_MESSAGE = "message";

    private String title;
    private boolean showCancel;
    private OnConfirmListener onConfirmListener;

    public static ConfirmDialog newInstance(String message) {
        ConfirmDialog dialog = new ConfirmDialog();
        Bundle args = new Bundle();
        args.putString(KEY_MESSAGE, message);
        dialog.setArguments(args);
        return dialog;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setShowCancel(boolean showCancel) {
        this.showCancel = showCancel;
    }

    public void setOnConfirmListener(OnConfirmListener onConfirmListener) {
        this.onConfirmListener = onConfirmListener;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_confirm;
    }

    @Override
    public void convertView(ViewHolder holder, BaseNiceDialog dialog) {
        // A null title hides the title view. An empty string still shows it.
        holder.setText(R.id.tv_confirm_title, title == null ? "" : title);
        holder.getView(R.id.tv_confirm_title).setVisibility(title == null ? View.GONE : View.VISIBLE);
        holder.setText(R.id.tv_confirm_message, getArguments() == null ? "" : getArguments().getString(KEY_MESSAGE));
        // The cancel button is hidden unless setShowCancel(true) was called.
        holder.getView(R.id.tv_confirm_cancel).setVisibility(showCancel ? View.VISIBLE : View.GONE);
        holder.setOnClickListener(R.id.tv_confirm_cancel, v -> dismiss());
        holder.setOnClickListener(R.id.tv_confirm_ok, v -> {
            // The dialog is dismissed before the optional listener runs.
            dismiss();
            if (onConfirmListener != null) {
                onConfirmListener.onConfirm();
            }
        });
    }

    public interface OnConfirmListener {
        void onConfirm();
    }
}
