/*
 * Sends one alert request to the server per run, then parses the alert list the server returns,
 * links each alert to its subscription and stores the list on the service. Callers pick the
 * request with setSaveTarget or setDeleteTarget before execute, and the later call wins because
 * both overwrite action and target. runRequest chooses between update, create, delete and a plain
 * fetch. Each helper builds a FeedRequest from an AccountManager URL, sends it through
 * TingApiClient, loads an AlertList and runs attachSubscriptions on it.
 */
package com.ixderex.dashboard.service;

import java.io.IOException;
import java.net.URL;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.alerts.Alert;
import com.ixderex.dashboard.alerts.AlertList;

/**
 * Alert requests. When neither setter was called, the task fetches the list. Every path replaces
 * the cached alerts with the list the server returns.
 */
public class AlertSyncTask extends SubscriptionServiceTask {
    /**
     * A null action means a list fetch, so only the two write requests need a value here.
     */
    private enum AlertAction {
        SAVE,
        DELETE

    }
    private Alert target = null;
    private AlertAction action = null;
    AlertSyncTask(TingUpdateService serviceParam) {
        super(serviceParam);
    }

    /**
     * Looks up each alert's subscription by id in a subscription list fetched through the
     * inherited fetchSubscriptions. The fetch comes before the size check, so an empty alert list
     * still makes that request, and any exception it throws propagates to runRequest.
     */
    private void attachSubscriptions(AlertList list) throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {
        SubscriptionList subscriptions = fetchSubscriptions();

        if(list.size() == 0) return;
        Iterator<Alert> iterator = list.iterator();
        while (iterator.hasNext()) {
            Alert alert = iterator.next();
            // Alerts without a subscription id keep no subscription.
            if(alert.getSubscriptionId() != null) {
                Subscription subscription = subscriptions.findById(alert.getSubscriptionId());
                alert.setSubscription(subscription);
            }
        }

    }
    /**
     * A new alert is posted to the collection URL. The body of the POST reply, read from the
     * request afterwards, is the full alert list.
     */
    private AlertList sendCreate(Alert target) throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {
        URL url = new URL(AccountManager.alertsUrl());
        FeedRequest request = new FeedRequest(url, target.toJson());
        TingApiClient.post(request);
        AlertList ret = new AlertList();
        ret.load(request.getResponse());
        attachSubscriptions(ret);
        return ret;
    }
    /**
     * Deletion is a POST to the alert's destroy URL, not an HTTP DELETE, and it still carries the
     * alert's JSON body.
     */
    private AlertList sendDelete(Alert target) throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {

        URL url = new URL(AccountManager.alertUrl(target.getAlertId(),"destroy"));
        FeedRequest request = new FeedRequest(url, target.toJson());
        TingApiClient.post(request);
        AlertList ret = new AlertList();
        ret.load(request.getResponse());
        attachSubscriptions(ret);
        return ret;
    }

    /**
     * Unlike the POST helpers, the GET call returns the parsed JSON directly.
     */
    private AlertList fetchList() throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {
        URL url = new URL(AccountManager.alertsUrl());
        FeedRequest request = new FeedRequest(url);
        JSONObject ret = TingApiClient.get(request);
        AlertList list = new AlertList();
        list.load(ret);
        attachSubscriptions(list);
        return list;
    }

    private AlertList sendUpdate(Alert target) throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {

        URL url = new URL(AccountManager.alertUrl(target.getAlertId(),"update"));
        FeedRequest request = new FeedRequest(url, target.toJson());
        TingApiClient.post(request);
        AlertList ret = new AlertList();
        ret.load(request.getResponse());
        attachSubscriptions(ret);
        return ret;
    }

    @Override
    protected void runRequest(TaskResult taskResult)  throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {
        // The result action is set before any request, so it is already on the result when a
        // request throws. An alert id above zero marks a stored alert: id 42 goes to the update
        // URL, while 0 or a negative id creates a new alert.
        if(action == AlertAction.SAVE) {
            taskResult.setAction("com.ixderex.dashboard.ALERT_SAVED");
            if(target.getAlertId() > 0) {
                AlertList alertList = sendUpdate(target);
                service.setAlerts(alertList);
            } else {
                AlertList alertList = sendCreate(target);
                service.setAlerts(alertList);
            }
        } else if(action == AlertAction.DELETE) {
            taskResult.setAction("com.ixderex.dashboard.ALERT_CANCELLED");
            AlertList alertList = sendDelete(target);
            service.setAlerts(alertList);

        } else {
            taskResult.setAction("com.ixderex.dashboard.ALERT_LIST_READY");
            AlertList alertList = fetchList();
            service.setAlerts(alertList);
        }
    }

    void setDeleteTarget(Alert target) {
        this.action = AlertAction.DELETE;
        this.target = target;

    }
    void setSaveTarget(Alert target) {
        this.action = AlertAction.SAVE;
        this.target = target;

    }
}
