package com.ixnetro.lot.component.ui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.support.annotation.NonNull;

/**
 * A dialog that DialogQueue shows at once instead of waiting for the dialog in front of it.
 */
public abstract class PriorityDialog extends Dialog {

    public PriorityDialog(@NonNull Activity activity, int themeResId) {
        super(activity, themeResId);
        setOwnerActivity(activity);
    }
}
