/*
 * A red packet grab screen built on BaseNiceDialog. Tapping the packet image dismisses it, shows
 * the loader and calls receiveRedPacket. The reply picks the RedPacketDialog to show: expired,
 * finished or won. The result dialog is shown through the FragmentManager stored at construction,
 * because this dialog is already dismissed by then. The factory methods only assign fields; the
 * shorter one grabs as non-private.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.support.v4.app.FragmentManager;
import android.view.View;

import com.ixnetro.base.listener.ClickListener;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.model.RedPacketResultModel;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatManager;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewHolder;

//领取红包
public class GrabRedPacketDialog extends BaseNiceDialog {
    /**
     * redPacketId always goes to receiveRedPacket as the second argument. The first argument is null for a
     * private grab, or ChatManager's currentRoomId otherwise.
     */
    private String redPacketId;
    /**
     * The request needs the loader. With a null loader, tapping the packet only closes the dialog.
     */
    private LoadingDialog loader;
    private Role role;
    private boolean isPrivate;
    /**
     * Used to show the result dialog, since this dialog is dismissed before the request starts.
     */
    private FragmentManager fragmentManager;

    public static GrabRedPacketDialog newInstance(LoadingDialog loader, Role role, String redPacketId,FragmentManager fragmentManager) {
        // Delegates with isPrivate false, so the current room id is sent.
        return newInstance(loader,role,redPacketId,false,fragmentManager);
    }

    public static GrabRedPacketDialog newInstance(LoadingDialog loader, Role role, String redPacketId, boolean isPrivate,FragmentManager fragmentManager) {
        GrabRedPacketDialog redPacketDialog = new GrabRedPacketDialog();
        redPacketDialog.redPacketId = redPacketId;
        redPacketDialog.loader = loader;
        redPacketDialog.role = role;
        redPacketDialog.isPrivate = isPrivate;
        redPacketDialog.fragmentManager=fragmentManager;
        return redPacketDialog;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_rep_grap;
    }

    @Override
    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
        // The close icon only dismisses, with no request.
        holder.setOnClickListener(R.id.imv_grap_close, view -> dismiss());
        holder.getView(R.id.imv_rep_grap).setOnClickListener(new ClickListener() {
            @Override
            public void onViewClick(View view) {
                // The grab screen is closed first, so only the loading indicator stays visible
                // while the request runs.
                dismiss();
                if (loader != null) {
                    // The loader is shown before the request and dismissed in both onSuccess and
                    // onFailure.
                    loader.toggleLoading("抢红包中...");
                    (isPrivate
                            ? LotteryApi.getInstance().receiveRedPacket(null, redPacketId, ChatManager.getInstance().currentRole.getOpenid())
                            : LotteryApi.getInstance().receiveRedPacket(ChatManager.getInstance().currentRoomId, redPacketId, ChatManager.getInstance().currentRole.getOpenid()))
                            .compose(RxSchedulers.ioMain()).compose(loader.bindLifecycle())
                            .subscribe(new BaseObserver<RedPacketResultModel>() {
                                @Override
                                protected void onSuccess(long systemTime, RedPacketResultModel redPacketResultModel) {
                                    loader.dismissLoading();
                                    // expired and finished both show amount -1 with isPrivate
                                    // false, which RedPacketDialog draws as the empty layout.
                                    // success shows luckyMoney and treats the packet as private
                                    // when the type equals "privateRedPacket". Any other status
                                    // only closes the loader.
                                    switch (redPacketResultModel.status) {
                                        case "expired":
                                            RedPacketDialog.newInstance(role, "红包过期失效", -1, false)
                                                    .setDimAmount(0.5f)
                                                    .setOutCancel(false)
                                                    .show(fragmentManager);
                                            break;
                                        case "finished":
                                            RedPacketDialog.newInstance(role, "红包已经被领完了", -1, false)
                                                    .setDimAmount(0.5f)
                                                    .setOutCancel(false)
                                                    .show(fragmentManager);
                                            break;
                                        case "success":
                                            // Set before the result dialog is created, because
                                            // RedPacketDialog reads GrapFirst to choose its
                                            // auto-opened layout for non-private packets.
                                            SpUtils.putBoolean("GrapFirst",true);
                                            RedPacketDialog.newInstance(role, "已自动添加到您的账户", redPacketResultModel.luckyMoney, "privateRedPacket".equals(redPacketResultModel.type))
                                                    .setDimAmount(0.5f)
                                                    .setOutCancel(false)
                                                    .show(fragmentManager);
                                            break;
                                    }
                                }

                                @Override
                                protected void onFailure(int code, String msg) {
                                    // The base handling runs first. Then the loader is closed and
                                    // the server message is shown as a toast.
                                    super.onFailure(code, msg);
                                    loader.dismissLoading();
                                    ToastUtils.show(msg);
                                }
                            });
                }
            }
        });
    }
}
