/*
 * Holds one process-wide repository that loads a subscription list through SubscriptionFeedTask
 * and publishes it in a LiveData. Callers get the shared object through FACTORY.getInstance, call
 * refresh to start a load, and observe getSubscriptionsLiveData. The task reports back through
 * onLoaded or onError, which set the LiveData to the list or to null. The instance lives in a
 * static volatile field that clearInstance empties, so the next getInstance builds a new
 * repository with a new LiveData.
 */
package com.ixderex.dashboard.usage.cache;

import android.content.Context;

import androidx.lifecycle.MutableLiveData;

import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.service.SubscriptionFeedTask;

import kotlin.jvm.internal.DefaultConstructorMarker;

public final class DashboardRepository implements SubscriptionFeedTask.SubscriptionListener {
    public static final Factory        FACTORY   = new Factory(null);
    private final   Context     appContext;
    /**
     * Observers that subscribed before clearInstance keep watching this object's LiveData, not the
     * one a later instance creates.
     */
    private         MutableLiveData<SubscriptionList> subscriptionsLiveData;

    private DashboardRepository(Context context) {
        appContext = context;
        subscriptionsLiveData = new MutableLiveData<>();
    }

    @Override public void onError (String error) {
        // Null is the failure signal, so observers must treat a null value as an error rather than
        // as an empty list.
        subscriptionsLiveData.setValue(null);
    }

    @Override public void onLoaded (SubscriptionList result) {
        subscriptionsLiveData.setValue(result);
    }

    public final void clearInstance () {
        instance = null;
    }

    public final void refresh() {
        SubscriptionFeedTask task = new SubscriptionFeedTask(appContext);
        task.execute();
        // The repository registers itself, so the task's result comes back through onLoaded or
        // onError on this same object.
        task.setListener(this);
    }

    public final MutableLiveData<SubscriptionList> getSubscriptionsLiveData() {
        return subscriptionsLiveData;
    }

    public static final class Factory {
        private Factory () {
        }

        // Creates the shared instance on first use, with double-checked locking.
        public final DashboardRepository getInstance (Context context) {
            DashboardRepository instance = DashboardRepository.getInstance();
            if (instance == null) {
                synchronized (this) {
                    instance = DashboardRepository.getInstance();
                    if (instance == null) {
                        // Only the first caller's context is stored; contexts passed on later
                        // calls are ignored while an instance exists.
                        instance = new DashboardRepository(context);
                        setInstance(instance);
                    }
                }
            }
            return instance;
        }

        public Factory (DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * Volatile, so a thread that reads the field outside the lock sees a fully constructed
     * repository.
     */
    private static volatile DashboardRepository instance;

    public static final DashboardRepository getInstance () {
        return instance;
    }

    public static final void setInstance (DashboardRepository dashboardRepository) {
        instance = dashboardRepository;
    }

}
