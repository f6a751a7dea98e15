/*
 * Runs one subscription request on a background thread. With subscriptionId 0 it downloads the
 * subscription list into AccountManager. Otherwise it sends the changed features and nickname of
 * that subscription and updates the cached data from the replies. Either way, fetchFor returns
 * whatever list AccountManager holds afterwards. doInBackground records the action and any error
 * in a TaskResult, and onPostExecute passes the list or the error message to the
 * SubscriptionListener.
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
import com.ixderex.dashboard.model.DeviceList;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.SubscriptionList;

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

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the user's subscriptions, or writes the changes of one subscription,
 * and reports the cached subscription list to a listener.
 */
public class SubscriptionFeedTask extends AsyncTask<Void, Void, SubscriptionList>{

    public interface SubscriptionListener {
        public void onLoaded(SubscriptionList subscriptions);
        public void onError(String message);
    }

    private Context context;
    /**
     * The shared AccountManager instance, which every read and write path here reads and updates.
     */
    private AccountManager store;
    private SubscriptionListener listener;
    /**
     * 0 selects the read, and any other value is the id whose changes writeSubscription sends.
     */
    private int subscriptionId = 0;
    private ArrayList<TaskResult> results = new ArrayList<TaskResult>();
    
    public SubscriptionFeedTask(Context context) {
        this.context = context;
        store = AccountManager.getInstance();
    }
    
    /**
     * Copies the new nickname onto the matching subscription in the cached device list. Nothing
     * changes when there is no device list or no match.
     */
    private void applySubscriptionUpdate(Subscription subscription) {
        // iterate the devices, set their nickname if they match
        DeviceList devices = store.getDeviceList();
        if (devices != null) {
            Subscription match = devices.getSubscriptionById(subscription.getSubscriptionId());
            if (match != null) {
                match.setNickname(subscription.getNickname());
            }
        }
    }

    /**
     * Puts a subscription parsed from a server reply into the cached list through replace. Without
     * a cached list, the reply is dropped.
     */
    private void saveSubscriptionToStore(Subscription subscription) {
        SubscriptionList subscriptions = store.getSubscriptions();
        if (subscriptions == null) {
            return;
        }
        subscriptions.replace(subscription);
    }

    /**
     * Works from the cached copy of the subscription. If AccountManager has none, the method
     * returns with no request and no error, and the run still reports WROTE_SUBSCRIPTION.
     */
    private void writeSubscription(int subscriptionId) throws ServiceException, AccountException,
            BillingException, MalformedURLException, JSONException {
        Subscription subscription = store.getSubscription(subscriptionId);
        if (subscription == null) {
            return;
        }

        URL featureUrl = new URL(AccountManager.updateFeatureSetUrl(subscriptionId));
        URL nicknameUrl = new URL(AccountManager.nicknameUrl(subscriptionId));
        ExecutorService executor = Executors.newFixedThreadPool(2);
        Future<JSONObject> featuresFuture = null;
        Future<JSONObject> nicknameFuture = null;

        // Each changed part gets its own task, so both requests can run at once. With neither flag
        // set nothing is submitted, and awaitTermination returns at once.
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
            // After termination both futures are complete, so the get() calls below do not wait. A
            // request still running after 30 seconds is interrupted and reported as "Request
            // failed".
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                throw new ServiceException("Request failed");
            } else {
                // A null reply from either request ends the write before any cached data is
                // touched. No error is recorded, so the run counts as a success.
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

                // For subscriptions that are neither isNetwork13 nor isNetwork20, the subscription
                // object in the features reply is parsed and replaces the cached entry.
                if (featuresFuture != null && !subscription.isNetwork13() && !subscription.isNetwork20()) {
                    JSONObject payload = featuresFuture.get().getJSONObject("subscription");
                    Subscription unbundled = new Subscription();
                    unbundled.parseJson(payload, false);
                    saveSubscriptionToStore(unbundled);
                }
                // The nickname comes from the local subscription, not from the reply.
                if (nicknameFuture != null) {
                    applySubscriptionUpdate(subscription);
                }
            }
        } catch (InterruptedException ex) {
            executor.shutdown();
            Thread.currentThread().interrupt();
            throw new ServiceException("Request Interrupted");
        } catch (ExecutionException ex) {
            // Billing and account causes are rethrown as new exceptions of the same type, and a
            // ServiceException cause keeps only its message. Anything else is logged and reported
            // as a timeout.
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
     * Always requests the full list and replaces the one in AccountManager, even when a list is
     * already cached.
     */
    protected SubscriptionList fetchSubscriptions() throws ServiceException, AccountException,
            BillingException, PasswordExpiredException, IOException, JSONException {
        SubscriptionList subscriptions = new SubscriptionList();
        URL url = new URL(AccountManager.subscriptionsUrl());
        JSONObject response = TingApiClient.get(new FeedRequest(url));
        subscriptions.parseJson(response.getJSONArray("subscriptions"));
        store.setSubscriptions(subscriptions);
        return subscriptions;
    }
    
    @Override
    protected SubscriptionList doInBackground(Void... params) {
        results.clear();

        TaskResult result = new TaskResult();
        // This empty list is kept when the request fails, so onPostExecute's null check passes and
        // onError is called.
        SubscriptionList subscriptions = new SubscriptionList();
        
        try {
            subscriptions = fetchFor(result);
        } catch (AccountException ex) {
            // AccountException gives 408 and BillingException gives 401 after clearDirty.
            // ServiceException keeps its own code, and the remaining cases use code 0.
            result.setError(HttpURLConnection.HTTP_CLIENT_TIMEOUT,
                    context.getString(R.string.error_bad_timezone));
        } catch (BillingException ex) {
            AccountManager.getInstance().clearDirty();
            result.setError(HttpURLConnection.HTTP_UNAUTHORIZED,
                    context.getString(R.string.error_authenticating));
        } catch (MalformedURLException ex) {
            // Output a bad URL message to the user
            result.setErrorMessage(String.format(context.getString(
                    R.string.error_bad_url), ex));
        } catch (ServiceException ex) {
            result.setError(ex.getCode(), ex.getMessage());
        } catch (Exception ex) {
            // Log a fatal error
            AccountManager.logError(Log.ERROR, "FeedTask", ex.getLocalizedMessage());
            result.setErrorMessage(context.getString(R.string.error_connecting));
        }
        results.add(result);
        return subscriptions;
    }

    @Override
    protected void onPostExecute(SubscriptionList subscriptions) {
        // we want to render some results after the request is finished. 
        for (int index = 0; index < results.size(); index++) {
            // A result reaches the listener only when it has an action, a listener is set and the
            // list is not null. The list is null when a write ran while AccountManager held no
            // subscription list.
            Intent intent = null;
            TaskResult result = results.get(index);
            if (result.getAction() != null) {
                intent = new Intent(result.getAction());
            }
            if (intent != null && listener != null) {
                if (subscriptions != null) {
                    if (result.hasError()) {
                        intent.putExtra("error", result.getErrorMessage());
                        intent.putExtra("errorCode", result.getErrorCode());
                        listener.onError(result.getErrorMessage());
                    } else {
                        listener.onLoaded(subscriptions);
                    }
                }
            }
        }
        results.clear();
    }

    /**
     * Fetches the subscriptions, or writes the changes of the subscription
     * set by subscriptionId, and returns the cached subscription list.
     * @param result receives the action and any error
     */
    protected SubscriptionList fetchFor(TaskResult result)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException,
            IOException, JSONException {
        // Setting the action first means it is present even when the request below throws.
        if (subscriptionId == 0) {
            result.setAction("com.ixderex.dashboard.SUBSCRIPTION_READY");
            fetchSubscriptions();
        } else {
            result.setAction("com.ixderex.dashboard.WROTE_SUBSCRIPTION");
            writeSubscription(subscriptionId);
        }
        // Returns the stored list rather than a freshly parsed one. After a write, this is the
        // cached list as changed by saveSubscriptionToStore.
        return store.getSubscriptions();
    }

    public void setListener(SubscriptionListener listener) {
        this.listener = listener;
    }
}
