/*
 * Loads account usage off the main thread and hands it to a UsageListener. doInBackground calls
 * requestUsage, which subclasses override; that in turn calls loadUsage to fetch the summary, plan
 * and balance feeds in parallel and build a BillingAccount. Failures become a TaskResult error,
 * and onPostExecute then walks the collected results and calls onUsageReady or onError. A
 * subscription id of 0 means account-wide data, and the plan reply is cached in userInfo for later
 * loads by the same instance.
 */
package com.ixderex.dashboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.usage.BillingAccount;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLHandshakeException;

import org.json.JSONException;
import org.json.JSONObject;

public class UsageTask extends AsyncTask<Void, Void, BillingAccount> {

    private Context context;
    /**
     * Plan JSON from the first successful load; while it is non-null, loadUsage skips the plan
     * request.
     */
    private JSONObject userInfo;
    private int subscriptionId = 0;
    /**
     * Holds one TaskResult per doInBackground run; it is filled on the worker thread and drained
     * in onPostExecute.
     */
    private ArrayList<TaskResult> results = new ArrayList<TaskResult>();
    private UsageListener listener;

    public interface UsageListener {
        void onUsageReady(BillingAccount billingAccount);
        void onError(String errorMessage);
    }

    public UsageTask(Context context, int subscriptionId) {
        this.context = context;
        this.subscriptionId = subscriptionId;
    }

    @Override
    protected BillingAccount doInBackground(Void... params) {
        results.clear();
        TaskResult result = new TaskResult();
        BillingAccount billingAccount = new BillingAccount();

        try {
            // Exceptions map to codes and messages: 408 for AccountException, 401 for billing and
            // password-expired errors, and the exception's own code for ServiceException. On any
            // failure the empty BillingAccount created above is returned, so onPostExecute still
            // sees a non-null account and reports the error.
            billingAccount = requestUsage(result);

        } catch (AccountException e) {
            result.setError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, context.getString(R.string.error_bad_timezone));
        } catch (BillingException e) {
            AccountManager.getInstance().clearDirty();
            result.setError(HttpURLConnection.HTTP_UNAUTHORIZED, context.getString(R.string.error_authenticating));
        } catch (PasswordExpiredException e) {
            AccountManager.getInstance().clearDirty();
            result.setError(HttpURLConnection.HTTP_UNAUTHORIZED, context.getString(R.string.error_password_expired));
        } catch (MalformedURLException e) {
            // MalformedURLException is an IOException, so it is caught ahead of the generic
            // Exception handler to get its own message.
            result.setErrorMessage(String.format(context.getString(R.string.error_bad_url), e));

        } catch (ServiceException e) {
            result.setError(e.getCode(), e.getMessage());
        } catch (Exception e) {
            AccountManager.logError(Log.ERROR, "FeedTask", e.getLocalizedMessage());
            result.setErrorMessage(context.getString(R.string.error_connecting));
        }
        results.add(result);
        return billingAccount;
    }

    /**
     * Fetches up to three feeds on a three-thread pool and waits at most 30 seconds for all of
     * them. The usage feed is the subscription's summary when subscriptionId is positive;
     * otherwise it is the account info, plus the balance feed. The plan feed runs only while
     * userInfo is null. Worker failures are unwrapped from ExecutionException into
     * BillingException, AccountException or ServiceException.
     */
    BillingAccount loadUsage()
            throws ServiceException, AccountException, BillingException, MalformedURLException, JSONException {

        BillingAccount billingAccount = new BillingAccount();
        AccountManager.Environment endpoint = AccountManager.Environment.BACKEND;

        URL planUrl = new URL(AccountManager.currentPlanUrl(endpoint));
        URL balanceUrl = new URL(AccountManager.balanceUrl());
        URL usageUrl;

        ExecutorService executor = Executors.newFixedThreadPool(3);

        Future<JSONObject> planInfoFuture = null;
        Future<JSONObject> balanceFuture = null;

        if (subscriptionId > 0) {
            usageUrl = new URL(AccountManager.usageSummaryUrl(subscriptionId));
        } else {
            usageUrl = new URL(AccountManager.accountInfoUrl(endpoint));
            balanceFuture = executor.submit(new BackendCallable(balanceUrl));
        }

        Future<JSONObject> summaryFuture = executor.submit(new BackendCallable(usageUrl));
        if (userInfo == null) {
            planInfoFuture = executor.submit(new BackendCallable(planUrl));
        }

        executor.shutdown();

        try {
            boolean finished = executor.awaitTermination(30, TimeUnit.SECONDS);
            if (!finished) {
                executor.shutdownNow();
                throw new ServiceException("Request failed");
            }
            // Subscription replies wrap their data in usage_summary, while the account-info reply
            // is used whole.
            JSONObject summaryJson = subscriptionId > 0 ?
                    summaryFuture.get().getJSONObject(
                            "usage_summary") :
                    summaryFuture.get();

            JSONObject balanceJson;
            // When the plan was cached, this stays an empty object and parseAccount receives that
            // rather than userInfo.
            JSONObject currentPlanJson = new JSONObject();
            if (planInfoFuture != null) {
                currentPlanJson = planInfoFuture.get();
                userInfo = currentPlanJson;
            }
            if (balanceFuture != null) {
                balanceJson = balanceFuture.get();
                if (balanceJson != null) {
                    billingAccount.parseBalance(balanceJson.getJSONObject("balance"));
                }
            }


            AccountManager acctManager = AccountManager.getInstance();
            // optInt falls back to 0, so a plan reply without user_id stores the user id "0".
            acctManager.setUserId(String.valueOf(userInfo.optInt("user_id", 0)));
            acctManager.savePreferences(context);

            if (currentPlanJson != null) {
                billingAccount.parseAccount(summaryJson, currentPlanJson);
            }
        } catch (InterruptedException e) {
            executor.shutdown();
            // Restores the interrupt flag that catching InterruptedException cleared.
            Thread.currentThread().interrupt();
            throw new ServiceException("Request Interrupted");

        } catch (ExecutionException e) {

            Throwable cause = e.getCause();
            if (cause instanceof BillingException) {
                throw new BillingException();
            } else if (cause instanceof AccountException) {
                throw new AccountException();
            } else if (cause instanceof SSLHandshakeException) {
                // A TLS handshake failure gets the error_update_gps string, while any other cause,
                // such as an IOException, becomes "Request timed out".
                throw new ServiceException(context.getString(R.string.error_update_gps));
            } else {
                Log.e("UsageTask", "Caught executor exception: " + e);
                throw new ServiceException("Request timed out");
            }
        }

        return billingAccount;
    }


    public int getSubscriptionId() {
        return subscriptionId;
    }

    /**
     * Runs on the main thread. The listener is called only when one is set, the result carries an
     * action and the account is non-null; the error code and message go into the intent extras
     * before onError is called.
     */
    @Override
    protected void onPostExecute(BillingAccount billingAccount) {
        for (int i = 0; i < results.size(); i++) {
            TaskResult result = results.get(i);
            Intent intent = null;
            if (result.getAction() != null) {
                intent = new Intent(result.getAction());
            }

            if (intent != null) {
                if (listener != null && billingAccount != null) {

                    if (result.hasError()) {
                        intent.putExtra("error", result.getErrorMessage());
                        intent.putExtra("errorCode", result.getErrorCode());
                        listener.onError(result.getErrorMessage());
                    } else {
                        listener.onUsageReady(billingAccount);
                    }

                }
            }
        }

        results.clear();
    }

    /**
     * Tags the result with USAGE_READY for id 0 or SUBSCRIPTION_USAGE_READY otherwise, then loads.
     * Subclasses override this to change the action or to add requests after loadUsage.
     */
    protected BillingAccount requestUsage(TaskResult result)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {

        if (subscriptionId == 0) {
            result.setAction("com.ixderex.dashboard.USAGE_READY");
        } else {
            result.setAction("com.ixderex.dashboard.SUBSCRIPTION_USAGE_READY");
        }

        return loadUsage();
    }

    public void setListener(UsageListener listener) {
        this.listener = listener;
    }

}
