/*
 * Lets the user view and edit the feature settings and nickname of one subscription, chosen by the
 * subscriptionId extra, across data, talk and text tabs. onResume registers updateReceiver and
 * then either takes the subscription from the bound TingUpdateService or starts a
 * subscription-list refresh. Once a subscription is available, populateViews fills the toolbar and
 * pager. Fragments read and change features through the DevicePrefsListener methods, which only
 * change the in-memory Subscription. Pressing back calls saveChanges, which starts a write when
 * there are edits; the WROTE_SUBSCRIPTION broadcast then resets the changes, shows a toast and
 * finishes, while an error broadcast opens a warning dialog instead.
 */
package com.ixderex.dashboard;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.ixderex.dashboard.adapter.UsageFragmentAdapter;
import com.ixderex.dashboard.fragment.FragmentListeners;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.ui.ErrorDialog;
import com.ixderex.dashboard.views.NickNameDialog;

public class DevicePreferencesActivity extends TingBaseActivity implements FragmentListeners.DevicePrefsListener, NickNameDialog.NickNameListener {

    private enum UsageUnit {
        MINUTES,
        MESSAGES,
        MEGABYTES
    };

    /**
     * 0 means no subscription was given; onCreate treats it as invalid and opens a fatal error
     * dialog.
     */
    private int subscriptionId = 0;
    /**
     * Carried across re-creation by onSaveInstanceState and restoreState under the key
     * fragmentType.
     */
    private UsageUnit unitType = null;
    private Toolbar actionBarToolbar;
    private TabLayout tabLayout;
    private ViewPager2 viewPager;
    /**
     * Null until it is loaded in onResume or by a SUBSCRIPTION_READY broadcast. The listener
     * methods and saveChanges read it, and it holds the unsaved edits until a write completes.
     */
    private Subscription subscription;
    private AlertDialog unsavedDialog;
    private TextView titleView;
    private TextView subTitleView;
    /**
     * Kept so that populateViews can unregister the callback it registered on an earlier call.
     */
    private ViewPager2.OnPageChangeCallback pageChangeCallback;

    /**
     * Registered in onResume and unregistered in onPause, so broadcasts arrive only while the
     * screen is in the foreground. An error extra on either action goes to handleError. A
     * successful write closes the screen, and anything else (SUBSCRIPTION_READY) reloads the
     * subscription and redraws.
     */
    private BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            AccountManager.logError(Log.DEBUG, "DevicePreferencesActivity", "Received: " + intent.getAction());
            if (intent.hasExtra("error")) {
                handleError(intent.getStringExtra("error"), intent.getAction());
            } else if (intent.getAction().equals("com.ixderex.dashboard.WROTE_SUBSCRIPTION")) {
                // Clearing the change flags before finishing means the saved edits are no longer
                // counted by hasChanges.
                subscription.resetChanges();
                String savedText = activity.getString(R.string.preferences_saved);
                Toast.makeText(activity, savedText, Toast.LENGTH_SHORT).show();
                activity.finish();
            } else {
                AccountManager am = AccountManager.getInstance();
                // The id fixed in onCreate selects which subscription to take from the service's
                // refreshed data.
                subscription = am.getUpdateService().getSubscriptionOrFetch(subscriptionId);
                populateViews();
            }

        }
    };

    /**
     * Chooses its reaction by the action that failed. A failed write only hides the progress
     * overlay through the alert's callback, so the edits stay in place and back can be pressed
     * again. A failed load offers Retry or Quit, because there is nothing to show yet.
     */
    private void handleError(String error, String action) {
        if (action.equals("com.ixderex.dashboard.WROTE_SUBSCRIPTION")) {
            Handler.Callback close = new Handler.Callback() {
                @Override
                public boolean handleMessage(Message message) {
                    setViewVisible(false, R.id.llPrefsProgress);
                    return true;
                }
            };
            this.showAlert(activity, getString(R.string.warning), error, close, false);
        } else {
            // Not cancelable, so the user has to pick Retry or Quit.
            alertDialog = ErrorDialog.createTitledBuilder(activity, getString(R.string.warning), R.drawable.warning, error)
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.btnRetry), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            Bundle b = new Bundle();
                            b.putInt("subscriptionId", subscriptionId);
                            // Retry reloads the subscription list, whose SUBSCRIPTION_READY this
                            // screen listens for.
                            startRefreshService("com.ixderex.dashboard.GET_SUBSCRIPTION_LIST", b);
                        }
                    })
                    .setNegativeButton(getString(R.string.btnQuit), new DialogInterface.OnClickListener(){
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            DevicePreferencesActivity.this.finish();
                        }
                    })
                    .create();
            alertDialog.setInverseBackgroundForced(true);
            alertDialog.show();
        }
    }

    /**
     * Builds the toolbar and three tabs but loads no data; the progress overlay shown at the end
     * stays up until populateViews hides it. On re-creation the id comes from saved state,
     * otherwise from the launching intent, where DevicesActivity puts it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setProminentActionBar(true);
        initActionBar(R.layout.preferences);
        if (savedInstanceState != null) {
            restoreState(savedInstanceState);
        } else {
            Intent intent = getIntent();
            subscriptionId = intent.getIntExtra("subscriptionId", 0);
        }
        // 0 is the getIntExtra default, so a launch without the extra lands here; the dialog's
        // Close button finishes the activity.
        if (subscriptionId == 0) {
            showFatalError("Invalid subscription");
        }
        setActionBarTitleText(null);
        configureActionBar(true, true);
        actionBarToolbar = findViewById(R.id.actionbar_toolbar);
        titleView = actionBarToolbar.findViewById(R.id.title);
        subTitleView = actionBarToolbar.findViewById(R.id.subTitle);
        setEditIcon(subTitleView);
        tabLayout = findViewById(R.id.tabs);
        viewPager = findViewById(R.id.viewPager);
        // Tabs are added in the order data, talk, text, so positions 0 to 2 are the page indexes
        // the tab listener passes to the pager.
        TabLayout.Tab tab = tabLayout.newTab();
        tab.setText(getResources().getString(R.string.data));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(getResources().getString(R.string.talk));
        tabLayout.addTab(tab);
        tab = tabLayout.newTab();
        tab.setText(getResources().getString(R.string.text));
        tabLayout.addTab(tab);
        // Tab selection drives the pager, and populateViews sets up the reverse direction, so each
        // control keeps the other in step.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabReselected(TabLayout.Tab tab) { }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) { }
        });
        setViewVisible(true, R.id.llPrefsProgress);
    }

    /**
     * Puts an edit pencil after the nickname to show that it can be tapped. From API 17 the
     * relative end slot is used, which follows right-to-left layouts; older versions use the right
     * slot.
     */
    private void setEditIcon(TextView tv) {
        Drawable editIcon = AppCompatResources.getDrawable(this, R.drawable.ic_baseline_edit_24);
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            tv.setCompoundDrawablesRelativeWithIntrinsicBounds(null, null, editIcon, null);
        } else {
            Drawable edit = ContextCompat.getDrawable(this, R.drawable.ic_baseline_edit_24);
            tv.setCompoundDrawables(null, null, edit, null);
        }
    }


    /**
     * Called whenever a subscription is available, from onResume or the receiver, so it may run
     * more than once. Each call installs a new adapter, which rebuilds the pages, and ends by
     * hiding the progress overlay shown in onCreate.
     */
    private void populateViews() {
        titleView.setText(subscription.getMdn());
        subTitleView.setText(subscription.getNickname());
        UsageFragmentAdapter adapter = new UsageFragmentAdapter(this);
        viewPager.setAdapter(adapter);
        // Tapping the nickname opens NickNameDialog, and its result comes back through
        // onNickNameSaved.
        subTitleView.setOnClickListener(view -> {
            showNicknameDialog();
        });

        // The callback of an earlier call is replaced, so each page change moves the tabs once.
        viewPager.unregisterOnPageChangeCallback(pageChangeCallback);
        pageChangeCallback = new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Moves the tab indicator to the swiped page; with the last argument true it also
                // updates the selected tab.
                tabLayout.setScrollPosition(position, 0.0f, true);
            }
        };
        viewPager.registerOnPageChangeCallback(pageChangeCallback);

        setViewVisible(false, R.id.llPrefsProgress);
    }

    /**
     * Not cancelable and has only Close, so dismissing it always ends the activity.
     */
    private void showFatalError(String error) {
        fatalErrorDialog = ErrorDialog.createTitledBuilder(activity, getString(R.string.error), R.drawable.error, error)
            .setCancelable(false)
            .setNegativeButton(getString(R.string.btnClose), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialogInterface, int i) {
                    finish();
                }
            })
            .create();
        fatalErrorDialog.setInverseBackgroundForced(true);
        fatalErrorDialog.show();
    }


    /**
     * Returns true for null and for text made only of chars 0 to 127. For example "Cafe" passes,
     * while "Café" fails at the é, whose value 233 is above 127.
     */
    private static boolean isAscii(String text){
        if (text == null)
            return true;
        for(int i=0; i<text.length(); i++) {
            if(text.charAt(i)>127) {
                return false;
            }
        }
        return true;
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.options_menu_device_prefs, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle gets the first chance to consume the home button.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.menu_discard) {
            discardChanges();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Leaves without saving. When there are unsaved edits it asks the update service for this
     * subscription with an age of 0 and ignores the result. The activity finishes either way, even
     * when the service is not bound.
     */
    private void discardChanges() {
        if (subscription.hasChanges()) {
            TingUpdateService updateService = AccountManager.getInstance().getUpdateService();
            if (updateService != null) {
                updateService.getSubscriptionWithinAge(subscriptionId, 0);
            }
        }
        finish();
    }

    /**
     * Returns true when it takes over the back press, and false when there is nothing to save, so
     * back behaves normally. A non-ASCII nickname shows a warning and still returns true, which
     * keeps the screen open for another edit. Otherwise the write starts, and the screen closes
     * later on WROTE_SUBSCRIPTION.
     */
    private boolean saveChanges() {
        if (subscription == null || !subscription.hasChanges()) {
            return false;
        }
        if (!isAscii(subscription.getNickname())) {
            AlertDialog.Builder builder = ErrorDialog.createTitledBuilder(this, getString(R.string.warning), R.drawable.warning, getString(R.string.dialog_changes_not_saved));
            builder
                    .setMessage(getString(R.string.error_invalid_nickname))
                    .setCancelable(false)
                    .setPositiveButton(getString(R.string.btnClose), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    }
                });
            // Kept so onDestroy can dismiss it if the activity goes away while it is showing.
            unsavedDialog = builder.show();
            unsavedDialog.setInverseBackgroundForced(true);
        } else {
            saveSubscription();
        }
        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A dialog left showing when its activity is destroyed leaks its window.
        if (unsavedDialog != null && unsavedDialog.isShowing()) {
            unsavedDialog.dismiss();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pairs with the registration in onResume; unregistering a receiver that is not registered
        // throws.
        unregisterReceiver(updateReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen(getString(R.string.gcm_device_preferences));
        IntentFilter intentFilter = new IntentFilter("com.ixderex.dashboard.SUBSCRIPTION_READY");
        intentFilter.addAction("com.ixderex.dashboard.WROTE_SUBSCRIPTION");
        // Not exported, so only broadcasts from this app reach the receiver.
        ContextCompat.registerReceiver(this, updateReceiver, intentFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
        // A subscription kept from before a pause is reused along with its edits rather than
        // reloaded.
        if (subscription == null) {
            TingUpdateService updateService = AccountManager.getInstance().getUpdateService();
            // With no bound service yet, it requests the list and binds; the subscription then
            // arrives via SUBSCRIPTION_READY.
            if (updateService == null) {
                Bundle b = new Bundle();
                startRefreshService("com.ixderex.dashboard.GET_SUBSCRIPTION_LIST", b);
                boolean res = AccountManager.getInstance().bindUpdateService(this);
                setUnbindOnPause(res);
            } else {
                // Asks the service for a copy within an age limit of 180; a null result leaves the
                // progress overlay up until a broadcast arrives.
                subscription = updateService.getSubscriptionWithinAge(subscriptionId, 180);
            }
        }
        if (subscription != null) {
            populateViews();
        }
    }

    /**
     * Called from onCreate before the zero-id check, so a re-created activity keeps its
     * subscription id.
     */
    public void restoreState(Bundle savedInstanceState) {
        unitType = (UsageUnit)savedInstanceState.getSerializable("fragmentType");
        subscriptionId = savedInstanceState.getInt("subscriptionId");
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("fragmentType", unitType);
        outState.putInt("subscriptionId", subscriptionId);
    }


    /**
     * Back is the save action: it is consumed whenever saveChanges starts a save or shows the
     * nickname warning.
     */
    @Override
    public void onBackPressed() {
        boolean saving = saveChanges();
        if (!saving) {
            super.onBackPressed();
        }
    }

    /**
     * The tab fragments read and edit features through these DevicePrefsListener methods. Each one
     * dereferences subscription, so they assume populateViews has already run.
     */
    @Override
    public Object getFeatureValue(String name) {
        return subscription.getFeature(name);
    }

    @Override
    public Subscription getSubscription() {
        return subscription;
    }

    @Override
    public Boolean getSavedState(String name) {
        return subscription.isFeatureEnabled(name);
    }

    @Override
    public boolean isFeatureOn(String name) {
        return getSavedState(name);
    }

    @Override
    public void setFeatureValue(String name, Object value) {
        subscription.setFeature(name, value);
    }

    /**
     * Only changes the in-memory subscription, the same as setFeatureValue; nothing is written
     * until back is pressed.
     */
    @Override
    public void saveFeatureValue(String name, Object value) {
        setFeatureValue(name, value);
    }

    /**
     * Pre-fills the dialog with the nickname currently shown in the subtitle.
     */
    public void showNicknameDialog() {
        NickNameDialog dialog = new NickNameDialog(subTitleView.getText().toString());
        dialog.show(getSupportFragmentManager(), "example dialog");
    }

    /**
     * Shows the progress overlay and starts the write. The receiver then reacts to
     * WROTE_SUBSCRIPTION, finishing on success or alerting on error.
     */
    private void saveSubscription() {
        if (!subscription.hasChanges()) {
            finish();
            return;
        }
        setViewVisible(true, R.id.llPrefsProgress);
        TingUpdateService updateService = AccountManager.getInstance().getUpdateService();
        updateService.startSubscriptionWrite(subscription);
    }

    @Override
    public void onNickNameSaved(String nickName) {
        // An empty nickname is stored as null
        subscription.setNickname(nickName.isEmpty() ? null : nickName);
        // The subtitle shows the text as typed, even when it is empty and stored as null.
        subTitleView.setText(nickName);
    }
}
