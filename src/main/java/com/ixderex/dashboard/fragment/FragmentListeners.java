/*
 * Groups the callback interfaces that fragments call on their host activity: the device preference
 * pages read, change and save the feature values of one subscription, and the alert, usage and
 * billing lists report a selection or ask the host to reload.
 */
package com.ixderex.dashboard.fragment;

import com.ixderex.dashboard.alerts.Alert;
import com.ixderex.dashboard.billing.BillEntry;
import com.ixderex.dashboard.model.Subscription;

/**
 * Interfaces that host activities implement for the fragments of this package.
 */
public final class FragmentListeners {

    /**
     * Private, so the class is never made; only its nested interfaces are used.
     */
    private FragmentListeners() {
    }

    /**
     * Host of the device preference pages; holds the subscription whose features they edit.
     */
    public interface DevicePrefsListener {
        Object getFeatureValue(String key);

        boolean isFeatureOn(String key);

        void setFeatureValue(String key, Object value);

        void saveFeatureValue(String key, Object value);

        /**
         * Boxed Boolean, so an implementation can return null as well as true or false.
         */
        Boolean getSavedState(String key);

        Subscription getSubscription();
    }

    /**
     * Host of AlertListFragment.
     */
    public interface AlertListListener {
        /**
         * @param alert the alert to edit, or null for a new one.
         */
        void editAlert(Alert alert);

        void onRefreshRequested();
    }

    /**
     * Host of DeviceListFragment and UsageCombinedFragment.
     */
    public interface UsageItemListener {
        void onUsageItemSelected(int position, String usageType);

        void onUsagePaused();

        void onRefreshRequested();
    }

    /**
     * Host of BillingListFragment.
     */
    public interface BillingListListener {
        void onBillingItemSelected(int position, BillEntry entry);

        void onRefreshRequested();
    }
}
