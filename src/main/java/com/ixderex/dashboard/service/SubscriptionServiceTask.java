/*
 * Runs a subscription read or write as a ServiceTask and keeps the results in the service's cache
 * instead of returning them. runRequest chooses the path by subscriptionId and sets the matching
 * broadcast action on the TaskResult. It then either loads the list, from the cache when possible,
 * or sends the changed features and nickname of one subscription in parallel. The replies are
 * merged into the cached subscriptions and devices.
 */
package com.ixderex.dashboard.service;

import android.util.Log;

import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.DeviceList;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.SubscriptionList;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the subscriptions, or writes the changes of one subscription.
 */
public class SubscriptionServiceTask extends ServiceTask {

    /**
     * 0 means read the subscriptions. Any other value is the id of the subscription to write, set
     * through setSubscriptionId.
     */
    private int subscriptionId = 0;

    SubscriptionServiceTask(TingUpdateService context) {
        super(context);
    }

    /**
     * Copies the locally changed nickname onto the matching entry of the service's device list. No
     * device list or no match leaves everything unchanged.
     */
    private void applySubscriptionUpdate(Subscription subscription) {
        // iterate the devices, set their nickname if they match
        DeviceList devices = service.getDevices();
        if (devices != null) {
            Subscription match = devices.getSubscriptionById(subscription.getSubscriptionId());
            if (match != null) {
                match.setNickname(subscription.getNickname());
            }
        }
    }

    /**
     * Replaces the cached entry with one parsed from a reply. When the service holds no list, the
     * reply is dropped.
     */
    private void saveSubscriptionToStore(Subscription subscription) {
        SubscriptionList subscriptions = service.getCachedSubscriptions();
        if (subscriptions == null) {
            return;
        }
        subscriptions.replace(subscription);
    }

    /**
     * Looks the subscription up with getSubscriptionOrFetch. A null result ends the call with no
     * request and no error.
     */
    private void writeSubscription(int subscriptionId) throws ServiceException, AccountException,
            BillingException, MalformedURLException, JSONException {
        Subscription subscription = service.getSubscriptionOrFetch(subscriptionId);
        if (subscription == null) {
            return;
        }

        URL featureUrl = new URL(AccountManager.updateFeatureSetUrl(subscriptionId));
        URL nicknameUrl = new URL(AccountManager.nicknameUrl(subscriptionId));
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Future<JSONObject> featuresFuture = null;
        Future<JSONObject> nicknameFuture = null;

        // Only changed parts are sent, each as its own task, so both requests can run at once.
        if (subscription.getFeaturesChanged()) {
            JSONObject payload = subscription.toJson();
            featuresFuture = executor.submit(new CloudRequestCallable(featureUrl, payload));
            AccountManager.logError(Log.DEBUG, "SubscriptionTask", "Writing payload: " + payload);
        }
        if (subscription.getNicknameChanged()) {
            JSONObject nickname = new JSONObject();
            nickname.put("nickname", subscription.getNickname());
            nicknameFuture = executor.submit(new CloudRequestCallable(nicknameUrl, nickname));
        }

        // Tell the executor to shutdown after any previously submitted tasks
        // are complete.
        executor.shutdown();
        try {
            // The futures are read only once the pool has terminated, so get() does not wait.
            // Requests still running after 30 seconds are interrupted and reported as "Request
            // failed".
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                throw new ServiceException("Request failed");
            } else {
                // A null reply from either request returns before the caches are updated, and the
                // run is not marked as failed.
                if (featuresFuture != null) {
                    // Did the write fail?
                    if (featuresFuture.get() == null) {
                        return;
                    }
                }
                if (nicknameFuture != null) {
                    if (nicknameFuture.get() == null) {
                        return;
                    }
                }

                // Subscriptions that are isNetwork13 or isNetwork20 skip parsing the features
                // reply. For all others, the subscription object in the reply replaces the cached
                // entry.
                if (featuresFuture != null && !subscription.isNetwork13() && !subscription.isNetwork20()) {
                    JSONObject payload = featuresFuture.get().getJSONObject("subscription");
                    Subscription unbundled = new Subscription();
                    unbundled.parseJson(payload, false);
                    saveSubscriptionToStore(unbundled);
                }
                if (nicknameFuture != null) {
                    applySubscriptionUpdate(subscription);
                }
            }
        } catch (InterruptedException ex) {
            executor.shutdown();
            // Sets the interrupt flag again so callers can still see the interrupt.
            Thread.currentThread().interrupt();
            throw new ServiceException("Request Interrupted");
        } catch (ExecutionException ex) {
            // Billing and account causes become new exceptions of the same type, and a
            // ServiceException cause passes on its message only. Other causes are logged and
            // reported as a timeout.
            Throwable cause = ex.getCause();
            if (cause instanceof BillingException) {
                throw new BillingException();
            } else if (cause instanceof AccountException) {
                throw new AccountException();
            } else if (cause instanceof ServiceException) {
                throw new ServiceException(cause.getMessage());
            } else {
                Log.e("SubscriptionTask", "Caught executor exception: " + ex);
                throw new ServiceException("Request timed out");
            }
        }
    }

    /**
     * Fetches the subscriptions, or writes the changes of the subscription
     * set by subscriptionId.
     * @param result receives the action and any error
     */
    @Override
    protected void runRequest(TaskResult result)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException,
            IOException, JSONException {
        if (subscriptionId == 0) {
            result.setAction("com.ixderex.dashboard.SUBSCRIPTION_READY");
            fetchSubscriptions();
        } else {
            result.setAction("com.ixderex.dashboard.WROTE_SUBSCRIPTION");
            writeSubscription(subscriptionId);
        }
    }

    protected SubscriptionList fetchSubscriptions()
            throws ServiceException, AccountException, BillingException, PasswordExpiredException,
            IOException, JSONException {
        // A cached list is returned as it is with no request, so a request is made only while the
        // service holds no list.
        if (service.getCachedSubscriptions() != null) {
            return service.getCachedSubscriptions();
        }
        SubscriptionList subscriptions = new SubscriptionList();
        URL url = new URL(AccountManager.subscriptionsUrl());
        JSONObject response = TingApiClient.get(new FeedRequest(url));
        subscriptions.parseJson(response.getJSONArray("subscriptions"));
        service.setSubscriptions(subscriptions);
        return subscriptions;
    }

    /**
     * Any nonzero id turns the next run into a write of that subscription, and 0 turns it back
     * into a read.
     */
    public void setSubscriptionId(int subscriptionId) {
        this.subscriptionId = subscriptionId;
    }
}
