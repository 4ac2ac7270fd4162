/*
 * Fetches a config from one endpoint and always ends by opening one of two MainActivity classes,
 * whichever AppUpdateConfig selects. The request is sent only on a connected Wi-Fi network;
 * otherwise a retry/exit dialog is shown. The response is parsed on the OkHttp callback thread
 * into DomainConfig and AppUpdateConfig, and openMain moves to the UI thread. A failed request
 * advances urlIndex and retries; once past the last URL the app opens without a new config.
 */
package com.ixnetro.lot.component.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;

import com.ixnetro.base.http.AuthInterceptor;
import com.ixnetro.base.model.BaseUrlModel;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.JsonUtils;
import com.ixnetro.base.utils.NetworkUtils;
import com.ixnetro.base.utils.SslUtils;
import com.ixnetro.base.utils.ToastUtils;
import com.ixnetro.lot.R;
import com.ixnetro.lot.component.ui.dialog.SnippetDialog;
import com.ixnetro.lot.util.AppUpdateConfig;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class SplashActivity2 extends Activity {

    private SnippetDialog alertDialog;
    private int urlIndex = 0;
    private List<String> urls = new ArrayList<>();
    /**
     * This holds the in-flight call so onDestroy can cancel it. The callbacks ignore cancelled
     * calls.
     */
    private Call httpCall;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_splash);
        initUrls();
        startNextStep();
    }

    @Override
    protected void onDestroy() {
        // Cancelling before super.onDestroy stops the callbacks from advancing urlIndex or opening
        // MainActivity for a destroyed screen.
        if (httpCall != null && !httpCall.isCanceled()) {
            httpCall.cancel();
        }
        super.onDestroy();
    }

    private void openMain() {
        // The hop to the UI thread is needed because openMain is reached from parseBaseUrl, which
        // runs on the OkHttp callback thread.
        runOnUiThread(() -> {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
            // The isVivoUpdateAvailable flag picks the target class. When it is false, this
            // package's MainActivity opens; otherwise the other MainActivity opens.
            startActivity(new Intent(this, !AppUpdateConfig.getInstance().isVivoUpdateAvailable()
                    ? MainActivity.class : com.example.administrator.cookman.ui.activity.MainActivity.class));
            finish();
        });
    }

    private void initUrls() {
        // With a single URL, one failure leaves urlIndex at 1, and the next step opens main.
        urls.add("https://api1.example/versionapi.php?flag=");
    }

    /**
     * 开始请求第一步接口，获得动态域名结果
     */
    private void startNextStep() {
        // On a connected Wi-Fi network the request is sent; on any other state the error dialog
        // shows and no request is made.
        if (NetworkUtils.isNetworkConnected(this)
                && NetworkUtils.isWifiConnected(this)) {
            String flag = "cp01";
            // For example, after the only URL fails, urlIndex is 1 and size is 1, so the app opens
            // without applying a new config.
            if (TextUtils.isEmpty(flag) || urlIndex >= urls.size()) {
                openMain();
            } else {
                requestUrl(urls.get(urlIndex), flag);
            }
        } else {
            showNetworkError();
        }
    }

    /**
     * 解析接口返回的消息
     */
    private void parseBaseUrl(String json) {
        // finally runs openMain on success and on any exception, so a bad body still proceeds with
        // whatever config DomainConfig already holds.
        try {
            BaseUrlModel model = JsonUtils.fromJson(json, BaseUrlModel.class);
            DomainConfig.getInstance().applyModel(model);
            // The model's invite code and version are copied into AppUpdateConfig before openMain
            // reads its update flag.
            AppUpdateConfig.getInstance().marketChannel = model.getInviteCode();
            AppUpdateConfig.getInstance().platform = model.getVersion();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            openMain();
        }
    }

    private void showNetworkError() {
        if (!isFinishing()) {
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
                            startActivity(new Intent(SplashActivity2.this, FixLeakActivity.class));
                            finish();
                        }

                        @Override
                        public void onConfirm() {
                            alertDialog.dismiss();
                            alertDialog = null;
                            // Retry resets the index, so the lookup starts again at the first URL.
                            urlIndex = 0;
                            startNextStep();
                        }
                    }).setCancelText("退出")
                    .setConfirmText("重试");
            alertDialog.show();
        }
    }

    private void requestUrl(String domain, String flag) {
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
        httpCall.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                if (!call.isCanceled()) {
                    // Unlike SplashActivity, the index advances on failure. startNextStep then
                    // reads the same index it requests.
                    urlIndex++;
                    // startNextStep checks connectivity and may show a dialog, so it is posted
                    // back to the UI thread.
                    runOnUiThread(() -> startNextStep());
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                if (!call.isCanceled()) {
                    ResponseBody body = response.body();
                    if (body == null) {
                        // With a null body there is no retry and no navigation, and the splash
                        // stays on screen.
                        ToastUtils.show("网络地址获取为空，请联系在线客服！");
                        return;
                    }
                    String json;
                    try {
                        json = body.string();
                    } catch (IOException e) {
                        // A failed read reuses the failure path, which advances to the next URL.
                        onFailure(call, e);
                        return;
                    }
                    // Parsing runs on this worker thread; only openMain switches to the UI thread.
                    parseBaseUrl(json);
                }
            }
        });
    }
}
