/*
 * Shows one usage record, decoded in onCreate from the JSON string in the "record" extra, inside a
 * fragment that reads it back through getSubscription. onResume registers a receiver for the app's
 * USAGE_READY broadcast, and onPause unregisters it. onResume also reads subscriptions from the
 * update service's default page, or binds the service if it is missing. updateRecordView builds
 * the subscription spinner when a list is known, asks the fragment to set up its adapter and hides
 * the progress view. It runs on each resume and on each successful usage broadcast.
 */
package com.ixderex.dashboard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.fragment.Listeners;
import com.ixderex.dashboard.fragment.UsageDetailItemFragment;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.FeatureTiers.FeatureType;
import com.ixderex.dashboard.model.usage.Subscription;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.ui.NavigationMenus;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows a single usage record passed as JSON in the "record" extra. The fragment reads it back
 * through getSubscription.
 */
public class UsageDetailItemActivity extends TingBaseActivity implements Listeners.UsageDetailItemListener {

    /**
     * An "error" extra takes priority and only raises an alert. Otherwise the subscription list is
     * replaced when the default page exists, and the record view is redrawn either way.
     */
    private BroadcastReceiver usageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("error")) {
                String err = intent.getStringExtra("error");
                showError(err);
            } else {
                BillingAccount account = AccountManager.getInstance().getUpdateService()
                        .getDefaultPage();

                if (account != null) {
                    subscriptions = account.getSubscriptions();
                }

                updateRecordView();
            }
        }
    };

    /**
     * Read from the intent with a default of 0. It drives the spinner selection and the device
     * options screen.
     */
    private int subscriptionId;
    /**
     * Stays null if the record extra fails to parse; the fragment then receives null from
     * getSubscription.
     */
    private Subscription record;
    private SubscriptionList subscriptions;

    /**
     * Expects the UsageDetailItemFragment to already be in fragment_container, because its adapter
     * setup is called without a null check.
     */
    private void updateRecordView() {
        if (subscriptions != null) {
            setupActionBarSpinner(NavigationMenus.buildSubscriptionMenu(activity,
                    subscriptions, subscriptionId, null));
        }

        getSupportActionBar().setDisplayShowTitleEnabled(false);

        UsageDetailItemFragment fragment = (UsageDetailItemFragment)getSupportFragmentManager().findFragmentById(
                R.id.fragment_container);
        fragment.setupAdapter();
        setViewVisible(false, R.id.llUsageDetailProgress);
    }

    @Override
    public void showError(String err) {
        // Passes a null callback, so unlike the usage screens there is no retry action.
        showAlert(activity, getString(R.string.warning), err, null, true);
    }

    @Override
    public Subscription getSubscription() {
        return record;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        subscriptionId = intent.getIntExtra("subscriptionId", 0);
        FeatureType type = (FeatureType)intent
                .getSerializableExtra("recordType");

        // A JSON or service error while decoding only raises an alert; setup continues with record
        // left null.
        try {
            record = Subscription.fromJson(new JSONObject(
                    getIntent().getStringExtra("record")));
        } catch (JSONException e) {
            showError(e.getMessage());
        } catch (ServiceException e) {
            showError(e.getMessage());
        }

        initActionBar(R.layout.usage_detail_item);
        setNavigationUp(true);

        // The fragment is added only on a fresh start. On recreation the method returns here,
        // which also skips the contacts permission request below.
        if (findViewById(R.id.fragment_container) != null) {
            if (savedInstanceState != null) {
                return;
            }

            UsageDetailItemFragment fragment = new UsageDetailItemFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.fragment_container, fragment, "usageDetail");
            transaction.commit();
        }

        // Asks for contacts access with request code 1.
        requestPermission(Manifest.permission.READ_CONTACTS, 1);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_usage_item, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.menu_device_options) {
            Intent intent = new Intent(this, DevicePreferencesActivity.class);
            intent.putExtra("subscriptionId", subscriptionId);
            startActivity(intent);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume, so the receiver is registered at most once
        // while the activity is in the foreground.
        unregisterReceiver(usageReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen(getString(R.string.gcm_usage_record));

        IntentFilter filter = new IntentFilter("com.ixderex.dashboard.USAGE_READY");
        // RECEIVER_NOT_EXPORTED limits delivery to broadcasts sent from within this app.
        ContextCompat.registerReceiver(this, usageReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);

        TingUpdateService updateService = AccountManager.getInstance().getUpdateService();

        if (updateService == null) {
            refreshUsage();
            // The bind result decides whether the service is unbound on pause.
            setUnbindOnPause(AccountManager.getInstance().bindUpdateService(this));
        } else {
            BillingAccount account = updateService.getDefaultPage();

            if (account != null) {
                subscriptions = account.getSubscriptions();
            }
        }

        // Redraws on every resume, even before any subscription list is known; the spinner is then
        // simply skipped.
        updateRecordView();
    }

    /**
     * These listener callbacks are empty here; this screen has no tabs to refresh.
     */
    public void onSubscriptionClick(int id, String name) {
    }

    public void refreshUsage() {
    }

    public void onRefresh() {
    }
}
