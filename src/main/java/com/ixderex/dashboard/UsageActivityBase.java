/*
 * Base activity for usage screens: it builds the tab strip, relays list-fragment callbacks into a
 * small set of abstract hooks, and turns update-service broadcasts into either a refresh or an
 * error display. The broadcast receiver is registered in onResume with the filter a subclass
 * supplies and unregistered in onPause, so the two calls must stay paired. setupTabs creates
 * tabsFragment, which onSaveInstanceState later reads to store the selected tab, and
 * onRestoreInstanceState rebuilds the tabs from that saved index. Subclasses supply the data
 * loading, view updates, error display and refresh behaviour, and refreshContent runs them in
 * order.
 */
package com.ixderex.dashboard;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.FeatureTiers;
import com.ixderex.dashboard.fragment.FragmentListeners;
import com.ixderex.dashboard.fragment.Listeners;
import com.ixderex.dashboard.fragment.TabsFragment;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.ui.FragmentFactory;
import com.ixderex.dashboard.ui.TabSpec;

import java.net.HttpURLConnection;
import java.util.ArrayList;

public abstract class UsageActivityBase extends TingBaseActivity implements FragmentListeners.UsageItemListener,
        Listeners.UsageItemListener, FragmentFactory {

    protected SubscriptionList subscriptions;
    protected BillingAccount usageModel;
    protected TabsFragment tabsFragment;

    /**
     * Handles every broadcast matching createIntentFilter. A broadcast carrying an "error" extra,
     * or one that arrives when AccountManager has no update service, is treated as a failure. Any
     * other broadcast hands the current service to onServiceUpdated.
     */
    protected BroadcastReceiver updateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            TingUpdateService s = AccountManager.getInstance().getUpdateService();
            // A missing service counts as an error even without an "error" extra, so
            // onServiceUpdated is never called with null.
            if (intent.hasExtra("error") || s == null) {
                AccountManager.logError(Log.DEBUG, "UsageActivity", "Received an error: " + s + "/" + intent.getStringExtra("error"));
                int statusCode = intent.getIntExtra("errorCode", 0);
                // A 401 starts the splash screen with "reAuthorize" instead of showing a message.
                // When the broadcast has no "errorCode" extra, the default of 0 sends it to the
                // message branch.
                if (statusCode == HttpURLConnection.HTTP_UNAUTHORIZED) {
                    // Got an unauthorized error, start the reauthorization process...
                    Intent auth = new Intent(context, SplashActivity.class);
                    auth.putExtra("reAuthorize", true);
                    startActivity(auth);
                }
                else {
                    String er = intent.getStringExtra("error");
                    // A null or empty error text is replaced with the generic service-error
                    // string, so showError always gets something readable.
                    if (er == null || er.isEmpty()) {
                        er = context.getString(R.string.error_service);
                    }

                    showError(er);
                    setViewVisible(false, R.id.llProgress);
                }

                // Returning here keeps a failed update from reaching onServiceUpdated.
                return;
            }

            onServiceUpdated(s);
        }
    };

    protected abstract void onServiceUpdated(TingUpdateService s);

    protected abstract boolean showCombinedTab();

    /**
     * Maps a tab index to the feature it displays, using the same order setupTabs adds the feature
     * tabs. With NG enabled, 0, 1 and 2 are megabytes, minutes and messages; otherwise they are
     * minutes, messages and megabytes. Any other index falls back to minutes with NG and to
     * megabytes without it.
     */
    protected FeatureTiers.FeatureType featureForTab(int tab) {
        if (AccountManager.isNgEnabled()) {
            switch (tab) {
                case 0:
                    return FeatureTiers.FeatureType.FEATURE_MEGABYTES;

                case 1:
                    return FeatureTiers.FeatureType.FEATURE_MINUTES;

                case 2:
                    return FeatureTiers.FeatureType.FEATURE_MESSAGES;

                default:
                    return FeatureTiers.FeatureType.FEATURE_MINUTES;
            }
        }
        else {
            switch (tab) {
                case 0:
                    return FeatureTiers.FeatureType.FEATURE_MINUTES;

                case 1:
                    return FeatureTiers.FeatureType.FEATURE_MESSAGES;

                case 2:
                    return FeatureTiers.FeatureType.FEATURE_MEGABYTES;
            }
        }

        // Something is wrong, but return some sensible value
        return FeatureTiers.FeatureType.FEATURE_MEGABYTES;
    }

    /**
     * Builds a new TabsFragment, passes it the tab list and the selected index through its
     * arguments, and swaps it into R.id.tab_fragment. This assigns the tabsFragment field that
     * onSaveInstanceState reads.
     */
    protected void setupTabs(int idx) {
        tabsFragment = new TabsFragment();

        // The colors of the tab fragments come from the style...
        TypedArray attrs = obtainStyledAttributes(R.style.CustomTabStyle, R.styleable.TabStyle);
        // The selected colour is the highlight; each falls back to black if unset.
        int highlight = attrs.getColor(R.styleable.TabStyle_tabColorSelected, Color.BLACK);
        int normal = attrs.getColor(R.styleable.TabStyle_tabColorNormal, Color.BLACK);
        // The colours are read before recycle, because the TypedArray must not be used after it is
        // returned.
        attrs.recycle();

        ArrayList<TabSpec> tabs = new ArrayList<>();

        // The usage activity shows either 3 tabs or 4 tabs, with the combined tab first.
        if (showCombinedTab()) {
            tabs.add(new TabSpec(getString(R.string.tab_combined), highlight, normal, this));
        }

        // The tab order here matches featureForTab, so an index maps to the same feature in both
        // places.
        if (!AccountManager.isNgEnabled()) {
            tabs.add(new TabSpec(getString(R.string.tab_voice), highlight, normal, this));
            tabs.add(new TabSpec(getString(R.string.tab_text), highlight, normal, this));
            tabs.add(new TabSpec(getString(R.string.tab_data), highlight, normal, this));
        }
        else {
            tabs.add(new TabSpec(getString(R.string.tab_data), highlight, normal, this));
            tabs.add(new TabSpec(getString(R.string.tab_talk), highlight, normal, this));
            tabs.add(new TabSpec(getString(R.string.tab_text), highlight, normal, this));
        }

        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("tabs", tabs);
        tabsFragment.setArguments(bundle);

        // Make sure that the tab value is in the range if necessary
        if ((idx < 0) || (idx > UsageActivity.TAB_FOURTH)) {
            // For example, a saved index of -1 is replaced by TAB_DEFAULT before it reaches the
            // fragment.
            idx = UsageActivity.TAB_DEFAULT;
        }

        tabsFragment.setSelectedTab(idx);

        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        // Using replace rather than add means a second setupTabs call, for example from
        // onRestoreInstanceState, swaps out the fragment already in the container instead of
        // stacking a new one.
        ft.replace(R.id.tab_fragment, tabsFragment);
        ft.commit();
    }

    @Override
    public abstract void showError(String message);

    public abstract void onSubscriptionClick(int id, String name);

    public abstract void refreshUsage();

    public abstract void onRefresh();

    /*
     * The list fragments report selections, pull-to-refresh, pauses and new page views under the
     * names of their listener interfaces: DeviceListFragment and UsageCombinedFragment through
     * FragmentListeners.UsageItemListener, UsageDetailListFragment through
     * Listeners.UsageItemListener. Both lead to the three methods above.
     */
    @Override
    public void onUsageItemSelected(int position, String usageType) {
        onSubscriptionClick(position, usageType);
    }

    @Override
    public void onItemSelected(int position, String summary) {
        onSubscriptionClick(position, summary);
    }

    @Override
    public void onRefreshRequested() {
        refreshUsage();
    }

    @Override
    public void refresh() {
        refreshUsage();
    }

    @Override
    public void onUsagePaused() {
        onRefresh();
    }

    @Override
    public void stopListening() {
        onRefresh();
    }

    /**
     * Empty by default, so tab changes do nothing unless a subclass overrides this.
     */
    public void onTabSelected(int idx, String label) {

    }

    protected void configureSoftInput() {
        // Keeps the soft keyboard hidden whenever this window gets focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    protected abstract void loadData();

    protected abstract void updateViews();

    protected abstract IntentFilter createIntentFilter();

    /**
     * Uses GONE rather than INVISIBLE, so a hidden overview also gives up its layout space.
     */
    protected void setBillOverviewVisible(boolean visible) {
        LinearLayout llOverview = (LinearLayout)findViewById(R.id.llBillOverview);
        if (visible) {
            llOverview.setVisibility(View.VISIBLE);
        }
        else {
            llOverview.setVisibility(View.GONE);
        }
    }

    protected void refreshContent() {
        // The data is loaded first so that updateViews and the rebuilt options menu both see the
        // new values.
        loadData();
        updateViews();
        invalidateOptionsMenu();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Asks for READ_CONTACTS through the base activity's requestPermission helper, passing 1
        // with it.
        requestPermission(Manifest.permission.READ_CONTACTS, 1);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Undoes the registration made in onResume, so broadcasts are only handled while the
        // activity is in the foreground.
        unregisterReceiver(updateReceiver);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        int selTab = savedInstanceState.getInt("selectedTab", 0);
        // Falls back to tab 0 when no tab was saved, then rebuilds the whole tab fragment with
        // that selection.
        setupTabs(selTab);
    }

    @Override
    protected void onResume() {
        super.onResume();

        IntentFilter f = createIntentFilter();
        // Registered as not exported, so the receiver only gets broadcasts from this app.
        ContextCompat.registerReceiver(this, updateReceiver, f, ContextCompat.RECEIVER_NOT_EXPORTED);
    }

    @Override
    public void onSaveInstanceState(Bundle b) {
        // Depends on setupTabs having run already, because it reads the selected tab from
        // tabsFragment.
        int selected = tabsFragment.getSelectedTab();
        b.putInt("selectedTab", selected);
        super.onSaveInstanceState(b);
    }
}
