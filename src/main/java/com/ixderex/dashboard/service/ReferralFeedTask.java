/*
 * Runs one referral request on a background thread and hands the outcome to a FeedListener. By
 * default it fetches the referral status and caches it in AccountManager. startTransactionLoad
 * switches it to fetching transactions, which reuses a cached referral or fetches the status
 * alongside them on a two-thread pool. doInBackground turns every failure into a TaskResult with a
 * code and message and puts it in the results list. onPostExecute then reads that list to choose
 * between onLoaded and onError, and clears it.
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
import com.ixderex.dashboard.model.Referral;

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

/**
 * Fetches the referral status, or the referral transactions,
 * and reports the result to a listener.
 */
public class ReferralFeedTask extends AsyncTask<Void, Void, Referral> {

    /**
     * Only TRANSACTIONS is tested anywhere, so a null mode behaves like STATUS.
     */
    private enum FeedMode {
        STATUS,
        TRANSACTIONS
    }

    public interface FeedListener {
        public void onLoaded(Referral referral);
        public void onError(String message);
    }

    private Context context;
    private FeedListener listener;

    /**
     * doInBackground fills this with one TaskResult per run and onPostExecute empties it, so it
     * carries the action and error from the worker thread to the UI thread.
     */
    private final ArrayList<TaskResult> results = new ArrayList<TaskResult>();

    /**
     * Stays null unless startTransactionLoad sets it, so a plain execute() fetches the status.
     */
    private FeedMode mode = null;

    public ReferralFeedTask(Context context) {
        this.context = context;
    }

    /**
     * Returns either the cached referral with transactions parsed into it, or a new referral built
     * from both responses. The status request is submitted only when AccountManager holds no
     * referral, and the transactions request is always submitted.
     */
    private Referral fetchTransactions() throws ServiceException, AccountException, BillingException,
            MalformedURLException, JSONException {
        URL url = new URL(AccountManager.referralUrl());
        URL transactionsUrl = new URL(AccountManager.referralTransactionsUrl());
        Referral referral = new Referral();
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Future<JSONObject> statusFuture = null;
        Future<JSONObject> transactionsFuture;
        if (AccountManager.getInstance().getReferral() == null) {
            statusFuture = executor.submit(new BackendCallable(url));
        } else {
            // Reusing the cached referral skips the status request, and parseTransactions later
            // runs on the object that getReferral returned.
            referral = AccountManager.getInstance().getReferral();
        }
        transactionsFuture = executor.submit(new BackendCallable(transactionsUrl));

        executor.shutdown();
        try {
            // The futures are read only after the pool has terminated, so get() returns at once.
            // If a request is still running after 30 seconds, shutdownNow interrupts it and the
            // call fails with "Request failed".
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                throw new ServiceException("Request failed");
            } else {
                if (statusFuture != null) {
                    JSONObject response = statusFuture.get();
                    referral.parseJson(response.getJSONObject("customer_referral_data"));
                }
                JSONObject transactionsResponse = transactionsFuture.get();
                referral.parseTransactions(transactionsResponse.getJSONArray("transactions"));
                return referral;
            }
        } catch (InterruptedException ex) {
            executor.shutdown();
            // Sets the interrupt flag again, because catching InterruptedException cleared it, so
            // code further up this thread can still see the interruption.
            Thread.currentThread().interrupt();
            throw new ServiceException("Request Interrupted");
        } catch (ExecutionException ex) {
            // The cause of the wrapped failure picks the exception rethrown. Billing and account
            // causes are replaced by new instances without their message. A TLS handshake failure
            // gets a fixed message. Any other cause is logged and reported as "Request timed out".
            Throwable cause = ex.getCause();
            if (cause instanceof BillingException) {
                throw new BillingException();
            } else if (cause instanceof AccountException) {
                throw new AccountException();
            } else if (cause instanceof SSLHandshakeException) {
                throw new ServiceException("Please update Google play services");
            } else {
                Log.e("ReferralTask", "Caught executor exception: " + ex);
                throw new ServiceException("Request timed out");
            }
        }
    }

    /**
     * Fetches the status only and stores it in AccountManager, so a later transactions load can
     * skip the status request.
     */
    private Referral fetchStatus() throws ServiceException, AccountException, BillingException,
            PasswordExpiredException, IOException, JSONException {
        URL url = new URL(AccountManager.referralUrl());
        JSONObject response = TingApiClient.get(new FeedRequest(url));
        Referral referral = new Referral();
        referral.parseJson(response.getJSONObject("customer_referral_data"));
        // cache it
        AccountManager.getInstance().setReferral(referral);
        return referral;
    }

    /**
     * The action is set before the fetch, so a fetch that throws still leaves an action for
     * onPostExecute to report.
     */
    private Referral fetchForMode(TaskResult result) throws ServiceException, AccountException,
            BillingException, PasswordExpiredException, IOException, JSONException {
        if (mode == FeedMode.TRANSACTIONS) {
            result.setAction("com.ixderex.dashboard.REFERRAL_TX_READY");
            return fetchTransactions();
        } else {
            result.setAction("com.ixderex.dashboard.REFERRAL_READY");
            return fetchStatus();
        }
    }

    @Override
    protected Referral doInBackground(Void... params) {
        results.clear();
        TaskResult result = new TaskResult();
        // Starts as an empty, non-null referral, so after a failure onPostExecute still passes its
        // null check and calls onError.
        Referral referral = new Referral();
        try {
            referral = fetchForMode(result);
        } catch (AccountException ex) {
            // An AccountException gives code 408 with the error_bad_timezone text.
            result.setError(HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                    context.getString(R.string.error_bad_timezone));
        } catch (BillingException ex) {
            // Calls clearDirty on AccountManager before reporting code 401.
            AccountManager.getInstance().clearDirty();
            result.setError(HttpURLConnection.HTTP_UNAUTHORIZED,
                    context.getString(R.string.error_authenticating));
        } catch (MalformedURLException ex) {
            // The code stays 0, and the exception text is formatted into the error_bad_url string.
            result.setErrorMessage(String.format(context.getString(
                    R.string.error_bad_url), ex));
        } catch (ServiceException ex) {
            result.setError(ex.getCode(), ex.getMessage());
        } catch (Exception ex) {
            // Log a fatal error
            AccountManager.logError(Log.ERROR, "FeedTask", ex.getLocalizedMessage());
            // Anything not caught above is logged and reported with code 0 and the
            // error_connecting text.
            result.setErrorMessage(context.getString(R.string.error_connecting));
        }
        results.add(result);
        return referral;
    }

    /**
     * The mode has to be set before execute(), because doInBackground reads it on the worker
     * thread.
     */
    public void startTransactionLoad() {
        this.mode = FeedMode.TRANSACTIONS;
        execute();
    }

    @Override
    protected void onPostExecute(Referral referral) {
        super.onPostExecute(referral);
        // The listener is called only when the result has an action, a listener is set and the
        // referral is not null. An error result goes to onError, and any other result sends the
        // referral to onLoaded.
        for (int index = 0; index < results.size(); index++) {
            Intent intent = null;
            TaskResult result = results.get(index);
            if (result.getAction() != null) {
                intent = new Intent(result.getAction());
            }
            if (intent != null && listener != null) {
                if (referral != null) {
                    if (result.hasError()) {
                        intent.putExtra("error", result.getErrorMessage());
                        intent.putExtra("errorCode", result.getErrorCode());
                        listener.onError(result.getErrorMessage());
                    } else {
                        listener.onLoaded(referral);
                    }
                }
            }
        }
        results.clear();
    }

    public void setListener(FeedListener listener) {
        this.listener = listener;
    }

}
