/*
 * Signs in before each test through the app's own login request against the local BackendServer
 * and stores the returned secret and secret id on the AccountManager singleton. The tests then
 * check how TingApiClient reports a bad signature, a 404, a 204 and a 200 whose body is not JSON.
 */
package com.ixderex.dashboard.service;

import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.start.Host;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

import backend.BackendServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

/** The error paths of TingApiClient that every job rests on, against the backend replacement. */
@RunWith(RobolectricTestRunner.class)
public class ApiClientTest {
    private BackendServer backend;
    private AccountManager account;

    @Before
    public void signIn() throws Exception {
        backend = Host.boot();
        // reset reloads the account data and forgets sessions and garbled paths, so a balance
        // removed or a path garbled by one test doesn't carry into the next. It runs before login
        // because it would also drop the new session.
        backend.reset();
        account = AccountManager.getInstance();
        account.loadPreferences(RuntimeEnvironment.getApplication());
        // the app's own login request, as AuthTask sends it
        FeedRequest login = new FeedRequest(new URL(AccountManager.getAuthUrl(AccountManager.Environment.BACKEND)),
                new JSONObject().put("email", "alex@example.com").put("password", "correct-horse-1"));
        TingApiClient.post(login);
        // Both values must be set before any signed call: the backend finds the session by
        // secret_id and recomputes the md5 signature from the secret, answering 401 when either
        // fails.
        account.setSecretSalt(login.getResponse().getString("secret"));
        account.setAccessId(login.getResponse().getString("secret_id"));
    }

    private static FeedRequest get(String url) throws Exception {
        return new FeedRequest(new URL(url));
    }

    @Test
    public void signedCallsNeedTheSessionsSecret() throws Exception {
        assertNotNull(TingApiClient.get(get(AccountManager.balanceUrl())));

        // Only the local secret changes, so the server still finds the session by id but the
        // signature no longer matches and it answers 401. The test expects that as a
        // BillingException, with isDirty still false.
        account.setSecretSalt("not-the-secret");
        try {
            TingApiClient.get(get(AccountManager.balanceUrl()));
            fail("a bad signature was accepted");
        } catch (BillingException expected) {
            assertEquals(false, account.isDirty());
        }
    }

    @Test
    public void notFoundNoContentAndABodyThatIsNotJson() throws Exception {
        try {
            // No route matches a path ending in /nothing, so the backend answers 404 whatever the
            // id.
            TingApiClient.get(get(AccountManager.subscriptionsUrl() + "/0/nothing"));
            fail("404 not reported");
        } catch (ServiceException e) {
            assertEquals(404, e.getCode());
        }
        // account returns the server's live object, so removing balance makes GET /balance answer
        // 204 with no body, which get reports as null.
        backend.account("alex@example.com").remove("balance");
        assertNull(TingApiClient.get(get(AccountManager.balanceUrl())));

        backend.garble("/subscriptions"); // a 200 whose body is no JSON is an error, not "no content"
        try {
            TingApiClient.get(get(AccountManager.subscriptionsUrl()));
            fail("a body that is not JSON was taken");
        } catch (ServiceException expected) {
        }
    }
}
