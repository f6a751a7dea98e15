/*
 * Switches one fragment container between an alert list and a detail editor, driven by broadcasts
 * from the update service. Shared fields hold the last alert list, the cached subscriptions,
 * whether the detail view is showing and the id of the alert being edited; the view flag and id
 * survive recreation through saved state. The user moves from the list to the detail view through
 * editAlert and back through saveAlert or cancelAlert. Those send a request, and its ALERT_SAVED
 * or ALERT_CANCELLED broadcast reloads the list and pops back to it. updateToolbar rebuilds the
 * options menu whenever the view changes, and the buttons shown depend on the view and on whether
 * subscriptions have loaded.
 */
package com.ixderex.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.alerts.Alert;
import com.ixderex.dashboard.alerts.AlertList;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.fragment.AlertDetailFragment;
import com.ixderex.dashboard.fragment.AlertListFragment;
import com.ixderex.dashboard.fragment.FragmentListeners;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.ui.ErrorDialog;

import java.net.HttpURLConnection;

/**
 * Lists the alerts and lets the user add, edit or cancel them.
 *
 */
public class ManageAlertsActivity extends TingBaseActivity implements FragmentListeners.AlertListListener {
    /**
     * Last alerts read from the service; refreshContent does nothing while this is null.
     */
    private AlertList alertList;
    /**
     * Handed to the detail fragment; while null, the list view shows no add button.
     */
    private SubscriptionList subscriptions;

    /**
     * Kept from onCreateOptionsMenu so updateToolbar can clear and refill it; toolbar updates are
     * skipped until the menu exists.
     */
    private Menu optionsMenu;
    /**
     * Alert id passed to findAlert, not a list position; -1 when the detail view was opened for a
     * new alert.
     */
    private int selectedAlert = -1;
    /**
     * True while the detail fragment is in the container; it picks the menu buttons, the toolbar
     * style and what back does.
     */
    private boolean isDetail = false;
    // Listens for the alert list, save and cancel results.
    private BroadcastReceiver alertReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TingUpdateService service = AccountManager.getInstance().getUpdateService();

            // A missing service counts as an error even without an error extra; the generic
            // service message then stands in for the missing text.
            if (intent.hasExtra("error") || service == null) {
                // HTTP 401 sends the user to the splash screen with reAuthorize set instead of
                // showing a dialog.
                if (intent.getIntExtra("errorCode", 0) == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    Intent myIntent = new Intent(context, SplashActivity.class);

                    myIntent.putExtra("reAuthorize", true);

                    startActivity(myIntent);
                } else {
                    int errorCode = intent.getIntExtra("errorCode", 0);
                    String error = intent.getStringExtra("error");

                    if ((error == null) || error.isEmpty()) {
                        error = context.getString(R.string.error_service);
                    }

                    String action = intent.getAction();

                    // A 500 on a save or cancel opens the retry/discard dialog, which leaves the
                    // detail view and its edits in place; any other failure gets the generic
                    // dialog, whose retry reloads the list.
                    boolean isAlertSaveOperation = action.equals("com.ixderex.dashboard.ALERT_SAVED") ||
                            action.equals("com.ixderex.dashboard.ALERT_CANCELLED");

                    if ((errorCode == HttpURLConnection.HTTP_INTERNAL_ERROR) && isAlertSaveOperation) {
                        showRetryDialog(error);
                    } else {
                        showError(error);
                    }
                }
            } else {
                String action = (intent.getAction() != null) ? intent.getAction() : "";

                if (action.equals("com.ixderex.dashboard.ALERT_SAVED")) {
                    Toast.makeText(activity, activity.getString(R.string.notice_alert_saved), Toast.LENGTH_LONG).show();
                } else if (action.equals("com.ixderex.dashboard.ALERT_CANCELLED")) {
                    Toast.makeText(activity, activity.getString(R.string.notice_alert_deleted), Toast.LENGTH_LONG).show();
                }

                // Every successful broadcast, including save and cancel, rereads the list from the
                // service. The screen returns to the list only when that list is present and
                // sorted; otherwise the current view stays as it is.
                alertList = service.getAlerts();

                if ((alertList != null) && alertList.isSorted()) {
                    subscriptions = service.getCachedSubscriptions();
                    resetToList();
                    refreshMenu();
                }
            }

            // The progress overlay is hidden on every outcome, error or success.
            setViewVisible(false, R.id.llAlertsProgress);
        }
    };

    private void cancelAlert() {
        // Casts the container's fragment to AlertDetailFragment, so this must only run while the
        // detail view is showing.
        AlertDetailFragment alertView = (AlertDetailFragment) getSupportFragmentManager().findFragmentById(R.id.manage_alerts_fragment_container);

        try {
            TingUpdateService service = AccountManager.getInstance().getUpdateService();
            Alert alert = alertView.buildAlert();

            // The overlay is shown after the request is sent and stays until alertReceiver handles
            // the ALERT_CANCELLED broadcast.
            service.startAlertDelete(alert);
            setViewVisible(true, R.id.llAlertsProgress);
        } catch (ServiceException serviceError) {
            showRetryDialog(serviceError.getMessage());
        }
    }

    /**
     * Pops the detail fragment off the back stack immediately, so the list fragment is back in the
     * container before refreshContent looks it up.
     */
    private void resetToList() {
        isDetail = false;
        getSupportFragmentManager().popBackStackImmediate();
        updateToolbar(false);
        refreshContent();
    }

    private void refreshMenu() {
        updateToolbar(isDetail);
    }

    private void updateToolbar(boolean  isDetailView) {
        if (optionsMenu == null) {
            return;
        }

        // Clearing and reinflating through onCreateOptionsMenu makes the add and cancel buttons
        // follow the current isDetail value.
        optionsMenu.clear();

        onCreateOptionsMenu(optionsMenu);

        // The detail view drops the title and shows up navigation; the list view restores the
        // title, the drawer indicator and an unlocked drawer.
        if (isDetailView) {
            setActionBarTitleText(null);
            configureActionBar(true, true);
        } else {
            setActionBarTitleRes(R.string.navigation_title_alerts);
            configureActionBar(false, false);
            getSupportActionBar().setDisplayShowCustomEnabled(false);
            getSupportActionBar().setDisplayShowTitleEnabled(true);
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(false);
            drawerToggle.setDrawerIndicatorEnabled(true);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }

        setActionBarCustomView(null);
    }

    private void saveAlert() {
        // Like cancelAlert, this expects the detail fragment in the container.
        AlertDetailFragment alertView = (AlertDetailFragment) getSupportFragmentManager().findFragmentById(R.id.manage_alerts_fragment_container);

        try {
            TingUpdateService service = AccountManager.getInstance().getUpdateService();
            Alert alert = alertView.buildAlert();

            // An alert whose id and threshold are both 0 is not sent; the screen goes straight
            // back to the list with no request and no progress overlay.
            if ((alert.getThreshold() == 0) && (alert.getAlertId() == 0)) {
                resetToList();
            } else {
                // The list comes back only after the ALERT_SAVED broadcast, when alertReceiver
                // calls resetToList.
                service.startAlertSave(alert);
                setViewVisible(true, R.id.llAlertsProgress);
            }
        } catch (ServiceException serviceError) {
            showRetryDialog(serviceError.getMessage());
        }
    }

    public void showError(String error) {
        // Retry here reloads the whole alert list instead of repeating the failed action.
        Handler.Callback callback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                Bundle args = new Bundle();

                startRefreshService("com.ixderex.dashboard.GET_ALERT_LIST", args);
                return true;
            }
        };

        showAlert(activity, getString(R.string.warning), error, callback, true);
    }

    /**
     * Refreshes the list of alerts.
     */
    @Override
    public void onRefreshRequested() {
        // The list fragment is found by the alertList tag given in onCreate, so the
        // pull-to-refresh spinner shows only in list view.
        if (! isDetail) {
            ((AlertListFragment) getSupportFragmentManager().findFragmentByTag("alertList")).setRefreshing(true);
        }

        Bundle args = new Bundle();

        startRefreshService("com.ixderex.dashboard.GET_ALERT_LIST", args);
    }

    /**
     * Pushes the held data into whichever fragment the container holds, then rebuilds the toolbar
     * for that view and hides the progress overlay.
     */
    public void refreshContent() {
        if (alertList == null) {
            return;
        }

        if (isDetail) {
            AlertDetailFragment alertView = (AlertDetailFragment) getSupportFragmentManager().findFragmentById(R.id.manage_alerts_fragment_container);

            // The detail fragment is given the alert with the stored id, which is -1 when a new
            // alert was being added.
            alertView.setData(subscriptions, alertList.findAlert(selectedAlert));
            alertView.updateViews();
            updateToolbar(true);
        } else { // Just show the list.
            AlertListFragment listFragment = (AlertListFragment) getSupportFragmentManager().findFragmentById(R.id.manage_alerts_fragment_container);

            // The list fragment gets the alerts as an array.
            listFragment.setAlerts(alertList.toArray());
            updateToolbar(false);
        }

        setViewVisible(false, R.id.llAlertsProgress);
    }

    public void restoreState(Bundle savedInstanceState) {
        isDetail = savedInstanceState.getBoolean("isDetail", false);
        // onSaveInstanceState always writes this key, so the int default of 0 applies only to a
        // bundle from elsewhere.
        selectedAlert = savedInstanceState.getInt("selectedAlert");
    }

    /**
     * Shows an error message, providing the option to retry.
     *
     * @param error The error message to show.
     */
    public void showRetryDialog(String error) {
        // Retry only hides the overlay and keeps the detail view, so the user can try the save or
        // cancel again from the same edits.
        Handler.Callback retryCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                setViewVisible(false, R.id.llAlertsProgress);
                return true;
            }
        };
        Handler.Callback discardCallback = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                // Discard drops the edits by going back to the list.
                resetToList();
                return true;
            }
        };
        ErrorDialog errorDialog = new ErrorDialog();

        errorDialog.setTitle(getString(R.string.warning));
        errorDialog.setMessage(error);
        errorDialog.setNegativeEnabled(true);
        errorDialog.setRetryButton(getString(R.string.btnRetry), retryCallback);
        errorDialog.setQuitButton(getString(R.string.btnDiscard), discardCallback);
        showDialog(activity, errorDialog);
    }

    /**
     * Handles both editing (alertData given) and adding (null). The detail fragment replaces the
     * list on the back stack, which resetToList later pops.
     */
    @Override
    public void editAlert(Alert alertData) {
        AlertDetailFragment alertView = new AlertDetailFragment();

        alertView.setData(subscriptions, alertData);

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        transaction.replace(R.id.manage_alerts_fragment_container, alertView);
        transaction.addToBackStack(null);
        transaction.commit();
        isDetail = true;
        // A null alert records -1, the id refreshContent later uses for a new alert.
        selectedAlert = (alertData == null) ? -1 : alertData.getAlertId();
        updateToolbar(true);
    }

    /**
     * Respond to the user pressing the back button.  When in the detail view, save or cancel the alert first,
     * then return to the list.  When in the list view, navigate back normally.
     */
    @Override
    public void onBackPressed() {
        // In detail view, back goes through saveAlert. That either returns to the list at once
        // or sends a request, and the list comes back when its broadcast arrives.
        if (isDetail) {
            saveAlert();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // State is restored before the layout is set up, so isDetail already reflects the previous
        // view when the fragment is chosen below.
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        }

        initActionBar(R.layout.manage_alerts);
        setActionBarTitleRes(R.string.navigation_title_alerts);
        selectDrawerItem(3);

        // If the fragment container exists, insert the appropriate fragment.
        if (findViewById(R.id.manage_alerts_fragment_container) != null) {
            // After recreation the fragment manager brings back the previous fragments itself, so
            // nothing new is added here.
            if (savedInstanceState != null) {
                return;
            }

            // The tag matches the lookup in onRefreshRequested, which finds the list fragment by
            // "alertList".
            Fragment alertsFragment = isDetail ? new AlertDetailFragment() : new AlertListFragment();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

            transaction.add(R.id.manage_alerts_fragment_container,
                    alertsFragment,
                    isDetail ? "alertDetail" : "alertList");
            transaction.commit();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();

        inflater.inflate(R.menu.options_menu_manage_alerts, menu);

        // If this is the list view, show the new alert button.  If this is the detail view, don't.
        if (!isDetail && (subscriptions != null)) {
            // List view with subscriptions loaded: only the add button stays.
            menu.removeItem(R.id.menu_cancel_alert);
        } else {
            menu.removeItem(R.id.menu_add_alert);
            // Until the subscriptions have loaded, the list view shows neither button.
            if (!isDetail) {
                menu.removeItem(R.id.menu_cancel_alert);
            }
        }

        // Stored so updateToolbar can rebuild this menu later.
        optionsMenu = menu;
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle consumes home-button presses first.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
            case R.id.menu_cancel_alert:
                cancelAlert();
                break;
            case R.id.menu_add_alert:
                // A null alert opens the detail view for a new alert.
                editAlert(null);
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        unregisterReceiver(alertReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();

        trackScreen(getString(isDetail ? R.string.gcm_alerts_detail : R.string.gcm_alerts));

        // One receiver handles list loads, saves and cancels; alertReceiver tells them apart by
        // action.
        IntentFilter filter = new IntentFilter("com.ixderex.dashboard.ALERT_LIST_READY");
        TingUpdateService service;

        filter.addAction("com.ixderex.dashboard.ALERT_SAVED");
        filter.addAction("com.ixderex.dashboard.ALERT_CANCELLED");
        ContextCompat.registerReceiver(this, alertReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        service = AccountManager.getInstance().getUpdateService();

        // With no service bound, a list request is started and the service bound, and the list
        // arrives later through the receiver; with a service, its data is read only when nothing
        // is held yet.
        if (service == null) {
            onRefreshRequested();
            setUnbindOnPause(AccountManager.getInstance().bindUpdateService(this));
        } else if (alertList == null) {
            alertList = service.getAlerts();
            subscriptions = service.getCachedSubscriptions();
        }

        // Runs even when alertList is still null, in which case it returns without touching the
        // fragments.
        refreshContent();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // Saved alongside the selected id so restoreState can reopen the same view after
        // recreation.
        savedInstanceState.putBoolean("isDetail", isDetail);
        savedInstanceState.putInt("selectedAlert", selectedAlert);
    }
}
