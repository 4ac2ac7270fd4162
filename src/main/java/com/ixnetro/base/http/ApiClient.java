/*
 * Creates, once per process, the HTTP stack that all callers share, and hands out Retrofit service
 * proxies from it. The constructor sets up the client first, then Gson, then the two Retrofit
 * builders; those builders read both fields, so that order must stay. create() binds an interface
 * to the platform domain and createForMessageHost() binds one to the message domain, and calls
 * through either go through the same dispatcher, timeouts and interceptors.
 */
package com.ixnetro.base.http;

import android.util.Log;

import com.facebook.stetho.okhttp3.StethoInterceptor;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.SslUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.Proxy;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.logging.HttpLoggingInterceptor;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Singleton with two Retrofit instances that share one OkHttpClient and one Gson. The main
 * instance uses the platform domain, the message instance the message domain.
 */
public class ApiClient {

    private OkHttpClient httpClient;
    private Retrofit retrofit;
    private Retrofit messageRetrofit;
    private Gson gson;

    private ApiClient() {
        HttpLoggingInterceptor loggingInterceptor = new HttpLoggingInterceptor();
        // Full request and response bodies are logged only when the "MyTag" tag is loggable at
        // DEBUG; otherwise the interceptor logs nothing.
        if (Log.isLoggable("MyTag", Log.DEBUG)) {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.BODY);
        } else {
            loggingInterceptor.setLevel(HttpLoggingInterceptor.Level.NONE);
        }

        // Raises OkHttp's default limits of 64 concurrent calls and 5 per host to 512 and 32, so a
        // 33rd simultaneous call to one domain waits in the queue.
        Dispatcher dispatcher = new Dispatcher();
        dispatcher.setMaxRequests(512);
        dispatcher.setMaxRequestsPerHost(32);
        // Each 10 s timeout applies on its own to connect, write and read. Only HTTP/1.1 is
        // offered, so HTTP/2 is never negotiated. The logging interceptor is added before
        // AuthInterceptor, so it logs the request as it was before AuthInterceptor ran. A null
        // proxy keeps the system proxy selector, while NO_PROXY connects directly.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .writeTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .protocols(Collections.singletonList(Protocol.HTTP_1_1))
                .dispatcher(dispatcher)
                .addInterceptor(loggingInterceptor)
                .proxy(Log.isLoggable("MyTag", Log.DEBUG) ? null : Proxy.NO_PROXY)
                .addInterceptor(new AuthInterceptor())
                .addNetworkInterceptor(new StethoInterceptor())
                .sslSocketFactory(SslUtils.getSocketFactory(), SslUtils.getTrustManager())
                .build();

        // Dates use a 'T' separator and a numeric zone offset such as +0800, and date text in any
        // other shape fails to parse.
        gson = new GsonBuilder()
                .setDateFormat("yyyy-MM-dd'T'HH:mm:ssZ")
                .create();

        // Base URLs are read from DomainConfig only here, so a domain changed later does not reach
        // these instances.
        initRetrofit();
        initMessageRetrofit();
    }

    public static ApiClient getInstance() {
        return InstanceHolder.instance;
    }

    public OkHttpClient getHttpClient() {
        return httpClient;
    }

    private void initRetrofit() {
        retrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(DomainConfig.getInstance().getPlatformDomain())
                .build();
    }

    private void initMessageRetrofit() {
        messageRetrofit = new Retrofit.Builder()
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .baseUrl(DomainConfig.getInstance().getMessageDomain())
                .build();
    }

    public <T> T create(Class<T> clazz) {
        return retrofit.create(clazz);
    }

    public <T> T createForMessageHost(Class<T> clazz) {
        return messageRetrofit.create(clazz);
    }

    /**
     * The JVM runs this static initializer once, under class-initialization locking, on the first
     * getInstance() call.
     */
    private static class InstanceHolder {
        static ApiClient instance = new ApiClient();
    }
}
