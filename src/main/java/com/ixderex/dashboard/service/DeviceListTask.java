/*
 * Builds the device list for the update service. The subscriptions are fetched first through the
 * inherited fetchSubscriptions, then the devices are fetched by a GET on a single-thread executor
 * with a 30-second limit. Each parsed device whose subscription id appears in the subscription
 * list gets that full subscription object. runRequest then hands the result to the service under
 * the DEVICE_LIST_READY action.
 */
package com.ixderex.dashboard.service;

import android.util.Log;

import com.ixderex.dashboard.error.AccountException;
import com.ixderex.dashboard.error.BillingException;
import com.ixderex.dashboard.error.PasswordExpiredException;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Device;
import com.ixderex.dashboard.model.DeviceList;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.SubscriptionList;

import java.io.IOException;
import java.net.URL;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceListTask extends SubscriptionServiceTask {

    DeviceListTask(TingUpdateService svc) {
        super(svc);
    }

    @Override
    protected void runRequest(TaskResult result)
            throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {
        result.setAction("com.ixderex.dashboard.DEVICE_LIST_READY");
        // setDevices is skipped whenever the fetch throws, so the devices only change on success.
        service.setDevices(fetchDeviceList());
    }

    private DeviceList fetchDeviceList()
            throws ServiceException, AccountException, BillingException, PasswordExpiredException, IOException, JSONException {

        DeviceList devices = new DeviceList();
        URL deviceUrl = new URL(AccountManager.devicesUrl());
        // Subscriptions are fetched synchronously before the device request is submitted, so a
        // failure here aborts the task before any device request is made.
        SubscriptionList subscriptions = fetchSubscriptions();

        ExecutorService executor = Executors.newFixedThreadPool(1);

        Callable<JSONObject> worker = new BackendCallable(deviceUrl);
        Future<JSONObject> future = executor.submit(worker);
        // This will make the executor accept no new threads
        // and finish all existing threads in the queue
        executor.shutdown();
        // Wait until all threads are finish
        try {
            // If the device request is still running after 30 seconds, shutdownNow interrupts it
            // and the task fails with "Request failed".
            if (!executor.awaitTermination(30, TimeUnit.SECONDS)) {
                executor.shutdownNow();
                throw new ServiceException("Request failed");
            }
            JSONObject json = future.get();
            // A null response leaves the list empty, and that empty list is still returned and
            // stored on the service.
            if (json != null) {
                JSONArray data = json.getJSONArray("devices");
                devices.parseDevices(data);

                List<Device> list = Arrays.asList(devices.getDevices());
                Iterator<Device> iterator = list.iterator();
                while (iterator.hasNext()) {
                    Device device = iterator.next();
                    Subscription subscription = device.getSubscription();
                    if (subscription != null) {
                        // The device's own subscription only supplies the id. For example, a
                        // device carrying subscription id 42 gets the entry with id 42 from the
                        // fetched list, and keeps its original object when none matches.
                        Subscription sub = subscriptions.findById(subscription.getSubscriptionId());
                        if (sub != null) {
                            device.setSubscription(sub);
                        }
                    }
                }
            }
        } catch (InterruptedException e) {
            executor.shutdown();
            Thread.currentThread().interrupt();
            throw new ServiceException("Request Interrupted");
        } catch (ExecutionException e) {
            // BillingException and AccountException from the worker are rethrown as new instances
            // of their type for the base class to map. Any other cause becomes a ServiceException.
            Throwable cause = e.getCause();
            if(cause instanceof BillingException){
                throw new BillingException();
            }
            if (cause instanceof AccountException) {
                throw new AccountException();
            }
            Log.e("FeedTask", "Caught executor exception: " + e);
            throw new ServiceException("Request timed out");
        }
        return devices;
    }
}
