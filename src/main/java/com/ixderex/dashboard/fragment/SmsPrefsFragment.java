/*
 * Builds text-message toggles for whichever of the sms, send_sms and receive_sms features the
 * subscription has, reading it through the host listener from BaseDevicePrefsFragment.
 */
package com.ixderex.dashboard.fragment;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.Subscription;

public class SmsPrefsFragment extends BaseDevicePrefsFragment {

    @Override
    protected void buildPreferences() {

        // The listener is null unless the fragment is attached; a null subscription leaves the
        // screen with no rows, and each feature string doubles as the type passed to addToggle.
        Subscription subscription = listener.getSubscription();
        if (subscription == null) {
            return;
        }

        if (subscription.hasFeature("sms")) {
            addToggle(R.string.pref_key_sms,
                    getString(R.string.pref_title_sms),
                    "sms");
        }

        if (subscription.hasFeature("send_sms")) {
            addToggle(R.string.pref_key_can_send_text,
                    getString(R.string.pref_title_can_send_text),
                    "send_sms");
        }

        if (subscription.hasFeature("receive_sms")) {
            addToggle(R.string.pref_key_can_receive_text,
                    getString(R.string.pref_title_can_receive_text),
                    "receive_sms");
        }

    }
}
