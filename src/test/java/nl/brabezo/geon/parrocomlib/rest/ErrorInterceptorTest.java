/*
 * Checks how ErrorInterceptor reacts to failed responses without any network. call() builds a real
 * OkHttpClient in which a second interceptor fabricates the response, so ErrorInterceptor sees
 * exactly the status, body and header a test chooses. Accounts come from login(), which stores
 * tokens through Constants so a bearer token can be traced back to its account. Each test then
 * checks the RetrofitError that call() returns, the account and unauthorized state in Constants,
 * and the bus events the subscriber collected in order.
 */
package nl.brabezo.geon.parrocomlib.rest;

import android.accounts.Account;
import android.accounts.AccountManager;

import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import nl.brabezo.geon.parrocomlib.AppTestBase;
import nl.brabezo.geon.parrocomlib.Constants;
import nl.brabezo.geon.parrocomlib.R;
import nl.brabezo.geon.parrocomlib.enums.AppVersion;
import nl.brabezo.geon.parrocomlib.eventbus.BusProvider;
import nl.brabezo.geon.parrocomlib.eventbus.event.LogoffEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.TokenRefreshServiceNotActiveEvent;
import nl.brabezo.geon.parrocomlib.eventbus.event.VersionNotSupportedEvent;
import nl.brabezo.geon.parrocomlib.repo.AccountRepo;
import nl.brabezo.geon.restcontract.model.auth.ROAuth2Tokens;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class ErrorInterceptorTest extends AppTestBase {

    /**
     * Filled in posting order, so tests read events.get(0) and get(1) by position; JUnit makes a
     * new test instance per test, so each test starts with an empty list.
     */
    private final List<Object> events = new ArrayList<>();

    private final Object subscriber = new Object() {
        @Subscribe
        public void onLogoff(LogoffEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onVersion(VersionNotSupportedEvent event) {
            events.add(event);
        }

        @Subscribe
        public void onNoRefresh(TokenRefreshServiceNotActiveEvent event) {
            events.add(event);
        }
    };

    @Before
    public void register() {
        // The app's own logoff removes the account from the device; here only the interceptor's
        // part is looked at.
        BusProvider.getInstance().unregister(AccountRepo.getInstance());
        BusProvider.getInstance().register(subscriber);
    }

    @After
    public void unregister() {
        // Otto throws when unregistering an object that is not registered, so this relies on
        // register() having run.
        BusProvider.getInstance().unregister(subscriber);
    }

    private static Account login(String name, String accessToken) {
        // Added with no password; every account gets refresh token "refresh" and a 3600 expiry, so
        // only the access token differs between accounts.
        Account account = new Account(name, Constants.ACCOUNT_TYPE());
        AccountManager.get(RuntimeEnvironment.getApplication()).addAccountExplicitly(account, null, null);
        ROAuth2Tokens tokens = new ROAuth2Tokens();
        tokens.setAccess_token(accessToken);
        tokens.setRefresh_token("refresh");
        tokens.setExpires_in(3600);
        Constants.updateTokens(account, tokens, "PARRO");
        return account;
    }

    /**
     * Runs a call through a real OkHttp client with the ErrorInterceptor; the next interceptor
     * answers in place of a server. Returns the thrown RetrofitError, or null when the call passed.
     */
    private static RetrofitError call(String authorization, int code, String body, String headerName, String headerValue)
            throws Exception {
        // Order matters: ErrorInterceptor is added first, so it sees the response the second
        // interceptor builds; that one never calls chain.proceed, so nothing leaves the process.
        OkHttpClient client = new OkHttpClient.Builder()
                .addInterceptor(ErrorInterceptor.getInstance())
                .addInterceptor(chain -> {
                    Response.Builder response = new Response.Builder()
                            .request(chain.request())
                            .protocol(Protocol.HTTP_1_1)
                            .code(code)
                            .message("status " + code)
                            .body(ResponseBody.create(MediaType.get("application/json"), body));
                    if (headerName != null) {
                        response.header(headerName, headerValue);
                    }
                    return response.build();
                })
                .build();
        Request.Builder request = new Request.Builder().url("http://localhost/rest/v1/me");
        if (authorization != null) {
            request.header("Authorization", authorization);
        }
        // try-with-resources closes the response. Reaching the assert means nothing was thrown and
        // the code passed through unchanged; a RetrofitError is returned instead of thrown, and
        // any other exception fails the test.
        try (Response response = client.newCall(request.build()).execute()) {
            assertEquals(code, response.code());
            return null;
        } catch (RetrofitError error) {
            return error;
        }
    }

    @Test
    public void unauthorizedLogsOffAStoredAccountOnce() throws Exception {
        Account account = login("parent@school.example", "access-1");
        // A second stored account shows that only the account owning the sent token is marked
        // invalid.
        login("other@school.example", "access-2");

        RetrofitError error = call("Bearer access-1", 401, "", "www-authenticate", "Bearer error=\"invalid_token\"");
        assertNotNull(error);
        assertEquals(401, error.getStatusCode());
        assertEquals(Constants.getString(R.string.ErrorReport_Unauthorized), error.getMessage());
        assertTrue(Constants.isInvalidAccount(account));
        assertFalse(Constants.isInvalidAccount(Constants.getAccountByAccessToken("access-2")));
        assertEquals(2, Constants.wasUnauthorized());
        assertFalse(Constants.hasExpired());
        assertEquals("Bearer error=\"invalid_token\"", Constants.getUnauthorizedReason());
        assertEquals(1, events.size());
        assertEquals("parent@school.example", ((LogoffEvent) events.get(0)).getAccountName());

        // An account that is already invalid is not logged off again; unknown tokens neither.
        assertNotNull(call("Bearer access-1", 401, "", null, null));
        assertNotNull(call("Bearer unknown", 401, "", null, null));
        assertNotNull(call(null, 401, "", null, null));
        assertEquals(1, events.size());
    }

    @Test
    public void unauthorizedWithoutRefreshOrWithExpiredLicence() throws Exception {
        Account noRefresh = login("teacher@school.example", "access-1");
        // With OAUTH_REFRESH_AVAILABLE set to FALSE, the 401 posts
        // TokenRefreshServiceNotActiveEvent instead of a LogoffEvent and leaves the account valid.
        AccountManager.get(RuntimeEnvironment.getApplication()).setUserData(noRefresh, "OAUTH_REFRESH_AVAILABLE", "FALSE");
        assertNotNull(call("Bearer access-1", 401, "", null, null));
        assertFalse(Constants.isInvalidAccount(noRefresh));
        assertEquals(1, events.size());
        assertTrue(events.get(0) instanceof TokenRefreshServiceNotActiveEvent);

        Account expired = login("expired@school.example", "access-2");
        // A parro-verification-days-left header of 0 marks the account invalid and expired; its
        // LogoffEvent comes second, after the first part's event.
        assertNotNull(call("Bearer access-2", 401, "", "parro-verification-days-left", "0"));
        assertTrue(Constants.isInvalidAccount(expired));
        assertTrue(Constants.hasExpired());
        assertEquals(-1, Constants.wasUnauthorized());
        assertEquals("expired@school.example", ((LogoffEvent) events.get(1)).getAccountName());
    }

    @Test
    public void versionErrorsPostVersionNotSupportedAndEveryFailureThrows() throws Exception {
        RetrofitError error = call(null, 400, "{\"message\":\"old\",\"applicationError\":\"VERSIONING_TOO_OLD\"}", null, null);
        assertNotNull(error);
        assertEquals(400, error.getStatusCode());
        assertEquals("VERSIONING_TOO_OLD", error.getErrorReport().getApplicationError());
        assertEquals(Constants.getString(R.string.VERSIONING_TOO_OLD), error.getMessage());
        assertEquals(AppVersion.TOO_OLD, ((VersionNotSupportedEvent) events.get(0)).getAppVersion());

        // Per the asserts, VERSIONING_TE_NIEUW maps to AppVersion.TOO_NEW; this body has no
        // message field.
        call(null, 400, "{\"applicationError\":\"VERSIONING_TE_NIEUW\"}", null, null);
        assertEquals(AppVersion.TOO_NEW, ((VersionNotSupportedEvent) events.get(1)).getAppVersion());

        // A body that is not JSON gives no error report; the message then follows the status, 503
        // here and 500 below.
        error = call(null, 503, "not json", null, null);
        assertEquals(503, error.getStatusCode());
        assertNull(error.getErrorReport());
        assertEquals(Constants.getString(R.string.SERVICE_UNAVAILABLE), error.getMessage());
        assertEquals(Constants.getString(R.string.UNKNOWN), call(null, 500, "", null, null).getMessage());
        // Still two: the 503 and 500 errors post no event.
        assertEquals(2, events.size());

        // Success codes, with or without a body, pass through without an error.
        assertNull(call(null, 200, "{}", null, null));
        assertNull(call(null, 204, "", null, null));
    }
}
