/*
 * Builds the account settings screen: two notification toggles whose values are read from and
 * written to the host activity through a listener, and a logout entry. The host is taken as that
 * listener in onAttach and dropped in onDetach, so all reads and writes go through it only while
 * attached. In onActivityCreated four view models are fetched with the activity as owner, and the
 * logout callback clears all of them before telling the host to log out.
 */
package com.ixderex.dashboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import com.ixderex.dashboard.AccountPreferencesActivity;
import com.ixderex.dashboard.R;
import com.ixderex.dashboard.credits.viewmodel.CreditsViewModel;
import com.ixderex.dashboard.usage.viewmodel2.SubscriptionDetailViewModel;
import com.ixderex.dashboard.usage.viewmodel2.SubscriptionListViewModel;
import com.ixderex.dashboard.usage.viewmodel.UsageViewModel;

import java.util.HashMap;

public final class AccountPreferencesFragment extends AbstractPrefsFragment {
    private PreferenceListeners.AccountPrefsListener listener;
    private SubscriptionDetailViewModel detailModel;
    private UsageViewModel usageModel;
    private SubscriptionListViewModel listModel;
    private CreditsViewModel creditsModel;
    private HashMap viewCache;

    public void clearCache() {
        if (viewCache != null) {
            viewCache.clear();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        clearCache();
    }

    @Override
    public Boolean readSavedState(String key) {
        // Goes through readPreference, so the boxed result is never null: an absent value or
        // listener comes back as false.
        return readPreference(key);
    }

    @Override
    public void saveSwitchValue(String key, Object value) {
        // Writes are dropped silently while no host is attached, because the listener is only set
        // between onAttach and onDetach.
        if (listener != null) {
            listener.setPreference(key, value);
        }
    }

    /**
     * A missing listener (before onAttach or after onDetach) and an unset key both read as false, so the
     * switches show off.
     */
    public boolean readPreference(String key) {
        if (listener != null) {
            Boolean value = listener.getPreference(key);
            if (value != null) {
                return value;
            }
        }
        return false;
    }

    @Override
    protected void buildPreferences() {
        // Logout: clears the cached view model data, then notifies the host activity
        Handler.Callback logoutCallback = new Handler.Callback() {
            @Override
            public final boolean handleMessage(Message message) {
                // Every model is cleared before onLogout so the host only acts once the old
                // account's data is gone. Any model may be null if onActivityCreated ran without an activity.
                if (detailModel != null) {
                    detailModel.clearUsageCache();
                }
                if (usageModel != null) {
                    usageModel.clearData();
                }
                if (listModel != null) {
                    listModel.clearSummaryCache();
                }
                if (creditsModel != null) {
                    creditsModel.clear();
                }
                if (listener != null) {
                    listener.onLogout();
                }
                return true;
            }
        };
        // Each toggle pairs a resource key with a key constant from AccountPreferencesActivity;
        // the entries are added in this order, so logout comes last.
        addToggleWithSummary(R.string.pref_key_receive_account_notifications, getString(R.string.pref_title_receive_account_notifications), AccountPreferencesActivity.accountNotificationsKey, getString(R.string.pref_summary_receive_account_notifications));
        addToggleWithSummary(R.string.pref_key_receive_global_notifications, getString(R.string.pref_title_receive_global_notifications), AccountPreferencesActivity.globalNotificationsKey, getString(R.string.pref_summary_receive_global_notifications));
        // Logout is added with logoutCallback as its handler, whose handleMessage always returns
        // true after clearing the models and notifying the host.
        addSwitch(R.string.pref_key_logout, getString(R.string.pref_title_logout), logoutCallback);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        FragmentActivity activity = getActivity();
        // getActivity can return null, and then all four models stay null, which is why the logout
        // callback checks each one.
        if (activity != null) {
            // The activity is the owner, so each get returns the instance that activity holds
            // rather than one scoped to this fragment, and clearing it affects that shared
            // instance.
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
            this.detailModel = new ViewModelProvider(activity, factory).get(SubscriptionDetailViewModel.class);

            // getInstance returns the same application-wide factory each time, so fetching it
            // again before each model does not change which instance is returned.
            factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
            this.usageModel = new ViewModelProvider(activity, factory).get(UsageViewModel.class);

            factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
            this.listModel = new ViewModelProvider(activity, factory).get(SubscriptionListViewModel.class);

            factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication());
            this.creditsModel = new ViewModelProvider(activity, factory).get(CreditsViewModel.class);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            // The host must implement AccountPrefsListener; a mismatch fails at attach time
            // instead of leaving a null listener that silently ignores every write.
            listener = (PreferenceListeners.AccountPrefsListener) context;

        } catch (ClassCastException e) {
            throw new ClassCastException(context + " must implement OnAccountPrefsFragmentInteraction");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared so nothing reaches the old activity after detach; readPreference then returns
        // false and saveSwitchValue does nothing.
        listener = null;
    }
}
