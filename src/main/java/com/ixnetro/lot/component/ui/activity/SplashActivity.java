/*
 * Shows a full-screen splash while it fetches a base-URL config from a list of endpoints, trying
 * each in order until one returns a body that parses. Each request runs on an OkHttp worker
 * thread, and its outcome goes to UiHandler as a message code, so parsing and the next step run on
 * the main thread. Success applies the parsed model to DomainConfig and opens MainActivity after a
 * short delay. When every endpoint has failed, a dialog offers retry, which restarts from the
 * first endpoint, or exit to FixLeakActivity.
 */
package com.ixnetro.lot.component.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ixnetro.base.http.AuthInterceptor;
import com.ixnetro.base.model.BaseUrlModel;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.NetworkUtils;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.SslUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class SplashActivity extends Activity {

    /**
     * Every callback result is routed through this handler. It holds the activity only weakly and
     * is cleared of messages in onDestroy.
     */
    private UiHandler handler;
    private SnippetDialog alertDialog;
    /**
     * This is the index of the next URL to request. It is advanced when a request starts, not when
     * one fails, so after the last URL has been tried it equals urls.size().
     */
    private int urlIndex = 0;
    private List<String> urls = new ArrayList<>();
    /**
     * This holds the most recent in-flight call so onDestroy can cancel it. Callbacks of a
     * cancelled call post nothing.
     */
    private Call httpCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        // URLs must be filled before initHandler, because initHandler starts the first request at
        // once.
        initUrls();
        initHandler();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Passing null removes every queued message and runnable, including the delayed
            // openMain runnable, so nothing starts MainActivity after destroy.
            handler.removeCallbacksAndMessages(null);
        }
        if (httpCall != null && !httpCall.isCanceled()) {
            httpCall.cancel();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // A collection is requested on every trim callback, whatever the level.
        Runtime.getRuntime().gc();
    }

    private void openMain() {
        if (handler != null) {
            // The runnable is posted through the handler rather than run directly, so onDestroy's
            // removeCallbacksAndMessages cancels it if the splash closes within the 1500 ms.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Fullscreen is lifted before the next activity starts.
                    getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                            WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }, 1500);
        }
    }

    private void initHandler() {
        handler = new UiHandler(this);
        startNextStep();
    }

    private void initUrls() {
        urls.add("https://api1.example/api.php?flag=");
        urls.add("https://api2.example/api?flag=");
    }

    /**
     * 开始请求第一步接口，获得动态域名结果
     */
    private void startNextStep() {
        // With two URLs, the first call uses index 0 and leaves urlIndex at 1. A 258 failure then
        // uses index 1 and leaves 2. The next failure finds 2 not below size 2 and sends 259.
        if (urls.size() > urlIndex) {
            if (isNotEmpty("cp01")) {
                String url = urls.get(urlIndex++);
                requestUrl(url, "cp01");
            } else {
                // Without a flag no lookup is made. MainActivity opens only when a network is
                // connected and it is Wi-Fi; otherwise the error dialog shows.
                if (NetworkUtils.isNetworkConnected(this)
                        && NetworkUtils.isWifiConnected(this)) {
                    openMain();
                } else {
                    showNetworkError(this);
                }
            }
        } else if (!isActivityGone(this)) {
            // This is skipped once the activity is finishing, so no dialog is raised on a closing
            // screen.
            handler.sendEmptyMessage(259);
        }
    }

    private void resetUrlIndex() {
        urlIndex = 0;
    }

    private boolean isNotEmpty(String str) {
        return str != null && !TextUtils.isEmpty(str);
    }

    /**
     * 解析接口返回的消息
     */
    private void parseBaseUrl(String json) {
        // A body that fails to parse or apply falls through to the remaining urls; the error dialog
        // is shown once none are left.
        try {
            BaseUrlModel model = JsonUtils.fromJson(json, BaseUrlModel.class);
            DomainConfig.getInstance().applyModel(model);
            openMain();
        } catch (Exception e) {
            e.printStackTrace();
            if (!isActivityGone(this)) {
                handler.sendEmptyMessage(258);
            }
        }
    }

    /**
     * It treats a null activity the same as one that is finishing.
     */
    private boolean isActivityGone(Activity activity) {
        if (activity == null || activity.isFinishing()) {
            return true;
        }
        return false;
    }

    private void showNetworkError(Activity act) {
        if (!isActivityGone(this)) {
            // The dialog is reused if it already exists. Both button callbacks null it, so the
            // next error builds a new one.
            if (alertDialog == null) {
                alertDialog = new SnippetDialog(this, false);
            }
            alertDialog.setTitle("提示")
                    .setContent("请检查网络配置，如有其它问题，请联系客服")
                    .setActionListener(new SnippetDialog.OnSnippetActionListener() {
                        @Override
                        public void onCancel() {
                            alertDialog.dismiss();
                            alertDialog = null;
                            // Exit replaces the splash with FixLeakActivity.
                            startActivity(new Intent(SplashActivity.this, FixLeakActivity.class));
                            finish();
                        }

                        @Override
                        public void onConfirm() {
                            alertDialog.dismiss();
                            alertDialog = null;
                            // Retry resets the index, so the whole URL list is walked again from
                            // the first entry.
                            resetUrlIndex();
                            startNextStep();
                        }
                    }).setCancelText("退出")
                    .setConfirmText("重试");
            alertDialog.show();
        }
    }

    /**
     * The flag is appended directly to the URL, which ends in "flag=". A new client is built for
     * each request, with 10-second timeouts, AuthInterceptor and the socket factory and trust
     * manager from SslUtils.
     */
    void requestUrl(String domain, String flag) {
        Request request = new Request.Builder()
                .url(domain + flag)
                .build();
        httpCall = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .addInterceptor(new AuthInterceptor())
                .sslSocketFactory(SslUtils.getSocketFactory(), SslUtils.getTrustManager())
                .build().newCall(request);
        // enqueue returns at once and runs the callback on an OkHttp thread. For that reason
        // results are sent as handler messages instead of calling activity methods directly.
        httpCall.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // A call cancelled by onDestroy reports failure here, and this check keeps it from
                // starting another attempt.
                if (!call.isCanceled()) {
                    handler.sendEmptyMessage(258);
                    e.printStackTrace();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!call.isCanceled()) {
                    String body;
                    try {
                        // The body is passed on whatever the HTTP status, and parseBaseUrl decides
                        // whether it is usable. A failed read counts as a request failure and
                        // moves on to the next URL.
                        body = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (!call.isCanceled()) {
                            handler.sendEmptyMessage(258);
                        }
                        return;
                    }
                    // obtainMessage takes a pooled Message already targeted at this handler.
                    Message message = handler.obtainMessage();
                    message.obj = body;
                    message.what = 257;
                    handler.sendMessage(message);
                }
            }
        });
    }

    /**
     * The class is static and holds a weak reference, so queued messages do not keep a destroyed
     * activity in memory.
     */
    private static class UiHandler extends Handler {

        private WeakReference<SplashActivity> activityRef;

        public UiHandler(SplashActivity activity) {
            activityRef = new WeakReference<SplashActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            SplashActivity act = activityRef.get();
            // If the activity has been collected, the message is dropped.
            if (act != null) {
                switch (msg.what) {
                    // response body received
                    case 257:
                        act.parseBaseUrl((String) msg.obj);
                        break;
                    // request failed, try the next url
                    case 258:
                        act.startNextStep();
                        break;
                    // no usable url left
                    case 259:
                        act.showNetworkError(act);
                        break;
                }
            }
        }
    }
}
