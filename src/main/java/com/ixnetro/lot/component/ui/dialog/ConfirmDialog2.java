/*
 * The builder holds the texts and the callback, and keeps a reference to the dialog it builds.
 * Each text setter stores its value and calls apply, which writes every text that has been set
 * into the dialog once the dialog exists. Before build() apply does nothing, and build() runs it
 * once to catch up. The buttons only report the choice to the callback and never close the dialog.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;
import android.widget.TextView;

import com.ixnetro.lot.R;

/**
 * A yes/no question. Its texts can change while it is shown (the draw countdown rewrites a button
 * every second), so the builder keeps writing into the live dialog after build().
 */
public class ConfirmDialog2 extends Dialog {
    private TextView messageView;
    private TextView confirmView;
    private TextView cancelView;

    private ConfirmDialog2(@NonNull Activity activity) {
        super(activity, R.style.NiceDialog);
        setOwnerActivity(activity);
        setContentView(R.layout.dialog_confirm2);
        // Back and outside taps do nothing, and neither button dismisses, so closing the dialog is
        // left to the caller.
        setCancelable(false);
        messageView = (TextView) findViewById(R.id.tv_confirm2_message);
        confirmView = (TextView) findViewById(R.id.tv_confirm2_ok);
        cancelView = (TextView) findViewById(R.id.tv_confirm2_cancel);
    }

    public static class Builder {
        private final Activity activity;
        /**
         * Null until build(). After that, every text setter writes straight into this dialog.
         */
        private ConfirmDialog2 dialog;
        private String message;
        private String confirmText;
        private String cancelText;
        private ConfirmCallback callback;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setMessage(String message) {
            this.message = message;
            apply();
            return this;
        }

        public Builder setConfirmText(String confirmText) {
            this.confirmText = confirmText;
            apply();
            return this;
        }

        public Builder setCancelText(String cancelText) {
            this.cancelText = cancelText;
            apply();
            return this;
        }

        public Builder setCallback(ConfirmCallback callback) {
            this.callback = callback;
            return this;
        }

        public ConfirmDialog2 build() {
            dialog = new ConfirmDialog2(activity);
            // The callback is read when clicked, so one set after build() still counts.
            dialog.confirmView.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onResult(true);
                }
            });
            dialog.cancelView.setOnClickListener(v -> {
                if (callback != null) {
                    callback.onResult(false);
                }
            });
            apply();
            return dialog;
        }

        private void apply() {
            // Before build() there is nothing to write into. The values are kept, and build()
            // applies them.
            if (dialog == null) {
                return;
            }
            // A text that was never set leaves the layout's own text in place.
            if (message != null) {
                dialog.messageView.setText(message);
            }
            if (confirmText != null) {
                dialog.confirmView.setText(confirmText);
            }
            if (cancelText != null) {
                dialog.cancelView.setText(cancelText);
            }
        }
    }

    public interface ConfirmCallback {
        void onResult(boolean confirm);
    }
}
