/*
 * Runs a referral request as a ServiceTask and keeps the parsed referral in the service instead of
 * returning it. The constructor sets status mode, and startTransactionFetch switches to
 * transactions mode before calling execute. runRequest records the matching broadcast action in
 * the TaskResult before fetching. The transactions path reuses the service's cached referral when
 * there is one; otherwise it fetches status and transactions in parallel and caches the new
 * referral.
 */
package com.ixderex.dashboard.service;

import android.util.Log;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Referral;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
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
 * from the backend.
 */
public class ReferralServiceTask extends ServiceTask {

    private enum ReferralMode {
        STATUS,
        TRANSACTIONS
    }

    /**
     * Set to STATUS by the constructor and changed only by startTransactionFetch.
     */
    private ReferralMode mode = null;

    ReferralServiceTask(TingUpdateService context) {
        super(context);
        this.mode = ReferralMode.STATUS;
    }

    /**
     * Results leave this method only through the service. Either parseTransactions runs on the
     * cached referral, or a newly built referral is stored with setReferral.
     */
    private void fetchTransactions() throws ServiceException, AccountException, BillingException,
            MalformedURLException, JSONException {
        URL url = new URL(AccountManager.referralUrl());
        URL transactionsUrl = new URL(AccountManager.referralTransactionsUrl());
        Referral referral = new Referral();
        // Two threads so the status and transaction requests can run at the same time. With a
        // cached referral only the transactions request is submitted.
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Future<JSONObject> statusFuture = null;
        Future<JSONObject> transactionsFuture;
        // With a cached referral the status request is skipped and the transactions are parsed into
        // the object getCachedReferral returned.
        if (service.getCachedReferral() == null) {
            statusFuture = executor.submit(new BackendCallable(url));
        } else {
            referral = service.getCachedReferral();
        }
        transactionsFuture = executor.submit(new BackendCallable(transactionsUrl));

        // The pool accepts no more tasks. awaitTermination then blocks for up to 30 seconds, and
        // the futures are read only after that, so get() does not block.
        executor.shutdown();
        try {
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                throw new ServiceException("Request failed");
            } else {
                // statusFuture is null when the cached referral was used, so no status is parsed in that
                // case.
                if (statusFuture != null) {
                    JSONObject response = statusFuture.get();
                    referral.parseJson(response.getJSONObject("customer_referral_data"));
                    // Only a freshly fetched referral needs storing, because in the cached case
                    // the service already holds the object.
                    service.setReferral(referral);
                }
                JSONObject transactionsResponse = transactionsFuture.get();
                referral.parseTransactions(transactionsResponse.getJSONArray("transactions"));
            }
        } catch (InterruptedException ex) {
            executor.shutdown();
            // Sets the interrupt flag again, since catching the exception cleared it, then reports
            // the interruption as a ServiceException.
            Thread.currentThread().interrupt();
            throw new ServiceException("Request Interrupted");
        } catch (ExecutionException ex) {
            // Billing and account causes become new exceptions of the same type, and a TLS
            // handshake failure becomes a ServiceException with the error_update_gps text. Any
            // other cause is logged and reported as "Request timed out".
            Throwable cause = ex.getCause();
            if (cause instanceof BillingException) {
                throw new BillingException();
            } else if (cause instanceof AccountException) {
                throw new AccountException();
            } else if (cause instanceof SSLHandshakeException) {
                throw new ServiceException(service.getString(R.string.error_update_gps));
            } else {
                Log.e("ReferralTask", "Caught executor exception: " + ex);
                throw new ServiceException("Request timed out");
            }
        }
    }

    /**
     * Always makes the status request, even when a referral is cached, and replaces the cached
     * referral with the result.
     */
    private void fetchStatus() throws ServiceException, AccountException, BillingException,
            PasswordExpiredException, IOException, JSONException {
        URL url = new URL(AccountManager.referralUrl());
        JSONObject response = TingApiClient.get(new FeedRequest(url));
        Referral referral = new Referral();
        referral.parseJson(response.getJSONObject("customer_referral_data"));
        service.setReferral(referral);
    }

    @Override
    protected void runRequest(TaskResult result) throws ServiceException, AccountException,
            BillingException, PasswordExpiredException, IOException, JSONException {
        if (mode == ReferralMode.TRANSACTIONS) {
            result.setAction("com.ixderex.dashboard.REFERRAL_TX_READY");
            fetchTransactions();
        } else {
            result.setAction("com.ixderex.dashboard.REFERRAL_READY");
            fetchStatus();
        }
    }

    /**
     * The mode must be set before execute() so that runRequest sees TRANSACTIONS.
     */
    void startTransactionFetch() {
        this.mode = ReferralMode.TRANSACTIONS;
        execute();
    }

}
