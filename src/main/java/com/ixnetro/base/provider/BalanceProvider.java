package com.ixnetro.base.provider;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.net.BaseObserver;
import com.ixnetro.base.net.RxSchedulers;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.lot.okhttp.ApiService;

/**
 * Fetches the current user, whose balance a screen shows, for as long as the screen lives.
 */
public class BalanceProvider {

    public void fetchBalance(LoadingDialog screen, BaseObserver<UserModel> observer) {
        ApiClient.getInstance().create(ApiService.class).checkStatus()
                .compose(RxSchedulers.ioMain())
                .compose(screen.bindLifecycle())
                .subscribe(observer);
    }
}
