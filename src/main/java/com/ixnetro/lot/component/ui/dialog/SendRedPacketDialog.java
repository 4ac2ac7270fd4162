/*
 * Shows a dialog that collects a red packet's amount, count, explanation and theme, checks them,
 * and sends the packet through LotteryApi. newInstance fills the fields, convertView lays out the
 * view for the packet type and chat type, and the confirm button runs the checks before it calls
 * sendRedPacket. On success, private chats also get a "sendPrivateRedPacket" event on EventBus,
 * and the Callback2 listener is told. setShowExplain must be called before the view is bound to
 * have any effect, and setListener only needs to be called before a button is pressed.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.LuckyMoneyBean;
import com.ixnetro.lot.entity.ServerInitMessage;
import com.ixnetro.lot.event.CommandEvent;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatManager;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewHolder;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class SendRedPacketDialog extends BaseNiceDialog {
    /**
     * Read when the confirm button is pressed, not when the view is bound.
     */
    private EditText amountEdit;
    private Callback2 listener;
    /**
     * commonRedPacket （普通红包）
     * flauntRedPacket（炫耀红包）
     * speciallyRedPacket（专属红包）
     * privateRedPacket （私聊红包）
     */
    private String type;
    private String theme;
    private LoadingDialog loadingView;
    /**
     * 1 means a room chat, which shows the count field and needs room data for roomId; any other
     * value is treated as a private chat that uses targetUid and a fixed count of 1.
     */
    private int chatType;
    private String roomId;
    private String targetUid;
    /**
     * Defaults to true, but newInstance sets it to false, so a dialog made there hides the
     * explanation row unless setShowExplain(true) is called before convertView runs.
     */
    private boolean showExplain = true;

    /**
     * Sets the fields directly on the new instance; loadingDialog must not be null, because the
     * send path calls bindLifecycle and dismissLoading on it.
     */
    public static SendRedPacketDialog newInstance(LoadingDialog loadingDialog, int chatType, String redPacketType, String theme, String roomId, String targetUid) {
        SendRedPacketDialog sendRedPacketDialog = new SendRedPacketDialog();
        sendRedPacketDialog.type = redPacketType;
        sendRedPacketDialog.theme = theme;
        sendRedPacketDialog.loadingView = loadingDialog;
        sendRedPacketDialog.chatType = chatType;
        sendRedPacketDialog.roomId = roomId;
        sendRedPacketDialog.targetUid = targetUid;
        sendRedPacketDialog.showExplain = false;
        return sendRedPacketDialog;
    }

    public SendRedPacketDialog setShowExplain(boolean showExplain) {
        this.showExplain = showExplain;
        return this;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_send_rep;
    }

    @Override
    public void convertView(ViewHolder helper, BaseNiceDialog dialog) {
        EditText themeEdit = (EditText) helper.getView(R.id.et_chat_theme);
        this.amountEdit = (EditText) helper.getView(R.id.et_repc_amount);
        // commonRedPacket, and any type that none of the branches below match, keeps this default
        // title.
        String title = "普通红包";
        if ("flauntRedPacket".equals(this.type)) {
            title = "炫耀红包";
        } else if ("speciallyRedPacket".equals(this.type)) {
            title = "专员红包";
            helper.getView(R.id.rl_chat_theme).setVisibility(View.VISIBLE);
            themeEdit.setText("关注" + getString(R.string.app_name) + "聊天室，每天惊喜不断！");
        } else if ("privateRedPacket".equals(this.type)) {
            title = "私聊红包";
            helper.getView(R.id.tv_rep_showflag).setVisibility(View.GONE);
        }
        if (this.chatType != 1) {
            helper.getView(R.id.rl_redcount).setVisibility(View.GONE);
        }
        // Only common and private packets show the explanation row; the showExplain check below
        // can still hide it for them.
        if ("commonRedPacket".equals(this.type) || "privateRedPacket".equals(this.type)) {
            helper.getView(R.id.rl_explain).setVisibility(View.VISIBLE);
        } else {
            helper.getView(R.id.rl_explain).setVisibility(View.GONE);
        }
        if (!showExplain) {
            helper.getView(R.id.rl_explain).setVisibility(View.GONE);
        }
        helper.setText(R.id.tv_chat_red_packet, "发" + title);
        helper.setOnClickListener(R.id.imv_redpacket_close, view -> {
            if (this.listener != null) {
                this.listener.onClose();
            }
            dismiss();
        });
        helper.setOnClickListener(R.id.btn_repc_ok, new ClickListener() {

            @Override
            public void onClick(View view) {
                // The checks run in this order: empty, then not an integer, then below 2. For
                // example, "" fails the first, "2.5" fails the second, "1" fails the third, and
                // "2" passes all three.
                final String amount = SendRedPacketDialog.this.amountEdit.getText().toString();
                if (TextUtils.isEmpty(amount)) {
                    ToastUtils.show("总金额不能为空");
                } else if (!isIntegerAmount(amount)) {
                    ToastUtils.show("请输入正确的总金额");
                } else if (Integer.valueOf(amount).intValue() < 2) {
                    ToastUtils.show("总金额不能少于2元");
                } else {
                    // Outside room chats the count stays "1", so a private packet always has one
                    // share.
                    String number = "1";
                    if (SendRedPacketDialog.this.chatType == 1) {
                        number = ((EditText) helper.getView(R.id.et_repc_num)).getText().toString();
                        if (TextUtils.isEmpty(number)) {
                            ToastUtils.show("红包个数不能为空");
                            return;
                        }
                    }
                    // The explanation is read even when its row is hidden. For common and private
                    // packets, a blank or whitespace-only text becomes the default greeting;
                    // flaunt packets always use it; specially packets send the text as typed.
                    String explain = ((EditText) helper.getView(R.id.et_repc_explain)).getText().toString();
                    if ("commonRedPacket".equals(SendRedPacketDialog.this.type)) {
                        if (TextUtils.isEmpty(explain) || TextUtils.isEmpty(explain.trim())) {
                            explain = "恭喜发财，大吉大利";
                        }
                    }
                    if ("privateRedPacket".equals(SendRedPacketDialog.this.type)) {
                        //私聊红包没说明语的时候，默认说明语为“恭喜发财，大吉大利”
                        if (TextUtils.isEmpty(explain) || TextUtils.isEmpty(explain.trim())) {
                            explain = "恭喜发财，大吉大利";
                        }
                    }
                    if ("flauntRedPacket".equals(SendRedPacketDialog.this.type)) {
                        //炫耀红包的说明语  固定为“恭喜发财，大吉大利”
                        explain = "恭喜发财，大吉大利";
                    }
                    if ("speciallyRedPacket".equals(SendRedPacketDialog.this.type)) {
                        //专员红包主题取自输入框
                        SendRedPacketDialog.this.theme = themeEdit.getEditableText().toString();
                    }

                    // Login and visitor checks run only after the input checks pass, so input
                    // errors are shown first.
                    if (!AccountProvider.getInstance().isLoggedIn()) {
                        ToastUtils.show("未登陆用户不可以发红包");
                    } else if (AccountProvider.getInstance().isVisitorAccount()) {
                        ToastUtils.show("游客不可以发红包");
                    } else {
                        String chatKey = SendRedPacketDialog.this.roomId;
                        // A room chat needs init data for roomId. An account whose type is 0 or
                        // less cannot send while that room has chat disabled.
                        if (SendRedPacketDialog.this.chatType == 1) {
                            ServerInitMessage message = ChatManager.getInstance().getInitMessageByKey(chatKey);
                            if (TextUtils.isEmpty(chatKey)) {
                                ToastUtils.show("未获取到房间信息，不可以发送红包");
                                return;
                            }
                            if (message == null) {
                                ToastUtils.show("未获取到房间信息，不可以发送红包");
                                return;
                            } else if (ChatManager.getInstance().account.type <= 0 && !message.isEnableChat()) {
                                ToastUtils.show("聊天大厅禁言中");
                                return;
                            }
                        } else {
                            // In a private chat the target user id replaces roomId as the key sent
                            // to the server.
                            if (TextUtils.isEmpty(targetUid)) {
                                ToastUtils.show("未获取到私聊信息，不可以发送红包");
                                return;
                            }
                            chatKey = targetUid;
                        }
                        int num = Integer.valueOf(number).intValue();
                        // Only room chats can reach this limit, since other chat types always use
                        // a count of 1; 200 passes and 201 is rejected.
                        if (num > 200) {
                            ToastUtils.show("红包个数最多为200个");
                            return;
                        }

                        final String openid = ChatManager.getInstance().currentRole.getOpenid();
                        // A final copy is needed because explain was reassigned above, so the
                        // anonymous observer cannot capture it directly.
                        final String explain2 = explain;
                        // The amount goes to the server as a whole number of yuan, and the request
                        // is bound to the loading view's lifecycle.
                        LotteryApi.getInstance().sendRedPacket(chatKey, openid, Integer.valueOf(amount).intValue(), num, explain, SendRedPacketDialog.this.theme, SendRedPacketDialog.this.type).compose(RxSchedulers.ioMain()).compose(SendRedPacketDialog.this.loadingView.bindLifecycle()).subscribe(new BaseObserver<Object>() {

                            @Override
                            protected void onSuccess(long timestamp, Object result) {
                                SendRedPacketDialog.this.loadingView.dismissLoading();
                                try {
                                    // The result is turned back into JSON to read "rid". If that
                                    // key is missing, the exception skips the event, but the
                                    // listener is still told of success.
                                    String rid = new JSONObject(JsonUtils.toJson(result)).getString("rid");
                                    SendRedPacketDialog.this.postRedPacketEvent(rid, explain2, Integer.valueOf(amount).intValue());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if (SendRedPacketDialog.this.listener != null) {
                                    SendRedPacketDialog.this.listener.onSuccess();
                                }
                            }

                            @Override
                            protected void onFailure(int code, String errMsg) {
                                // The base class handles the failure first; then the loading view
                                // is closed and the server's message is shown.
                                super.onFailure(code, errMsg);
                                SendRedPacketDialog.this.loadingView.dismissLoading();
                                ToastUtils.show(errMsg);
                            }
                        });
                        // Runs right after subscribing, without waiting for the reply, so the
                        // callbacks may run after the dialog is gone; they use only the loading
                        // view and listener fields.
                        SendRedPacketDialog.this.dismiss();
                    }
                }
            }
        });
    }

    public void setListener(Callback2 callback) {
        this.listener = callback;
    }

    /**
     * True for anything Integer.parseInt accepts, such as "+3" or "-5"; "-5" is then rejected by
     * the check for less than 2. A value like "3000000000" overflows int and returns false.
     */
    private static boolean isIntegerAmount(String amount) {
        try {
            Integer.parseInt(amount);
            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    /**
     * onClose is called only from the close button, and onSuccess only after the server accepts
     * the packet.
     */
    public interface Callback2 {
        void onSuccess();
        void onClose();
    }

    /**
     * Posts nothing for room chats (chatType 1). For other chats it posts a "sendPrivateRedPacket"
     * CommandEvent carrying the total, explanation and rid.
     */
    private void postRedPacketEvent(String redPacketId, String explain, int price) {
        if (chatType != 1) {
            LuckyMoneyBean luckyMoneyBean = new LuckyMoneyBean();
            luckyMoneyBean.setTotal(price);
            luckyMoneyBean.setMessage(explain);
            luckyMoneyBean.setRid(redPacketId);
            CommandEvent<LuckyMoneyBean> commandEvent = new CommandEvent<>();
            commandEvent.message = "sendPrivateRedPacket";
            commandEvent.payload = luckyMoneyBean;
            EventBus.getDefault().post(commandEvent);
        }
    }
}
