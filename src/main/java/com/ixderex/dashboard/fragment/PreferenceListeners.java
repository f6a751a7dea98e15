/*
 * Holds the preference callbacks; AccountPrefsListener adds logout to the value getter and setter,
 * so one host serves both.
 */
package com.ixderex.dashboard.fragment;

/**
 * Interfaces that the account preferences host implements for AccountPreferencesFragment.
 */
public final class PreferenceListeners {

    private PreferenceListeners() {
    }

    /**
     * Reads and stores the values behind the preference switches.
     */
    public interface PreferenceChangeListener {
        void setPreference(String key, Object value);

        /**
         * Boxed, so the host may return null for a key.
         */
        Boolean getPreference(String key);
    }

    public interface AccountPrefsListener extends PreferenceChangeListener {
        void onLogout();
    }
}
