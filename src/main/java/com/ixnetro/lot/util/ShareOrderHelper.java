/*
 * Shows a bottom snackbar announcing that a user shared a bet order, with a button that opens a
 * bet dialog filled from that order. shareOrder builds the snackbar content from
 * R.layout.anim_bottom_chat and shows it for duration seconds. If any step of that setup throws,
 * it logs the message instead of rethrowing.
 */
package com.ixnetro.lot.util;

import android.text.Html;
import android.view.View;
import android.widget.TextView;

import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.dialog.BetDialog2;
import com.ixnetro.lot.component.ui.home.ChatRoomFragment;
import com.ixnetro.lot.model.ChatOrderModel;
import com.sun.easysnackbar.EasySnackBar;

import java.lang.ref.WeakReference;
import java.util.Objects;

public class ShareOrderHelper {

    /**
     * Snackbar display time in seconds, multiplied by 1000 when passed to EasySnackBar.
     */
    private final int duration = 5;

    public static ShareOrderHelper getInstance() {
        return Holder.instance;
    }

    private ShareOrderHelper() {
    }

    private static final class Holder {
        public static ShareOrderHelper instance = new ShareOrderHelper();
    }

    public void shareOrder(View contentView, LoadingDialog fragment, ChatOrderModel order, String name) {
        try {
            View anim_view_base = EasySnackBar.convertToContentView(contentView, R.layout.anim_bottom_chat);
            TextView tv_scan = anim_view_base.findViewById(R.id.tv_share_bottom_content);
            // The name and the multiplier, order.unitFee / 100, are wrapped in red font tags, and
            // name is inserted into the HTML as it is.
            tv_scan.setText(Html.fromHtml("<font color='red'> " + name + "</font>" + "分享了" +
                    "<font color='red'>" + order.unitFee / 100 + "倍</font>" + order.lotteryName + "的注单"));
            anim_view_base.findViewById(R.id.tv_chat_scan).setOnClickListener(new ClickListener() {
                private WeakReference<LoadingDialog> dialogRef;

                @Override
                public void onViewClick(View v) {
                    // Each click builds a new ChatOrderModel by copying the order's issue,
                    // content, rebate, play fields, lottery names and count, then queues a
                    // BetDialog2 with it.
                    ChatOrderModel shareOrder = new ChatOrderModel();
                    shareOrder.issue = order.issue;
                    shareOrder.content = order.content;
                    shareOrder.rebate = order.rebate;
                    shareOrder.playId = order.playId;
                    shareOrder.lotteryName = order.lotteryName;
                    shareOrder.lotteryClassName = order.lotteryClassName;
                    shareOrder.count = order.count;
                    shareOrder.playName = order.playName;
                    dialogRef = new WeakReference<LoadingDialog>(fragment);
                    // The LoadingDialog argument is cast to ChatRoomFragment to reach the host
                    // activity. requireNonNull throws when that fragment has no activity, and this
                    // happens at click time, outside the try block in shareOrder.
                    BetDialog2 dialog = new BetDialog2(Objects.requireNonNull(((ChatRoomFragment) fragment).getActivity()), dialogRef.get(),
                            shareOrder, name);
                    DialogQueue.getInstance().showDialog(dialog);
                }
            });
            EasySnackBar.make(contentView, anim_view_base, duration * 1000, false)
                    .show();  //第3个参数时长
        } catch (Exception e) {
            // Any failure while building or showing the snackbar is logged at debug level, and
            // nothing is shown.
            LogFacade.logDebug("AnimationHelper---msg:---->" + e.getMessage());
        }
    }
}
