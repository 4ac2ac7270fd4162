/*
 * Base subscriber for requests that return a BaseResp envelope. It turns every outcome into
 * onSuccess or onFailure and drives an optional LoadingDialog. onStart checks connectivity and
 * shows the dialog, onNext unwraps the envelope by its code, and onError maps transport and parse
 * exceptions to user messages and reports them to the crash reporter. Subclasses implement
 * onSuccess and may override onFailure, which does nothing by default.
 */
package com.ixnetro.base.net;

import android.text.TextUtils;

import com.alibaba.android.arouter.launcher.ARouter;
import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.ui.LoadingDialog;
import com.ixnetro.base.utils.NetworkUtils;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.ToastUtils;
import com.google.gson.JsonParseException;
import com.tencent.bugly.crashreport.CrashReport;

import io.reactivex.subscribers.DisposableSubscriber;

import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.text.ParseException;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;

import retrofit2.HttpException;

public abstract class BaseObserver<T> extends DisposableSubscriber {
    protected LoadingDialog loadingDialog;

    public BaseObserver() {
    }

    public BaseObserver(LoadingDialog dialog) {
        loadingDialog = dialog;
    }

    @Override
    public void onStart() {
        super.onStart();
        // When offline, dispose() is called and onFailure receives 10000. The dialog is never shown in
        // that case.
        if (!NetworkUtils.isNetworkConnected(DomainConfig.getInstance().getApplication())) {
            dispose();
            onFailure(10000, "当前网络不可用, 请检查网络连接后重试!");
        } else if (loadingDialog != null) {
            loadingDialog.toggleLoading("正在请求数据...");
        }
    }

    @Override
    public void onNext(Object resultResp) {
        // The subscriber is raw, so the stream is expected to emit BaseResp elements, and this
        // cast relies on that.
        handleResponse((BaseResp<T>) resultResp);
    }

    public void handleResponse(BaseResp<T> resultResp) {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }

        // Code 0 means success; code is a boxed Integer, so the null check must come first or the
        // comparison would throw while unboxing.
        if (resultResp.code != null && resultResp.code == 0) {
            onSuccess(resultResp.system_time, resultResp.data);
        } else if (resultResp.code != null && resultResp.code >= 300 && resultResp.code < 400) {
            if (!TextUtils.isEmpty(resultResp.msg)) {
                ToastUtils.show(resultResp.msg);
            }
            onFailure(resultResp.code, "");
            ARouter.getInstance().build("/wwc/login")
                    .withBoolean("is_kick_out", true)
                    .navigation();
            AccountProvider.getInstance().clear();
        } else {
            // Every other code goes to onFailure with the server message or an empty string; a
            // missing code is reported as 10001.
            onFailure(resultResp.code == null ? 10001 : resultResp.code,
                    resultResp.msg == null ? "" : resultResp.msg);
        }
    }

    protected abstract void onSuccess(long systemTime, T t);

    protected void onFailure(int code, String msg) {
    }

    @Override
    public void onError(Throwable throwable) {
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }

        // Each HTTP status maps to a fixed user message, all reported as 10001 except 600, which
        // passes its own status on.
        if (throwable instanceof HttpException) {
            switch (((HttpException) throwable).code()) {
                case 401:
                    onFailure(10001, "访问被服务器拒绝啦~");
                    break;
                case 403:
                    onFailure(10001, "服务器资源不可用");
                    break;
                case 404:
                    onFailure(10001, "我们好像迷路了，找不到服务器");
                    break;
                case 408:
                    onFailure(10001, "糟糕，请求超时了，请检查网络连接后重试");
                    break;
                case 500:
                    onFailure(10001, "服务器正在开小差，请稍后重试");
                    break;
                case 502:
                    onFailure(10001, "服务器正在开小差，请稍后重试");
                    break;
                case 503:
                    onFailure(10001, "服务器可能正在维护，请稍后重试");
                    break;
                case 504:
                    onFailure(10001, "糟糕，请求超时了，请检查网络连接后重试");
                    break;
                case 600: {
                    onFailure(((HttpException) throwable).code(), "您的提交含有敏感字符，请修改后重新提交");
                    break;
                }
                default:
                    onFailure(10001, "网络异常，请检查网络连接后重试");
                    break;
            }
        } else if (throwable instanceof JSONException
                || throwable instanceof JsonParseException
                || throwable instanceof ParseException) {
            onFailure(10001, "数据解析错误");
        } else if (throwable instanceof ConnectException) {
            onFailure(10001, "连接失败，网络连接可能存在异常，请检查网络后重试");
        } else if (throwable instanceof SSLHandshakeException) {
            onFailure(10001, "证书验证失败");
        } else if (throwable instanceof UnknownHostException) {
            onFailure(10001, "无法连接到服务器，请检查你的网络或稍后重试");
        } else if (throwable instanceof SocketTimeoutException) {
            onFailure(10001, "糟糕，请求超时了，请检查网络连接后重试");
        } else {
            // Any exception not matched above yields 10001 with an empty message.
            onFailure(10001, "");
        }

        // Every error is reported to the crash reporter, after onFailure has already run,
        // whichever branch handled it.
        CrashReport.postCatchedException(throwable);
    }

    @Override
    public void onComplete() {
        // After a normal response handleResponse has already dismissed the dialog, so
        // dismissLoading runs a second time here.
        if (loadingDialog != null) {
            loadingDialog.dismissLoading();
        }
    }
}
