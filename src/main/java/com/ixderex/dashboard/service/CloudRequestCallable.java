/*
 * Wraps one POST of a JSON body to a URL so it can run as a Callable on an executor. call returns
 * the parsed response from TingApiClient.post, and its checked exceptions reach Future.get wrapped
 * in an ExecutionException.
 */
package com.ixderex.dashboard.service;

import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;

import java.io.IOException;
import java.net.URL;
import java.util.concurrent.Callable;

import org.json.JSONObject;

public class CloudRequestCallable implements Callable<JSONObject> {

    private URL url;
    private JSONObject body = null;

    CloudRequestCallable(URL url, JSONObject body) {
        this.url = url;
        this.body = body;
    }

    @Override
    public JSONObject call() throws ServiceException, AccountException, BillingException,
            PasswordExpiredException, IOException {
        return TingApiClient.post(new FeedRequest(url, body));
    }
}
