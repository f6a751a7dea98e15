/*
 * Wraps one GET request so it can run on an executor thread. call builds a FeedRequest for the
 * stored URL against the BACKEND environment and returns the parsed JSON from TingApiClient.get.
 * Any exception it throws reaches the caller wrapped in an ExecutionException from Future.get.
 */
package com.ixderex.dashboard.service;

import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

class BackendCallable implements Callable<JSONObject> {
    private URL url;
    private AccountManager.Environment environment = AccountManager.Environment.BACKEND;

    BackendCallable(URL url) {
        this.url = url;
    }

    @Override
    public JSONObject call() throws ServiceException, AccountException, BillingException,
            PasswordExpiredException, IOException {
        FeedRequest request = new FeedRequest(url, environment);
        return TingApiClient.get(request);
    }
}
