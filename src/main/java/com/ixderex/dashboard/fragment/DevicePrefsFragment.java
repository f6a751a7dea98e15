/*
 * Builds the device's preference toggles from the features its subscription has, reading the
 * subscription through the host listener set up in BaseDevicePrefsFragment. A feature gets a row
 * only when it is present. When international roaming is off, the international data roaming row
 * carries an extra hint and opens a notice dialog on tap.
 */
package com.ixderex.dashboard.fragment;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.ui.ErrorDialog;

public class DevicePrefsFragment extends BaseDevicePrefsFragment {

    @Override
    protected void buildPreferences() {

        // Needs the fragment attached, since listener is null outside onAttach to onDetach; with
        // no subscription, no rows are added.
        Subscription subscription = listener.getSubscription();
        if (subscription == null) {
            return;
        }

        // Each feature string is used both for the hasFeature check and as the type passed to
        // addToggle.
        if (subscription.hasFeature("data")) {
            addToggle(R.string.pref_key_can_access_internet,
                    getString(R.string.pref_title_can_access_internet),
                    "data");
        }

        if (subscription.hasFeature("tethering")) {
            addToggle(R.string.pref_key_can_tether,
                    getString(R.string.pref_title_can_tether),
                    "tethering");
        }

        if (subscription.hasFeature("mobile_hotspot_4g")) {
            addToggle(R.string.pref_key_mobile_hotspot_4g,
                    getString(R.string.pref_title_mobile_hotspot_4g),
                    "mobile_hotspot_4g");
        }

        // Picture and video messaging
        if (subscription.hasFeature("mms")) {
            addToggleWithSummary(R.string.pref_key_can_sendrecv_picturevideo,
                    getString(R.string.pref_title_can_sendrecv_picturevideo),
                    "mms",
                    getString(R.string.pref_summary_can_sendrecv_picturevideo));
        }

        // International data roaming; a warning is shown when international
        // roaming is not enabled.
        if (subscription.hasFeature("international_data_roaming")) {
            // Whether international roaming is enabled decides below if tapping the row shows the
            // warning.
            boolean roamingEnabled = subscription.isFeatureEnabled("international_roaming");

            String summary = getString(R.string.pref_summary_intl_data_roaming);

            // The row's saved state is read from the host listener through readSavedState.
            final LinearLayout layout = addToggleView(R.string.pref_key_intl_data_roaming,
                    getString(R.string.pref_title_intl_data_roaming),
                    "international_data_roaming",
                    summary, roamingEnabled,
                    readSavedState("international_data_roaming"));

            if (!roamingEnabled) {
                // Roaming not enabled, tapping the row shows a warning
                TextView summaryText = layout.findViewById(R.id.switchSummary);
                // The hint is appended only when roaming is off, together with the warning tap
                // handler.
                appendColoredHint(summaryText);

                Handler.Callback handler = new Handler.Callback() {
                    @Override
                    public boolean handleMessage(Message message) {
                        dialog.setInverseBackgroundForced(true);
                        dialog.show();
                        return false;
                    }
                };

                // Each tap builds a new dialog and stores it in the inherited dialog field, which
                // the close-button callback reads.
                layout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ErrorDialog builder = new ErrorDialog();

                        builder.setTitle(getString(R.string.notice));
                        builder.setMessage(getString(R.string.data_roam_warning));
                        builder.setNegativeEnabled(true);
                        builder.setQuitButton(getString(R.string.btnClose), handler);
                        builder.setRetryButton(null, null);
                        // getActivity() is passed here, so the fragment must be attached when the
                        // row is tapped.
                        dialog = builder.createDialog(getActivity());

                        dialog.setInverseBackgroundForced(true);
                        dialog.show();
                    }
                });
            }
        }
    }
}
