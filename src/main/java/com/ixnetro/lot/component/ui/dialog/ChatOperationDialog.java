/*
 * A chat message's action menu, shown as a full-width dialog anchored to the bottom of the screen.
 * The nested builder inflates the layout and decides which rows are visible from ChatManager
 * state: the transfer model's attachment type, the account authority bits, the room state and the
 * role type. It then wires each row to an action: opening a share list, opening a room picker
 * through the fragment, reporting info through InfoListener, or sending a deleteMessage event.
 * Most actions call dismissDialog and then release. That order matters, because release nulls the
 * builder's dialog, context and fragment.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;

import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.utils.DensityUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.activity.ChatMultiListActivity;
import com.ixnetro.lot.component.ui.home.ChatRoomFragment;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.util.BitFlags;
import com.ixnetro.lot.util.ChatManager;
import com.ixnetro.lot.util.LogFacade;

import java.util.HashMap;
import java.util.Map;

public class ChatOperationDialog extends Dialog {
    /**
     * Creates the dialog with the R.style.dialog theme; the builder is the only caller shown.
     */
    public ChatOperationDialog(Context context) {
        super(context, R.style.dialog);
    }

    /**
     * All setup happens in the constructor. build only sets the cancel flags and returns the
     * dialog that was already configured.
     */
    public static class ChatOperationBuilder {
        private ChatOperationDialog dialog;
        private Context context;
        private Role role;
        private long messageId;
        private InfoListener listener;
        private ChatRoomFragment fragment;

        /**
         * args must hold an InfoListener at index 0 and a ChatRoomFragment at index 1. Other types
         * fail the casts with ClassCastException, and fewer than two elements throw
         * ArrayIndexOutOfBoundsException.
         */
        public ChatOperationBuilder(Context context, Role role, long messageId, Object... args) {
            this.context = context;
            this.role = role;
            this.messageId = messageId;
            this.listener = (InfoListener) args[0];
            this.fragment = (ChatRoomFragment) args[1];
            dialog = new ChatOperationDialog(context);
            // The layout is inflated with a null parent and set as the content view before the
            // window attributes are read and changed.
            View layout = LayoutInflater.from(context).inflate(R.layout.dialog_chat_operation, null);
            dialog.setContentView(layout);
            // Gravity BOTTOM plus a width equal to the screen width makes the dialog span the full
            // width along the bottom edge.
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.BOTTOM;
            lp.width = DensityUtils.getScreenWidth(context);
            dialog.getWindow().setAttributes(lp);

            // Runs after every field is assigned, because the click handlers capture role,
            // listener, fragment and messageId.
            initView(layout);
        }

        public ChatOperationDialog build() {
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            return dialog;
        }

        public void initView(View layout) {
            // isImage becomes true only when a transferModel exists and its attachment type is 10,
            // 5 or 4.
            boolean isImage = false;
            if (ChatManager.getInstance().transferModel != null) {
                int type = ChatManager.getInstance().transferModel.attachment.getType();
                if (type == 10
                        || type == 5
                        || type == 4) {
                    isImage = true;
                }
            }
            // Both share rows need the bit4 authority, an image attachment and a role type other
            // than 3. The friend-share row also needs bit16, while the room-share row does not.
            if (BitFlags.hasBit4(ChatManager.getInstance().account.authority)
                    && isImage
                    && role.getType() != 3) {
                if (BitFlags.hasBit16(ChatManager.getInstance().account.authority)){
                    layout.findViewById(R.id.ll_sharefriend).setVisibility(View.VISIBLE);
                }else{
                    layout.findViewById(R.id.ll_sharefriend).setVisibility(View.GONE);
                }
                layout.findViewById(R.id.ll_shareroom).setVisibility(View.VISIBLE);

            } else {
                layout.findViewById(R.id.ll_sharefriend).setVisibility(View.GONE);
                layout.findViewById(R.id.ll_shareroom).setVisibility(View.GONE);
            }
            // The delete row is visible only when BitFlags.getSetBits(roomState, 8) contains 16.
            if (BitFlags.getSetBits(ChatManager.getInstance().roomState, 8).contains(16)) {
                layout.findViewById(R.id.ll_deletemsg).setVisibility(View.VISIBLE);
            } else {
                layout.findViewById(R.id.ll_deletemsg).setVisibility(View.GONE);
            }
            // Listeners are attached even to rows hidden with GONE; hidden views receive no
            // clicks.
            layout.findViewById(R.id.ll_sharefriend).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    context.startActivity(new Intent(context, ChatMultiListActivity.class)
                            .putExtra("flag", "share_list")
                    );
                    // dismissDialog has to run before release, because once release nulls the
                    // dialog, dismissDialog does nothing.
                    dismissDialog();
                    release();
                }
            });
            layout.findViewById(R.id.ll_shareroom).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // The room picker reports its selection to the fragment and is shown through
                    // the fragment's FragmentManager. Both uses depend on fragment, so they must
                    // come before release.
                    ShareRoomDialog shareRoomDialog = ShareRoomDialog.newInstance(1, true);
                    shareRoomDialog.setOnRoomSelectListener(fragment);
                    shareRoomDialog.setDimAmount(0.5f)
                            .setOutCancel(false)
                            .show(fragment.getFragmentManager());
                    dismissDialog();
                    release();
                }
            });

            layout.findViewById(R.id.tv_chat_cancel).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // Cancel dismisses without release, so the builder keeps its references and
                    // the same dialog can be shown again.
                    dismissDialog();
                }
            });
            layout.findViewById(R.id.tv_chat_info).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    // A null listener is skipped. The serviceRole's openid is read directly as the
                    // third argument.
                    if (null != listener) {
                        listener.onInfo(role, ChatManager.getInstance().currentRoomId, ChatManager.getInstance().serviceRole.getOpenid());
                    }
                    dismissDialog();
                    release();
                }
            });
            layout.findViewById(R.id.ll_deletemsg).setOnClickListener(new ClickListener() {
                @Override
                public void onViewClick(View v) {
                    try {
                        // messageIds carries the single id as a string, so messageId 42 becomes
                        // "42". If anything in the block throws, the exception is only logged and
                        // the dialog stays open, because dismiss and release sit inside the try.
                        Map<String, String> paras = new HashMap<>();
                        paras.put("roomId", ChatManager.getInstance().currentRoomId);
                        paras.put("messageIds", String.valueOf(messageId));
                        ChatManager.getInstance().sendEvent(paras, "deleteMessage");
                        dismissDialog();
                        release();
                    } catch (Exception e) {
                        LogFacade.logDebug(e.toString());
                    }
                }
            });
        }


        /**
         * Does nothing when the dialog has already been released (null) or is not showing.
         */
        public void dismissDialog() {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }

        /**
         * Drops the dialog, context and fragment references. role, listener and messageId are
         * kept.
         */
        public void release() {
            if (dialog != null) {
                dialog = null;
            }
            if (context != null) {
                context = null;
            }
            if (fragment != null) {
                fragment = null;
            }
        }
    }

    /**
     * Called from the info row with the role given to the builder, ChatManager's current room id
     * and the service role's openid.
     */
    public interface InfoListener {
        void onInfo(Role currentRole, String currentRoomId, String serviceId);
    }
}
