/*
 * Loads the bill history on an AsyncTask for a caller that registers a BillHistoryListener,
 * without going through the update service. doInBackground runs the same single-thread-executor
 * GET as the service task and catches every failure into one TaskResult held in results.
 * onPostExecute runs on the main thread, reads that result and calls onError or onSuccess.
 * setListener must be called before execute, or no callback happens.
 */
package com.ixderex.dashboard.service;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.util.Log;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.billing.BillHistory;

import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class BillHistoryTask extends AsyncTask<Void, Void, BillHistory> {

    public interface BillHistoryListener {
        void onError(String message);
        void onSuccess(BillHistory billHistory);
    }

    private Context context;
    private BillHistoryListener listener;
    /**
     * doInBackground fills this list and onPostExecute drains it. It holds one result per run and
     * is cleared at both ends.
     */
    private ArrayList<TaskResult> results = new ArrayList<>();

    public BillHistoryTask(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected BillHistory doInBackground(Void... params) {

        results.clear();
        TaskResult result = new TaskResult();
        // This default stays as the return value when the request throws, so onPostExecute still
        // receives a non-null history and reports the error through onError.
        BillHistory billHistory = new BillHistory(context);

        try {
            billHistory = requestBillHistory(result);
        } catch (AccountException e) {
            // Each failure type maps to a message and, where one is given, an HTTP code.
            // AccountException gives 408 with error_bad_timezone; BillingException gives 401 after
            // the account manager's dirty flag is cleared.
            result.setError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, context.getString(R.string.error_bad_timezone));
        } catch (BillingException e) {
            AccountManager.getInstance().clearDirty();
            result.setError(HttpURLConnection.HTTP_UNAUTHORIZED, context.getString(R.string.error_authenticating));
        } catch (MalformedURLException e) {
            String text = String.format(context.getString(R.string.error_bad_url), e);
            result.setErrorMessage(text);
        } catch (ServiceException e) {
            result.setError(e.getCode(), e.getMessage());
        } catch (Exception e) {
            AccountManager.logError(Log.ERROR, "FeedTask", e.getLocalizedMessage());
            result.setErrorMessage(context.getString(R.string.error_connecting));
        }
        results.add(result);

        return billHistory;
    }

    @Override
    protected void onPostExecute(BillHistory billHistory) {

        for (int i=0; i<results.size(); i++) {
            Intent intent = null;
            TaskResult result = results.get(i);

            if (result.getAction() != null) {
                intent = new Intent(result.getAction());
            }

            // The listener is called only when the result has an action, a listener has been set
            // and a history was returned. Otherwise the result is dropped without any callback.
            if (intent != null && listener != null && billHistory != null) {
                if (result.hasError()) {
                    intent.putExtra("error", result.getErrorMessage());
                    intent.putExtra("errorCode", result.getErrorCode());
                    listener.onError(result.getErrorMessage());
                } else {
                    listener.onSuccess(billHistory);
                }
            }
        }
        results.clear();
    }

    protected BillHistory requestBillHistory(TaskResult result)
            throws ServiceException, AccountException, BillingException, MalformedURLException, JSONException {
        // The action is set before the fetch, so a failing fetch still leaves a result with an
        // action that onPostExecute can report.
        result.setAction("com.ixderex.dashboard.BILL_HISTORY_READY");
        return fetchBillHistory();
    }

    private BillHistory fetchBillHistory()
            throws ServiceException, AccountException, BillingException, MalformedURLException, JSONException {

        BillHistory billHistory = new BillHistory(context);
        URL billingHistoryUrl = new URL(AccountManager.billingHistoryUrl());

        ExecutorService executor = Executors.newFixedThreadPool(1);

        Callable<JSONObject> worker = new BackendCallable(billingHistoryUrl);
        Future<JSONObject> future = executor.submit(worker);
        // This will make the executor accept no new threads
        // and finish all existing threads in the queue
        executor.shutdown();
        // Wait until all threads are finish
        try {
            // This waits at most 30 seconds for the single submitted request. On timeout the
            // worker is interrupted and the call fails with "Request failed".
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
            // BillingException and AccountException are rethrown as new instances of the same type
            // so doInBackground can pick their messages. Every other cause becomes a
            // ServiceException.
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
        // Unlike the service task, this only returns the history to the caller and does not store
        // it anywhere.
        return billHistory;
    }

    public void setListener(BillHistoryListener listener) {
        this.listener = listener;
    }
}
