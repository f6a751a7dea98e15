/*
 * Holds the callbacks of the usage detail screens: the list fragment asks its host to refresh,
 * stop listening, open a record or show an error, and the item fragment pulls its record from the
 * host. Its Subscription is the model.usage type, not the model one.
 */
package com.ixderex.dashboard.fragment;

import com.ixderex.dashboard.model.usage.Subscription;

/**
 * Interfaces that the usage detail activities implement for their fragments.
 */
public final class Listeners {

    private Listeners() {
    }

    /**
     * Host of UsageDetailListFragment.
     */
    public interface UsageItemListener {
        void refresh();

        void stopListening();

        /**
         * @param summary the selected record's summary JSON.
         */
        void onItemSelected(int position, String summary);

        void showError(String message);
    }

    /**
     * Host of UsageDetailItemFragment; supplies the record shown.
     */
    public interface UsageDetailItemListener {
        Subscription getSubscription();

        void showError(String message);
    }
}
