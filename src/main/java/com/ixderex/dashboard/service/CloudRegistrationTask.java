/*
 * Talks to the push-notification endpoints on an AsyncTask. The action field, set by whichever
 * setter was called last before execute, decides what doInBackground does: fetch the notification
 * flags, post new flag values, or register the device's registration id. Every failure is caught
 * into one TaskResult, and onPostExecute broadcasts its action, adding error extras when needed.
 * Only the status fetch and the status saves set an action, so registering or unregistering
 * broadcasts nothing.
 */
package com.ixderex.dashboard.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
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
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class CloudRegistrationTask extends AsyncTask<Void, Void, Void> {

    private enum Action {
        REGISTER,
        UNREGISTER,
        STATUS,
        SET_STATUS,
        SET_MARKETING_STATUS
    }

    /**
     * Both constructors override this initializer and start in STATUS. setStatus,
     * setMarketingStatus and setRegistrationId each switch it.
     */
    private Action action = Action.REGISTER;
    private Service service;
    private ArrayList<TaskResult> results = new ArrayList<>();;

    private String registrationId;
    private boolean notifyViaCloud = true;
    private boolean marketingNotifications = false;

    CloudRegistrationTask(TingUpdateService svc) {
        resetToStatus();
        service = svc;
    }

    CloudRegistrationTask(TingFirebaseMessagingService svc) {
        resetToStatus();
        service = svc;
    }

    private void resetToStatus() {
        action = Action.STATUS;
    }

    protected void runAction(TaskResult result)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException,
            IOException, JSONException {
        // STATUS and both save actions set a result action before the request. UNREGISTER and
        // REGISTER leave it null, so their outcome, errors included, is not broadcast.
        if (this.action == Action.STATUS) {
            result.setAction("com.ixderex.dashboard.CLOUD_STATUS_READY");
            fetchStatus();
        } else if (this.action == Action.SET_STATUS|| this.action == Action.SET_MARKETING_STATUS) {
            result.setAction("com.ixderex.dashboard.CLOUD_STATUS_SAVED");
            saveStatus();
        } else if (this.action == Action.UNREGISTER) {
            unregister();
        } else {
            registerWithCloud();
        }
    }

    private void fetchStatus()
            throws ServiceException, AccountException, BillingException, PasswordExpiredException,
            IOException, JSONException {

        URL regUrl = new URL(AccountManager.cloudStatusUrl());
        // The response must hold a status object with the two booleans. A missing key throws
        // JSONException, which doInBackground reports as a connection error.
        JSONObject json = TingApiClient.get(new FeedRequest(regUrl));
        json = json.getJSONObject("status");
        AccountManager mgr = AccountManager.getInstance();
        mgr.loadPreferences(service);
        // The server's marketing flag sets the global notification preference, and
        // notify_via_cloud sets the account notification preference.
        mgr.setReceiveGlobalNotifications(json.getBoolean("receive_marketing_notifications"));
        mgr.setReceiveAccountNotifications(json.getBoolean("notify_via_cloud"));
        mgr.savePreferences(service);
    }

    private void saveStatus()
            throws ServiceException, AccountException, BillingException, PasswordExpiredException,
            IOException, JSONException {

        URL url = new URL(AccountManager.cloudUpdateUrl());
        JSONObject json = new JSONObject();
        // SET_STATUS sends both flags. SET_MARKETING_STATUS sends only
        // receive_marketing_notifications, so notifyViaCloud is not read for that action.
        if (action == Action.SET_STATUS) {
            json.put("notify_via_cloud", notifyViaCloud);
        }
        json.put("receive_marketing_notifications", marketingNotifications);
        FeedRequest request = new FeedRequest(url, json);
        TingApiClient.post(request);
    }

    private void unregister() {

    }

    private void registerWithCloud()
            throws ServiceException, AccountException, BillingException, PasswordExpiredException,
            IOException, JSONException {

        URL regUrl = new URL(AccountManager.messagingUrl());
        JSONObject json = new JSONObject();
        json.put("cloud_type", "google");

        // The id is stored locally before it is checked. A null or empty id is therefore saved
        // too, and is then only logged, with no request sent.
        AccountManager.saveRegistrationId(service, registrationId);

        if (registrationId == null || registrationId.isEmpty()) {
            AccountManager.logError(Log.ERROR, "TingGcmTask", "Unknown registration id");
        } else {
            json.put("registration_id", registrationId);
            FeedRequest request = new FeedRequest(regUrl, json);
            TingApiClient.post(request);
            // The registered flag is set only for a 200 response. Any other code is logged with
            // the content type and raises no exception, so doInBackground records no error.
            if (request.getResponseCode() == HttpURLConnection.HTTP_OK) {
                AccountManager.setRegistered(service, Boolean.TRUE);
            } else {
                String details = "Failed to do cloud registration, status: "
                        + request.getResponseCode() + "/" + request.getContentType();
                AccountManager.logError(Log.ERROR, "TingGcmTask", details);
            }
        }
    }

    @Override
    protected Void doInBackground(Void... params) {

        results.clear();
        TaskResult result = new TaskResult();

        try {
            runAction(result);
        } catch (AccountException e) {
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
            // JSONException and IOException from the requests land here and are reported with the
            // generic connection message.
            AccountManager.logError(Log.ERROR, "FeedTask", e.getMessage());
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

            if (taskResult.getAction() != null) {
                intent = new Intent(taskResult.getAction());
            }

            if (intent != null) {
                if (taskResult.hasError()) {
                    intent.putExtra("error", taskResult.getErrorMessage());
                    intent.putExtra("errorCode", taskResult.getErrorCode());
                }
                // An error result is broadcast under the same action as a success, so receivers
                // tell the two apart by the error extra.
                service.sendBroadcast(intent);
            }
        }
        results.clear();
    }

    /**
     * Switches to SET_STATUS. mobile is sent as notify_via_cloud and marketing as
     * receive_marketing_notifications.
     */
    void setStatus(boolean mobile, boolean marketing) {
        action = Action.SET_STATUS;
        notifyViaCloud = mobile;
        marketingNotifications = marketing;
    }

    void setMarketingStatus(boolean marketing) {
        action = Action.SET_MARKETING_STATUS;
        marketingNotifications = marketing;
    }

    /**
     * Setting an id also selects REGISTER, so calling this after a status setter replaces that
     * setter's action.
     */
    void setRegistrationId(String registrationId) {
        this.registrationId = registrationId;
        action = Action.REGISTER;
    }
}
