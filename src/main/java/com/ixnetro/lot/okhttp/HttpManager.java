/*
 * Sends JSON POST requests by hand through the OkHttpClient that ApiClient holds, and hands each
 * result back on the Android main thread. post picks a domain for each call and enqueues the
 * request; a RequestCallback then carries the outcome to the caller's ResponseListener through a
 * main-looper Handler. The holder class creates a single instance on the first getInstance call.
 */
package com.ixnetro.lot.okhttp;

import android.os.Handler;
import android.os.Looper;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DomainConfig;
import com.tencent.bugly.crashreport.CrashReport;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.ResponseBody;

public class HttpManager {
    private OkHttpClient httpClient;
    private Handler mainHandler;

    private HttpManager() {
        // The client is shared with ApiClient, so these requests use that client's settings and
        // connections.
        httpClient = ApiClient.getInstance().getHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    public static HttpManager getInstance() {
        return InstanceHolder.instance;
    }

    /**
     * The path is compared with the fixed list by exact string, so "front/get_config.do" without
     * its leading slash would not match. Example: a visitor posting to /front/bet/log_list.do goes
     * to the message domain, while /front/get_config.do still goes to the platform domain; a
     * non-visitor always uses the platform domain. The method returns at once, results arrive only
     * through the listener, and the listener may be null.
     */
    public void post(String path, String json, ResponseListener listener) {
        String platformUrl = DomainConfig.getInstance().getPlatformDomain() + path;
        String url = AccountProvider.getInstance().isVisitorAccount() ? DomainConfig.getInstance().getMessageDomain() + path : platformUrl;
        String requestUrl;
        // 这些接口始终使用平台域名
        if (path.equals("/front/discountoff/list.do") || path.equals("/upload/image_bin.do") || path.equals("/im/customer_service/pull_message.do") ||
                path.equals("/im/customer_service/customer_heartbeat.do") || path.equals("/im/customer_service/online_customer_service.do") ||
                path.equals("/im/customer_service/message.do") ||
                path.equals("/front/get_config.do"))
            requestUrl = DomainConfig.getInstance().getPlatformDomain() + path;
        else
            requestUrl = url;
        Request request = new Request.Builder()
                .url(requestUrl)
                .method("POST", RequestBody.create(
                        MediaType.parse("application/json; charset=utf-8"),
                        json
                ))
                .build();
        httpClient.newCall(request).enqueue(new RequestCallback(request, listener));
    }

    public interface ResponseListener {
        void onFailure(Request request, IOException e);

        void onSuccess(Request request, String responseText);
    }

    private static class InstanceHolder {
        static HttpManager instance = new HttpManager();
    }

    class RequestCallback implements Callback {
        private Request request;
        private ResponseListener listener;

        public RequestCallback(Request request, ResponseListener listener) {
            this.request = request;
            this.listener = listener;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            if (listener != null) {
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onFailure(request, e);
                    }
                });
            }
            // The exception is reported whether or not a listener is set.
            CrashReport.postCatchedException(e);
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            ResponseBody responseBody = response.body();
            if (responseBody != null) {
                // string() reads the whole body and closes it, so it runs here on OkHttp's thread
                // before the text is posted. Every status code, including 404 and 500, reaches
                // onSuccess; a null body reaches neither listener method.
                String responseText = responseBody.string();
                if (listener != null) {
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onSuccess(request, responseText);
                        }
                    });
                }
            }
        }
    }
}
