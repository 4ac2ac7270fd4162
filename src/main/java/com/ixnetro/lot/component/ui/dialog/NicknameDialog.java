/*
 * A dialog for changing the current role's nickname. Cancel and the close icon just dismiss it. OK
 * first checks that a current role with an openid exists, then validates the typed nickname and
 * sends updateNickname while the loader shows. Only after the server accepts the change are the
 * account nickname and the current role's nickname updated locally.
 */
package com.ixnetro.lot.component.ui.dialog;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.entity.Role;
import com.ixnetro.lot.okhttp.LotteryApi;
import com.ixnetro.lot.util.ChatManager;
import com.othershe.nicedialog.BaseNiceDialog;
import com.othershe.nicedialog.ViewHolder;

public class NicknameDialog extends BaseNiceDialog {

    /**
     * The request needs the loader. When it is null, OK still validates the input but sends
     * nothing and leaves the dialog open.
     */
    private LoadingDialog loader;

    public static NicknameDialog newInstance(LoadingDialog loader) {
        NicknameDialog dialog = new NicknameDialog();
        dialog.loader = loader;
        return dialog;
    }

    @Override
    public int intLayoutId() {
        return R.layout.dialog_chat_nickname;
    }

    @Override
    public void convertView(ViewHolder holder, final BaseNiceDialog dialog) {
        holder.setOnClickListener(R.id.btn_chat_nick_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.imv_chat_nick_close, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        holder.setOnClickListener(R.id.btn_chat_nick_ok, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Role currentRole=ChatManager.getInstance().currentRole;
                // The role and openid are checked before the input is read, so a missing role
                // gives its own toast whatever was typed.
                if (currentRole!=null&&!TextUtils.isEmpty(currentRole.getOpenid())){
                    final String nickname = ((EditText) holder.getView(R.id.et_chat_nick)).getText().toString();
                    // An empty nickname, or any nickname containing a space character, is
                    // rejected. For example, "Tom" passes and "Tom Lee" fails. The dialog stays
                    // open so the user can correct it.
                    if (TextUtils.isEmpty(nickname) || nickname.contains(" ")) {
                        ToastUtils.show("请输入正确的昵称");
                        return;
                    }
                    if (loader != null) {
                        loader.toggleLoading("正在提交昵称...");
                        // The openid is read from ChatManager again here rather than from the
                        // local currentRole.
                        LotteryApi.getInstance().updateNickname(nickname,  ChatManager.getInstance().currentRole.getOpenid())
                                .compose(RxSchedulers.ioMain())
                                .compose(loader.bindLifecycle())
                                .subscribe(new BaseObserver<Object>() {
                                               @Override
                                               protected void onSuccess(long systemTime, Object o) {
                                                   dismiss();
                                                   // Both the account and the current role are updated,
                                                   // so code reading either one sees the new name.
                                                   ChatManager.getInstance().account.nickname=nickname;
                                                   ChatManager.getInstance().currentRole.setNickname(nickname);
                                                   loader.dismissLoading();
                                                   ToastUtils.show("昵称修改成功");
                                               }
                                               @Override
                                               protected void onFailure(int code, String msg) {
                                                   // On failure the dialog also closes, so the typed
                                                   // nickname is lost after the toast.
                                                   super.onFailure(code, msg);
                                                   ToastUtils.show(msg);
                                                   dismiss();
                                                   loader.dismissLoading();
                                               }
                                           }
                                );
                    }
                }else{
                    ToastUtils.show("信息丢失，不可以修改昵称");
                }

            }
        });
    }

}
