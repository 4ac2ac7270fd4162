/*
 * Tests BaseObserver through Recorder, a subclass that stores the last arguments of onSuccess and
 * onFailure. setUp initialises SpUtils and DomainConfig with the test application before each
 * test. Responses go in either through a real subscription or through direct handleResponse and
 * onError calls. Each assertion reads the values from the most recent callback.
 */
package com.ixnetro.base.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.net.ConnectivityManager;
import android.content.Context;

import com.alibaba.android.arouter.launcher.ARouter;
import com.google.gson.JsonParseException;
import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.model.BaseUrlModel;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.provider.AccountProvider;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.SpUtils;

import java.net.SocketTimeoutException;

import io.reactivex.Flowable;
import io.reactivex.processors.PublishProcessor;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import retrofit2.HttpException;
import retrofit2.Response;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseObserverTest {

    /**
     * JUnit creates a new test instance per test, so each test starts with an empty recorder;
     * within a test every callback overwrites the stored values.
     */
    private final Recorder recorder = new Recorder();

    @Before
    public void setUp() {
        Application app = RuntimeEnvironment.getApplication();
        SpUtils.init(app);
        DomainConfig.getInstance().init(app, new BaseUrlModel());
    }

    @Test
    public void codeZeroDeliversDataAndServerTime() {
        UserModel user = new UserModel();
        user.account = "alice";
        // A full subscription: code 0 delivers data and system_time to onSuccess, and onFailure is
        // never called.
        Flowable.just(resp(0, "", user, 1700000000000L)).subscribe(recorder);

        assertEquals(1700000000000L, recorder.systemTime);
        assertEquals("alice", recorder.data.account);
        assertNull(recorder.failureMsg);
    }

    @Test
    public void businessErrorsPassCodeAndMessageAndFillTheGaps() {
        // A nonzero code reaches onFailure with the server's code and message unchanged.
        recorder.handleResponse(resp(1311, "房间已关闭", null, 0));
        assertEquals(1311, recorder.failureCode);
        assertEquals("房间已关闭", recorder.failureMsg);

        // A null code becomes 10001 and a null message becomes an empty string; data stays null
        // because onSuccess never ran.
        recorder.handleResponse(resp(null, null, null, 0));
        assertEquals(10001, recorder.failureCode);
        assertEquals("", recorder.failureMsg);
        assertNull(recorder.data);
    }

    @Test
    public void kickOutCodeToastsClearsTheAccountAndFailsWithoutMessage() {
        AccountProvider account = AccountProvider.getInstance();
        account.setSessionId("session-1");
        account.setUserInfo(new UserModel());
        assertTrue(account.isLoggedIn());
        // ARouter needs init() before any navigation; the test cannot observe the route itself.
        ARouter.init(RuntimeEnvironment.getApplication());

        // Code 302 shows the server message as a toast, then fails with that code and an empty
        // message and clears the session and user.
        recorder.handleResponse(resp(302, "您的账号已在别处登录", null, 0));

        assertEquals("您的账号已在别处登录", ShadowToast.getTextOfLatestToast());
        assertEquals(302, recorder.failureCode);
        assertEquals("", recorder.failureMsg);
        assertFalse(account.isLoggedIn());
        assertEquals("", account.getSessionId());
        assertNull(account.getUser());
    }

    @Test
    public void httpStatusesAndParseErrorsBecomeReadableFailures() {
        // A 404 becomes 10001 with its own message; the 503 failure after it only changes the
        // message.
        fail(httpError(404));
        assertEquals(10001, recorder.failureCode);
        assertEquals("我们好像迷路了，找不到服务器", recorder.failureMsg);

        fail(httpError(503));
        assertEquals("服务器可能正在维护，请稍后重试", recorder.failureMsg);

        // Status 600 is the case here that keeps its own status as the failure code.
        fail(httpError(600));
        assertEquals(600, recorder.failureCode);
        assertEquals("您的提交含有敏感字符，请修改后重新提交", recorder.failureMsg);

        // A status with no mapping of its own, such as 418, falls back to 10001 and the general
        // network message.
        fail(httpError(418));
        assertEquals(10001, recorder.failureCode);
        assertEquals("网络异常，请检查网络连接后重试", recorder.failureMsg);

        fail(new JsonParseException("bad"));
        assertEquals("数据解析错误", recorder.failureMsg);

        fail(new SocketTimeoutException());
        assertEquals("糟糕，请求超时了，请检查网络连接后重试", recorder.failureMsg);
    }

    @Test
    public void offlineFailsWith10000AndNeverReachesTheServer() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A null active network makes the observer treat the device as offline.
        shadowOf(manager).setActiveNetworkInfo(null);

        PublishProcessor<BaseResp<UserModel>> server = PublishProcessor.create();
        // Subscribing fails at once with 10000 and disposes, so the processor is left with no
        // subscribers and nothing is ever emitted.
        server.subscribe(recorder);

        assertEquals(10000, recorder.failureCode);
        assertEquals("当前网络不可用, 请检查网络连接后重试!", recorder.failureMsg);
        assertFalse(server.hasSubscribers());
        assertTrue(recorder.isDisposed());
    }

    private void fail(Throwable error) {
        recorder.onError(error);
    }

    /**
     * The code is an Integer so that a null code can be tested.
     */
    private static BaseResp<UserModel> resp(Integer code, String msg, UserModel data, long time) {
        BaseResp<UserModel> resp = new BaseResp<>();
        resp.code = code;
        resp.msg = msg;
        resp.data = data;
        resp.system_time = time;
        return resp;
    }

    /**
     * Builds a retrofit error response with the given status and an empty text body.
     */
    private static HttpException httpError(int status) {
        return new HttpException(Response.error(status,
                ResponseBody.create(MediaType.parse("text/plain"), "")));
    }

    private static class Recorder extends BaseObserver<UserModel> {
        long systemTime;
        UserModel data;
        int failureCode;
        String failureMsg;

        @Override
        protected void onSuccess(long systemTime, UserModel data) {
            this.systemTime = systemTime;
            this.data = data;
        }

        @Override
        protected void onFailure(int code, String msg) {
            failureCode = code;
            failureMsg = msg;
        }
    }
}
