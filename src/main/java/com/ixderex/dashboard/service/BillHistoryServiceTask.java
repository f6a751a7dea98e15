/*
 * Fetches the bill history as a ServiceTask. runRequest tags the result with the
 * BILL_HISTORY_READY action, then fetchBillHistory runs one GET through a single-thread executor
 * and waits up to 30 seconds. It loads the JSON into a new BillHistory and stores that on the
 * service. Exceptions thrown here become an error broadcast in the ServiceTask base class.
 */
package com.ixderex.dashboard.service;

import android.util.Log;

import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.billing.BillHistory;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BillHistoryServiceTask extends ServiceTask {

    BillHistoryServiceTask(TingUpdateService svc) {
        super(svc);
    }

    @Override
    protected void runRequest(TaskResult result)
            throws ServiceException, AccountException, BillingException, MalformedURLException, JSONException {
        result.setAction("com.ixderex.dashboard.BILL_HISTORY_READY");
        // The return value is not needed here, because fetchBillHistory already hands the loaded
        // history to the service.
        fetchBillHistory();
    }

    private BillHistory fetchBillHistory()
            throws ServiceException, AccountException, BillingException, MalformedURLException, JSONException {

        BillHistory billHistory = new BillHistory(service);
        URL billingHistoryUrl = new URL(AccountManager.billingHistoryUrl());

        ExecutorService executor = Executors.newFixedThreadPool(1);

        Callable<JSONObject> worker = new BackendCallable(billingHistoryUrl);
        Future<JSONObject> future = executor.submit(worker);
        // This will make the executor accept no new threads
        // and finish all existing threads in the queue
        executor.shutdown();
        // Wait until all threads are finish
        try {
            // This blocks the background thread for up to 30 seconds. If the request is still
            // running after that, shutdownNow interrupts the worker and the task fails with
            // "Request failed" instead of waiting longer.
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                throw new ServiceException("Request failed");
            }
            JSONObject json = future.get();
            billHistory.load(json);

        } catch (InterruptedException e) {
            executor.shutdown();
            Thread.currentThread().interrupt();
            throw new ServiceException("Request Interrupted");
        } catch (ExecutionException e) {
            // Only BillingException and AccountException keep their type, as new instances, so the
            // base class can map them to their own messages. Any other cause, IOException or
            // PasswordExpiredException included, becomes a ServiceException.
            Throwable cause = e.getCause();
            if(cause instanceof BillingException){
                throw new BillingException();
            }
            if (cause instanceof AccountException) {
                throw new AccountException();
            }
            Log.e("BillHistoryTask", "Caught executor exception: " + e);
            throw new ServiceException("Request timed out");
        }
        // Only reached after load succeeds, so a failed request leaves the service's current bill
        // history unchanged.
        service.setBillHistory(billHistory);
        return billHistory;
    }
}
