/*
 * Base RxJava observer that unwraps BaseResp, closes the loading dialog and routes the reply by
 * its code to onSuccess or onFailure. A code from 300 to 399 also logs the member out, and 1311 or
 * 1312 also shuts down the chat socket when the stored key_show_chat_room flag is true.
 */
package com.ixnetro.lot.okhttp;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.SpUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.util.ChatSocketManager;

public abstract class ResponseHandler<T> extends BaseObserver<T> {

    @Override
    public void onNext(Object response) {
        handleResponse((BaseResp) response);
    }

    @Override
    public void handleResponse(BaseResp<T> response) {
        // The dialog is dismissed before any branch runs, so every outcome closes it.
        if (loadingDialog != null)
            loadingDialog.dismissLoading();

        // Example: code 305 with a message shows that message, calls onFailure(305, ""), opens the
        // login page and clears the account. A null code ends in onFailure(10001, msg).
        if (response.code != null && response.code == 0) {
            onSuccess(response.system_time, response.data);
        } else if (response.code != null && response.code >= 300 && response.code < 400) {
            // 登录失效，跳转登录页并清除账户
            if (!TextUtils.isEmpty(response.msg)) {
                ToastUtils.show(response.msg);
            }
            onFailure(response.code, "");
            ARouter.getInstance().build("/wwc/login")
                    .withBoolean("is_kick_out", true)
                    .navigation();
            // Stored account data is cleared only after onFailure and navigation have run.
            AccountProvider.getInstance().clear();
        } else if (response.code != null && (response.code == 1311 || response.code == 1312)) {
            if (SpUtils.getBoolean("key_show_chat_room", false)) {
                ChatSocketManager.getInstance().destroy();
            }
            onFailure(response.code, response.msg == null ? "" : response.msg);
        } else {
            onFailure(response.code == null ? 10001 : response.code, response.msg == null ? "" : response.msg);
        }
    }
}
