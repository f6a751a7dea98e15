/*
 * Base for the update service's background requests. create maps an incoming action string to a
 * concrete task, and doInBackground runs the subclass's runRequest and converts every exception
 * into a single TaskResult. onPostExecute broadcasts that result's action on the main thread,
 * adding error and errorCode extras when the request failed. Subclasses set the result's action
 * first inside runRequest and may store data on the shared service.
 */
package com.ixderex.dashboard.service;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.json.JSONException;

abstract class ServiceTask extends AsyncTask<Void, Void, Void> {

    protected TingUpdateService service;
    /**
     * doInBackground writes this list and onPostExecute reads it. It holds at most one result per
     * run and is cleared at both ends.
     */
    private ArrayList<TaskResult> results = new ArrayList<>();;

    ServiceTask(TingUpdateService svc) {
        service = svc;
    }

    // Returns the task for the given action, or null if the action is unknown or its task has
    // already been started here
    static ServiceTask create(TingUpdateService svc, String action, Bundle extras) {

        ServiceTask task = null;

        // A null action throws here. extras are only read for GET_USAGE.
        if (action.equals("com.ixderex.dashboard.GET_ALERT_LIST")) {
            task = new AlertSyncTask(svc);

        } else if (action.equals("com.ixderex.dashboard.GET_BILL_HISTORY")) {
            task = new BillHistoryServiceTask(svc);

        } else if (action.equals("com.ixderex.dashboard.GET_DEVICE_LIST")) {
              task = new DeviceListTask(svc);

        } else if (action.equals("com.ixderex.dashboard.GET_SUBSCRIPTION_LIST")) {
            task = new SubscriptionServiceTask(svc);

        } else if (action.equals("com.ixderex.dashboard.GET_USAGE")) {
            // A missing subscriptionId falls back to 0, which is passed to the usage task
            // unchanged.
            int subscriptionId = extras.getInt("subscriptionId", 0);
            task = new ServiceUsageTask(svc, subscriptionId);

        } else if (action.equals("com.ixderex.dashboard.GET_WORK_HOURS")) {
            task = new WorkHoursTask(svc);

        } else if (action.equals("com.ixderex.dashboard.GET_REFERRALS")) {
            task = new ReferralServiceTask(svc);

        } else if (action.equals("com.ixderex.dashboard.GET_REFERRAL_TX")) {
            new ReferralServiceTask(svc).startTransactionFetch();

        } else if (action.equals("com.ixderex.dashboard.GET_CLOUD_STATUS")) {
            // The cloud status task is no ServiceTask; it is started here and null is returned.
            svc.startCloudStatusFetch();
        }
        return task;
    }

    @Override
    protected Void doInBackground(Void... params) {

        results.clear();
        TaskResult result = new TaskResult();

        try {
            // Catch order matters: MalformedURLException is an IOException and must be caught
            // before the final catch-all. That catch-all receives other IOExceptions,
            // JSONException and unchecked exceptions, and reports the generic connection message.
            runRequest(result);
        } catch (AccountException e) {
            // AccountException is reported with code 408, and BillingException or
            // PasswordExpiredException with 401, the latter two after the account manager's dirty
            // flag is cleared. A ServiceException keeps its own code and message.
            result.setError(HttpURLConnection.HTTP_CLIENT_TIMEOUT, service.getString(R.string.error_bad_timezone));
        } catch (BillingException e) {
            AccountManager.getInstance().clearDirty();
            result.setError(HttpURLConnection.HTTP_UNAUTHORIZED, service.getString(R.string.error_authenticating));
        } catch (PasswordExpiredException e) {
            AccountManager.getInstance().clearDirty();
            result.setError(HttpURLConnection.HTTP_UNAUTHORIZED, service.getString(R.string.error_password_expired));
        } catch (MalformedURLException e) {
            String text = String.format(service.getString(R.string.error_bad_url), e);
            result.setErrorMessage(text);
        } catch (ServiceException e) {
            result.setError(e.getCode(), e.getMessage());
        } catch (Exception e) {
            AccountManager.logError(Log.ERROR, "FeedTask", e.getLocalizedMessage());
            result.setErrorMessage(service.getString(R.string.error_connecting));
        }
        results.add(result);

        return null;
    }

    @Override
    protected void onPostExecute(Void result) {

        for (int i=0; i<results.size(); i++) {
            Intent intent = null;
            TaskResult taskResult = results.get(i);

            // A result whose action was never set, as when runRequest throws before setting it,
            // produces no broadcast at all.
            if (taskResult.getAction() != null) {
                intent = new Intent(taskResult.getAction());
            }

            if (intent != null) {
                if (taskResult.hasError()) {
                    intent.putExtra("error", taskResult.getErrorMessage());
                    intent.putExtra("errorCode", taskResult.getErrorCode());
                }
                // Success and failure go out under the same action, so receivers check the error
                // extra to tell them apart.
                service.sendBroadcast(intent);
            }
        }
        results.clear();
    }

    /**
     * Implementations set the result's action and signal failure by throwing; doInBackground
     * records the error.
     */
    protected abstract void runRequest(TaskResult result)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException;
}
