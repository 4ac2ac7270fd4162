/*
 * Shows queued dialogs one at a time. Non-priority dialogs are appended to a queue and only start
 * when no dialog is current and the top activity is not a LongDragonActivity. A BetDialog skips
 * ahead of the queue, and a PriorityDialog is shown at once and made current. When the current
 * dialog is dismissed, or its owner activity is gone or finishing, showDialog(null) promotes the
 * next queued one, so currentDialog and the queue together decide what shows next.
 */
package com.ixnetro.lot.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;

import com.ixnetro.lot.component.ui.activity.LongDragonActivity;
import com.ixnetro.lot.component.ui.dialog.BetDialog;
import com.ixnetro.lot.component.ui.dialog.PriorityDialog;

import java.util.concurrent.ConcurrentLinkedQueue;

public class DialogQueue {
    private static volatile DialogQueue instance = null;
    private ConcurrentLinkedQueue<Dialog> queue;
    private Dialog currentDialog;

    private DialogQueue() {
        queue = new ConcurrentLinkedQueue<>();
        currentDialog = null;
    }

    public static DialogQueue getInstance() {
        if (instance == null) {
            synchronized (DialogQueue.class) {
                if (instance == null) {
                    instance = new DialogQueue();
                }
            }
        }
        return instance;
    }

    public void showDialog(Dialog dialog) {
        if (dialog != null && !(dialog instanceof PriorityDialog))
            queue.offer(dialog);

        if (dialog instanceof PriorityDialog) {
            currentDialog = dialog;
            showCurrent();
        } else {
            // Returning here leaves the new dialog queued; it shows on a later showDialog call.
            if (ActivityStack.getInstance().getTopActivity() instanceof LongDragonActivity) {
                return;
            }
            if (currentDialog != null && !(dialog instanceof BetDialog)) {
                return;
            }
            // A BetDialog is taken straight back out of the queue and shown even over a current
            // dialog; others take the head. Queue [A], current X, BetDialog B: B is offered to
            // give [A, B], remove(B) succeeds, B becomes current and A keeps waiting.
            currentDialog = (dialog instanceof BetDialog && queue.remove(dialog)) ? dialog : queue.poll();
            if (currentDialog != null) {
                showCurrent();
            }
        }
    }

    private void showCurrent() {
        Activity activity = currentDialog.getOwnerActivity();
        if (activity != null && !activity.isFinishing()) {
            currentDialog.show();
            currentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Dismissals from dialogs that are no longer current are ignored, so they
                    // cannot clear the tracked dialog or advance the queue.
                    if (dialogInterface != currentDialog) {
                        return;
                    }
                    currentDialog = null;
                    showDialog(null);
                }
            });
        } else {
            // A dialog whose owner is missing or finishing is dropped without showing, and the
            // next one is tried.
            currentDialog = null;
            showDialog(null);
        }
    }

    public void dismissAll() {
        queue.clear();
        if (currentDialog != null) {
            if (currentDialog.isShowing()) {
                currentDialog.dismiss();
            }
            currentDialog = null;
        }
    }

    public boolean isIdle() {
        return queue.isEmpty() && currentDialog == null;
    }
}
