/*
 * Requests a password-reset message for the email set through setEmail, which must be called
 * before the task runs. sendPasswordReset posts the email as JSON to the reset URL, and runRequest
 * turns a false result into a ServiceException. The base class then broadcasts NEW_PASSWORD_SENT,
 * with or without error extras.
 */
package com.ixderex.dashboard.service;

import android.util.Log;

import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;

import java.io.IOException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPasswordTask extends ServiceTask {
    private String email = null;

    ForgotPasswordTask(TingUpdateService svc) {
        super(svc);
    }

    @Override
    protected void runRequest(TaskResult result)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException {
        result.setAction("com.ixderex.dashboard.NEW_PASSWORD_SENT");
        if (!sendPasswordReset(email)) {
            throw new ServiceException("Failed to request password reset");
        }
    }

    private Boolean sendPasswordReset(String username)
            throws AccountException, BillingException, PasswordExpiredException, IOException {

        JSONObject json = new JSONObject();
        // A null or empty email raises BillingException, which the base class reports as a 401
        // authentication error.
        if (username == null || username.isEmpty()) {
            Log.e("ForgotPasswordTask", "Invalid username");
            throw new BillingException();
        }

        try {
            json.put("email", username);
        } catch (JSONException e) {
            throw new BillingException();
        }

        URL resetUrl = new URL(AccountManager.forgotPasswordUrl());

        FeedRequest request = new FeedRequest(resetUrl, json);
        try {
            TingApiClient.post(request);
            request.getResponse();
            return Boolean.TRUE;
        } catch (ServiceException e) {
            Log.i("ForgotPasswordTask", "app exception " + e.getMessage());
            e.printStackTrace();
            return Boolean.FALSE;
        }
    }

    void setEmail(String email) {
        this.email = email;
    }
}
