/*
 * Runs one authentication request per task. A login stores the returned secret, access id and user
 * id on the AccountManager singleton, a token request stores the returned token as the client id,
 * and a logout clears local account state. The request methods set the action and inputs and must
 * be called before execute; without any of them the task defaults to a login with null
 * credentials, which fails validation. runRequest turns a false result into BillingException, so
 * callers only see success or an exception.
 */
package com.ixderex.dashboard.service;

import android.util.Log;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixderex.dashboard.biometric.BiometricSupport;
import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;

public class AuthTask extends ServiceTask {
    private enum AuthAction {
        LOGIN,
        LOGOUT,
        GET_TOKEN
    }
    private String username = null;
    private String password = null;
    private String clientId = null;
    private String accessToken = null;
    private AccountManager.Environment server = AccountManager.Environment.BACKEND;
    private AuthAction action = AuthAction.LOGIN;

    AuthTask(TingUpdateService serviceParam) {
        super(serviceParam);
    }

    /**
     * A null or empty username or password throws BillingException before any request. A null
     * clientId or accessToken makes org.json drop that key instead of sending null. A reply
     * missing secret or secret_id returns false, and any field set before the failing read stays
     * on the account; a missing user_id is stored as "0". A ServiceException from the POST also
     * returns false, while IO, account and password-expired errors propagate. A ServiceException
     * while saving credentials is ignored, so the login still succeeds.
     */
    private Boolean login(String username, String password, String clientId, String accessToken) throws AccountException, BillingException, PasswordExpiredException, IOException {
        JSONObject payload = new JSONObject();

        if(username != null && !username.isEmpty() && password != null && !password.isEmpty()) {
            try {
                payload.put("email", username);
                payload.put("password", password);
                payload.put("client_id", clientId);
                payload.put("access_token", accessToken);
            } catch (JSONException e) {
                Log.e("AuthTask", "Failed to create json payload for authentication: " + e.getMessage());
                throw new BillingException();
            }
        } else {
            Log.e("AuthTask", "Invalid username or password");
            throw new BillingException();
        }

        final FeedRequest request = new FeedRequest(new URL(AccountManager.getAuthUrl(server)), payload);
        try {
            AccountManager account = AccountManager.getInstance();
            TingApiClient.post(request);
            JSONObject response = request.getResponse();
            account.setSecretSalt(response.getString("secret"));
            account.setAccessId(response.getString("secret_id"));
            account.setUserId(String.valueOf(response.optInt("user_id", 0)));
            // keep the credentials when biometrics are supported, otherwise only the username
            try {
                if (BiometricSupport.isBiometricSupported(service)) {
                    account.saveCredentials(service, username, password);
                } else {
                    account.saveUsername(service, username);
                }
            } catch(ServiceException e) {

            }

            return true;
        } catch (JSONException e) {
            Log.e("AuthTask", "json exception " + e.getMessage());
            e.printStackTrace();
        } catch( ServiceException e) {
            Log.e("AuthTask", "app exception " + e.getMessage());
            e.printStackTrace();
        }
        return false;

    }

    /**
     * Uses the same validation and error handling as login, with only the email sent; the reply's
     * token value becomes the account's client id.
     */
    private Boolean fetchToken(String username) throws AccountException, BillingException, PasswordExpiredException, IOException {
        JSONObject payload = new JSONObject();

        if(username != null && !username.isEmpty()) {
            try {
                payload.put("email", username);
            } catch (JSONException e) {
                Log.e("AuthTask", "Failed to create json payload for authentication: " + e.getMessage());
                throw new BillingException();
            }
        } else {
            Log.e("AuthTask", "Invalid username");
            throw new BillingException();
        }

        final FeedRequest request = new FeedRequest(new URL(AccountManager.accessTokenUrl()), payload);
        try {
            AccountManager account = AccountManager.getInstance();
            TingApiClient.post(request);
            JSONObject response = request.getResponse();
            account.setTingClientId(response.getString("token"));
            return true;
        } catch (JSONException e) {
            Log.e("AuthTask", "json exception " + e.getMessage());
            e.printStackTrace();
        } catch( ServiceException e) {
            Log.e("AuthTask", "app exception " + e.getMessage());
            e.printStackTrace();
        }
        return false;

    }
    /**
     * A PasswordExpiredException from the server is ignored so the local cleanup still runs; any
     * other exception from the request propagates and skips it. The logout is an HTTP DELETE for
     * the middleware environment and a POST otherwise.
     */
    private void logout() throws ServiceException, AccountException, BillingException, IOException {
        JSONObject payload = new JSONObject();
        FeedRequest request = new FeedRequest(new URL(AccountManager.logoutUrl(server)), payload);
        try {
            if(server == AccountManager.Environment.MIDDLEWARE) {
                TingApiClient.delete(request);
            } else {
                TingApiClient.post(request);
            }
        } catch(PasswordExpiredException e) {

        }
        // Clears the secret and access id and persists that, resets the stored usage selector
        // position to -1, marks the device unregistered and empties the service's caches.
        AccountManager account = AccountManager.getInstance();
        account.setAccessId(null);
        account.setSecretSalt(null);
        account.savePreferences(service);
        account.setMarketingCookie(null);
        account.savePrimaryUsageSelectorPosition(service, -1);
        AccountManager.setRegistered(service, false);
        service.clearCache();
    }

    @Override
    protected void runRequest(TaskResult taskResult) throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException {
        if(action == AuthAction.LOGOUT) {
            taskResult.setAction("com.ixderex.dashboard.AUTH_LOGOUT");
            logout();

        } else if(action == AuthAction.GET_TOKEN) {
            taskResult.setAction("com.ixderex.dashboard.AUTH_TOKEN_READY");
            Boolean result = fetchToken(this.username);
            // The Boolean result is unboxed; false becomes the same BillingException that failed
            // validation throws.
            if(!result) throw new BillingException();
        } else {
            taskResult.setAction("com.ixderex.dashboard.AUTH_READY");
            Boolean result = login(this.username, this.password, this.clientId, this.accessToken);
            if(!result) throw new BillingException();
        }

    }

    void requestLogout() {
        this.action = AuthAction.LOGOUT;
    }

    void requestToken(String username) {
        this.action = AuthAction.GET_TOKEN;
        this.username = username;
    }

    /**
     * The action is reset to LOGIN because an earlier request call on this task may have changed
     * it.
     */
    void requestLogin(String username, String password, String clientId, String accessToken) {
        this.username = username;
        this.password = password;
        this.clientId = clientId;
        this.accessToken = accessToken;
        this.action = AuthAction.LOGIN;
    }
}
