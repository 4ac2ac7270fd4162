/*
 * Robolectric checks of the session layer shared by the app's requests. DomainConfig keeps the
 * domains fetched later over the defaults given at start. AccountProvider derives login state from
 * the session id plus the user, and `clear` resets that state. Services built by ApiClient add the
 * session, user-agent and device-hash headers to every request. `setUp` initialises SpUtils with
 * the Robolectric application before DomainConfig and AccountProvider are used, and gives the
 * shared DomainConfig the same defaults the tests pass.
 */
package com.ixnetro.base.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.ixnetro.base.http.ApiClient;
import com.ixnetro.base.model.BaseResp;
import com.ixnetro.base.model.BaseUrlModel;
import com.ixnetro.base.model.UserModel;
import com.ixnetro.base.utils.DomainConfig;
import com.ixnetro.base.utils.SpUtils;

import java.lang.reflect.Constructor;

import io.reactivex.Flowable;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import retrofit2.http.GET;
import retrofit2.http.Url;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountSessionTest {

    interface StatusApi {
        @GET
        Flowable<BaseResp<UserModel>> checkStatus(@Url String url);
    }

    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        SpUtils.init(app);
        // DomainConfig is a singleton, so it is given the defaults here before any test builds a
        // request through it.
        DomainConfig.getInstance().init(app, domains("http://official.default/", "http://chat.default"));
    }

    @Test
    public void storedDomainsWinOverTheDefaultsAfterARestart() throws Exception {
        // `first` and `restarted` are separate instances, so the only state they share is whatever
        // DomainConfig stored.
        DomainConfig first = newDomainConfig();
        first.init(app, domains("http://official.default/", "http://chat.default"));
        assertEquals("http://official.default/", first.getPlatformDomain());

        // The fetched model carries only an official domain; its message domain is null.
        BaseUrlModel fetched = domains("http://official.fetched/", null);
        first.applyModel(fetched);
        assertEquals("http://official.fetched/", first.getPlatformDomain());
        // A null message domain in the fetched model leaves the default message domain in place
        // instead of clearing it.
        assertEquals("http://chat.default", first.getMessageDomain());

        DomainConfig restarted = newDomainConfig();
        restarted.init(app, domains("http://official.default/", "http://chat.default"));
        // The fresh instance is given the defaults again, yet it reports the fetched domain, so a
        // stored domain takes precedence over the one passed to `init`.
        assertEquals("http://official.fetched/", restarted.getPlatformDomain());
        assertEquals("http://chat.default", restarted.getMessageDomain());
    }

    @Test
    public void loginStateFollowsSessionAndUserAndClearEndsIt() {
        AccountProvider account = AccountProvider.getInstance();
        // AccountProvider is a process singleton, so state left by another test is cleared first.
        account.clear();
        assertFalse(account.isLoggedIn());
        // With no session and no user, `getAccount` gives the guest label rather than null.
        assertEquals("游客", account.getAccount());

        UserModel user = new UserModel();
        user.account = "alice";
        user.balance = 12.349;
        account.setSessionId("s-1");
        account.setUserInfo(user);
        // Being logged in takes both a session id and a user; neither call alone is asserted to be
        // enough.
        assertTrue(account.isLoggedIn());
        // For a normal account, the session id is also written to SpUtils under `sp_session_id`.
        assertEquals("s-1", SpUtils.getString("sp_session_id", ""));
        // 12.349 reads back as 12.34 and not 12.35, so the balance is cut to two decimals rather
        // than rounded.
        assertEquals(12.34, account.getBalance(), 0);

        account.clear();
        assertFalse(account.isLoggedIn());
        assertNull(account.getUser());

        // The visitor flag is set before the session id, so `setSessionId` sees a visitor account
        // when it stores the value.
        account.setVisitorAccount(true);
        account.setSessionId("visitor-1");
        assertEquals("visitor-1", account.getSessionId());
        // The null default shows that the key exists and holds an empty string, so the visitor's
        // id is kept in memory but is not in SpUtils.
        assertEquals("", SpUtils.getString("sp_session_id", null));
        account.clear();
        // Besides the session and user, `clear` also resets the visitor flag.
        assertFalse(account.isVisitorAccount());
    }

    @Test
    public void requestsCarryTheSessionUserAgentAndDeviceHash() throws Exception {
        MockWebServer server = new MockWebServer();
        // Responses are served in the order they are queued, one per request: the full BaseResp
        // body goes to the first call and the bare code to the second.
        server.enqueue(new MockResponse().setBody("{\"code\":0,\"msg\":\"\",\"data\":{\"account\":\"alice\"},\"system_time\":5}"));
        server.enqueue(new MockResponse().setBody("{\"code\":0}"));
        server.start();
        try {
            AccountProvider account = AccountProvider.getInstance();
            account.clear();
            account.setSessionId("s-42");
            StatusApi api = ApiClient.getInstance().create(StatusApi.class);

            // `blockingFirst` waits until the single response arrives, so the recorded request is
            // already there when `takeRequest` runs.
            BaseResp<UserModel> resp = api.checkStatus(server.url("/passport/check_status.do").toString()).blockingFirst();
            assertEquals("alice", resp.data.account);
            // The `system_time` field is read as a long, so the JSON value 5 becomes 5L.
            assertEquals(5L, resp.system_time);
            RecordedRequest request = server.takeRequest();
            assertEquals("s-42", request.getHeader("sessionid"));
            assertTrue(request.getHeader("User-Agent").startsWith("SSC/2.1.0(Android "));
            // The `X-Requested-With` header carries AccountProvider's device hash rather than a
            // fixed value.
            assertEquals(account.getDeviceHash(), request.getHeader("X-Requested-With"));

            account.clear();
            api.checkStatus(server.url("/passport/check_status.do").toString()).blockingFirst();
            // Once the session is cleared, the `sessionid` header is left out entirely rather than
            // sent empty.
            assertNull(server.takeRequest().getHeader("sessionid"));
        } finally {
            // The server is shut down even when an assertion fails, so its port is not held across
            // tests.
            server.shutdown();
        }
    }

    /**
     * A null argument builds a model that lacks that domain, as in the partial fetch above.
     */
    private static BaseUrlModel domains(String official, String message) {
        BaseUrlModel model = new BaseUrlModel();
        model.setOfficial(official);
        model.setMessage(message);
        return model;
    }

    /**
     * DomainConfig is a process singleton; a fresh instance stands for the next start of the app.
     */
    private static DomainConfig newDomainConfig() throws Exception {
        Constructor<DomainConfig> constructor = DomainConfig.class.getDeclaredConstructor();
        // `setAccessible` lets the test call the declared no-argument constructor and so get a
        // second instance beside the singleton.
        constructor.setAccessible(true);
        return constructor.newInstance();
    }
}
