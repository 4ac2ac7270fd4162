package com.ixnetro.base.http;

import android.text.TextUtils;

import com.ixnetro.base.provider.AccountProvider;

import java.io.IOException;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Sends who is calling with every request: the app's user agent, the device hash as
 * X-Requested-With and, once logged in, the session id (the same three values the web pages get
 * as query parameters).
 */
public class AuthInterceptor implements Interceptor {

    @Override
    public Response intercept(Chain chain) throws IOException {
        AccountProvider account = AccountProvider.getInstance();
        Request.Builder builder = chain.request().newBuilder()
                .header("User-Agent", account.getUserAgent())
                .header("X-Requested-With", account.getDeviceHash());
        String sessionId = account.getSessionId();
        if (!TextUtils.isEmpty(sessionId)) {
            builder.header("sessionid", sessionId);
        }
        return chain.proceed(builder.build());
    }
}
