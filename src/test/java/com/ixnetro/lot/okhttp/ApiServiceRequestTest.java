/*
 * Builds ApiService with Retrofit over a local MockWebServer, using Gson for bodies and RxJava2
 * adapters for the Observable results. Each test queues one canned JSON reply, makes the call and
 * blocks on its first emission. It then reads the single recorded request back with takeRequest. A
 * new server for each test keeps requests from different tests apart.
 */
package com.ixnetro.lot.okhttp;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.ixnetro.base.model.BaseResp;
import com.ixnetro.lot.okhttp.protocol.LoginReq;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * What ApiService puts on the wire for login and for placing bets.
 */
@RunWith(RobolectricTestRunner.class)
public class ApiServiceRequestTest {
    private MockWebServer server;
    private ApiService api;

    @Before
    public void start() throws Exception {
        server = new MockWebServer();
        server.start();
        // The base URL ends in a slash, so ApiService's relative paths resolve against the
        // server's root.
        api = new Retrofit.Builder()
                .baseUrl(server.url("/"))
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build()
                .create(ApiService.class);
    }

    @After
    public void stop() throws Exception {
        server.shutdown();
    }

    @Test
    public void loginPostsTheCredentialsAsJson() throws Exception {
        // The reply must be queued before the call; with an empty queue the request would wait for
        // a response that never comes.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{}}"));

        // blockingFirst waits until the reply has been parsed into BaseResp; its code of 0 is
        // checked at the end.
        BaseResp<?> resp = api.login(new LoginReq("alice", "secret1")).blockingFirst();

        RecordedRequest request = server.takeRequest();
        assertEquals("POST", request.getMethod());
        assertEquals("/passport/login.do", request.getPath());
        // The body is parsed as JSON, so the test holds whatever the field order or spacing.
        JsonObject body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonObject();
        assertEquals("alice", body.get("username").getAsString());
        assertEquals("secret1", body.get("password").getAsString());
        assertEquals(0, resp.code.intValue());
    }

    @Test
    public void bettingPostsTheBetsWithTheChaseCount() throws Exception {
        // The reply's data is null; the test only checks what was sent.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":null}"));
        Map<String, Object> bet = new HashMap<>();
        bet.put("playId", 101);
        bet.put("issue", "20240101001");
        bet.put("unitFee", 200);
        bet.put("numbers", "1,2,3");

        // The chase count 3 goes into the query string as after=3, while the list of bets becomes
        // the JSON array body.
        api.placeBet(3, Collections.singletonList(bet)).blockingFirst();

        RecordedRequest request = server.takeRequest();
        assertEquals("/front/bet/betting.do?after=3", request.getPath());
        JsonArray body = new JsonParser().parse(request.getBody().readUtf8()).getAsJsonArray();
        assertEquals(1, body.size());
        assertEquals("1,2,3", body.get(0).getAsJsonObject().get("numbers").getAsString());
        // playId was put in as an Integer and must come out as a JSON number, not a string.
        assertEquals(101, body.get(0).getAsJsonObject().get("playId").getAsInt());
    }
}
