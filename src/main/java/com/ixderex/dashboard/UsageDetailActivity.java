/*
 * Shows usage for one subscription, taken from the "subscriptionId" extra, as tabs listing minute,
 * message and megabyte buckets over the billing period, with an action-bar spinner of
 * subscriptions. onResume takes the model from the update service's cached pages. Failing that, it
 * uses the plan of the matching subscription on the default page and requests a fetch unless
 * nothing is due. onServiceUpdated swaps in the fetched page and redraws. onCreate shifts the tab
 * index received from UsageActivity to this screen's layout. A record click opens
 * UsageDetailItemActivity with the record and the feature of the current tab.
 */
package com.ixderex.dashboard;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;

import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.fragment.UsageDetailListFragment;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.FeatureTiers.FeatureType;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.ui.NavigationMenus;

import java.util.Objects;

public class UsageDetailActivity extends UsageActivityBase {

    /**
     * Read from the intent with a default of 0. It is sent with every refresh request and used to
     * find this subscription in the list.
     */
    private int subscriptionId;

    @Override
    public void showError(String err) {
        // Unlike the account screen, the retry includes subscriptionId, so only this subscription
        // is refetched.
        Handler.Callback retry = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle extras = new Bundle();
                extras.putInt("subscriptionId", subscriptionId);
                startRefreshService("com.ixderex.dashboard.GET_USAGE", extras);
                return true;
            }
        };
        showAlert(activity, getString(R.string.warning), err, retry, true);
    }

    @Override
    protected void updateViews() {
        // The spinner is built as soon as subscriptions are known, even before usage loads, so the
        // user can switch subscriptions while data is pending.
        if (subscriptions != null) {
            setupActionBarSpinner(NavigationMenus.buildUsageMenu(activity,
                subscriptions, subscriptionId));
        }

        // Bucket lists are drawn only once usage itself is loaded; a loaded plan alone is not
        // enough.
        if (subscriptions == null || usageModel == null || !usageModel.getUsageLoaded()
                || tabsFragment == null) {
            return;
        }

        UsageDetailListFragment minutes, messages, megabytes;

        // This mirrors UsageActivity after onCreate's shift. With NG the order is megabytes,
        // minutes, messages, the same as there. Without NG the combined tab is dropped, so minutes
        // 1, messages 2 and megabytes 3 there become 0, 1 and 2 here.
        if (tabsFragment.getTabCount() < 4 && AccountManager.isNgEnabled()) {
            megabytes = (UsageDetailListFragment)tabsFragment.getTabFragment(UsageActivity.TAB_FIRST);
            minutes = (UsageDetailListFragment)tabsFragment.getTabFragment(UsageActivity.TAB_SECOND);
            messages = (UsageDetailListFragment)tabsFragment.getTabFragment(UsageActivity.TAB_THIRD);
        } else {
            minutes = (UsageDetailListFragment)tabsFragment.getTabFragment(UsageActivity.TAB_FIRST);
            messages = (UsageDetailListFragment)tabsFragment.getTabFragment(UsageActivity.TAB_SECOND);
            megabytes = (UsageDetailListFragment)tabsFragment.getTabFragment(UsageActivity.TAB_THIRD);
        }

        // All three tabs share one label: the start date, " - ", then the period end in
        // month-abbreviation, day and four-digit-year form.
        String periodEnd = usageModel.formatPeriodEnd("MMM d, yyyy");
        String dateStr = usageModel.formatStartDate() + " - " + periodEnd;

        if (minutes != null) {
            minutes.showMinutes(dateStr, usageModel.getMinuteBuckets());
        }

        if (messages != null) {
            messages.showMessages(dateStr, usageModel.getMessageBuckets());
        }

        if (megabytes != null) {
            megabytes.showMegabytes(dateStr, usageModel.getMegabyteBuckets());
        }

        setViewVisible(false, R.id.llProgress);
    }

    /**
     * The title is hidden because the subscription spinner takes its place, and the bill banner
     * belongs only to the account screen.
     */
    @Override
    protected void loadData() {
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(false);
        setBillOverviewVisible(false);
    }

    /**
     * Only the selected tab's fragment is marked refreshing; unlike the account screen, no global
     * progress view is shown when it is missing. The request carries subscriptionId.
     */
    @Override
    public void refreshUsage() {

        if (tabsFragment != null) {
            UsageDetailListFragment fragment = (UsageDetailListFragment)tabsFragment.getTabFragment(
                    tabsFragment.getSelectedTab());
            if (fragment != null) {
                fragment.setRefreshing(true);
            }
        }

        Bundle args = new Bundle();
        args.putInt("subscriptionId", subscriptionId);
        startRefreshService("com.ixderex.dashboard.GET_USAGE", args);
    }

    @Override
    public void onRefresh() {
        updateViews();
    }

    /**
     * Every tab uses the same list fragment; the tab position decides which buckets updateViews
     * gives it.
     */
    @Override
    public Fragment createFragment(int position) {
        return UsageDetailListFragment.newInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        subscriptionId = intent.getIntExtra("subscriptionId", 0);

        initActionBar(R.layout.usage);
        selectDrawerItem(-1);

        if (savedInstanceState == null) {
            // With no extra, TAB_SECOND is used. Without NG that becomes 0 and with NG it stays 1,
            // and both are the minutes tab here.
            int tab = intent.getIntExtra("selectedTab", UsageActivity.TAB_SECOND);

            /*
             * Convert between the tab layouts in the two usage activities. When NG is not enabled,
             * UsageActivity shows an extra combined tab first, so its tab index is one higher
             * than the matching tab here.
             */
            if (!AccountManager.isNgEnabled()) {
                tab--;
            }
            setupTabs(tab);
        }

        // Runs after the tabs are set up and before the soft-input configuration.
        configureActionBar(true, false);

        configureSoftInput();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The device options item is kept only when the subscription is found and its state is
        // exactly "active". A missing list, a missing subscription or a null state removes it.
        getMenuInflater().inflate(R.menu.options_menu_usage_dtl, menu);

        boolean active = false;

        if (subscriptions != null) {
            Subscription sub = subscriptions.findById(subscriptionId);

            if (sub != null) {
                String state = sub.getState();
                active = state != null && state.equals("active");
            }
        }

        if (!active) {
            menu.removeItem(R.id.menu_device_options);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        switch (item.getItemId()) {
        // Device options opens the preferences for this screen's subscription, not for a tapped
        // item.
        case R.id.menu_device_options:
            Intent intent = new Intent(this, DevicePreferencesActivity.class);
            intent.putExtra("subscriptionId", subscriptionId);
            startActivity(intent);
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onSubscriptionClick(int id, String name) {
        // The id argument is ignored. The name carries the record's JSON text and goes on as
        // "record" with this screen's subscriptionId. The feature type comes from featureForTab
        // applied to the selected tab.
        FeatureType type = featureForTab(tabsFragment.getSelectedTab());

        Intent intent = new Intent(this, UsageDetailItemActivity.class);
        intent.putExtra("subscriptionId", subscriptionId);
        intent.putExtra("recordType", type);
        intent.putExtra("record", name);

        startActivity(intent);
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Listens for subscription-level usage and detail broadcasts as well as auth-ready.
        IntentFilter filter = new IntentFilter("com.ixderex.dashboard.AUTH_READY");
        filter.addAction("com.ixderex.dashboard.SUBSCRIPTION_USAGE_READY");
        filter.addAction("com.ixderex.dashboard.SUBSCRIPTION_USAGE_DETAIL_READY");
        return filter;
    }

    @Override
    protected void onServiceUpdated(TingUpdateService updateService) {
        // Uses the result of fetchPage as the model, unlike onResume, which only triggers the
        // fetch. The progress view is hidden whether or not the plan loaded.
        usageModel = updateService.fetchPage(subscriptionId);

        if (usageModel != null && usageModel.getPlanLoaded()) {
            refreshContent();
        }

        setViewVisible(false, R.id.llProgress);
    }

    @Override
    protected void onResume() {
        // Lookup order: a cached page for this subscription; otherwise the plan of the matching
        // subscription on the default page, with a fetch unless nothing is due; otherwise just a
        // fetch.
        super.onResume();
        trackScreen(getString(R.string.gcm_usage_detail));

        TingUpdateService updateService = AccountManager.getInstance().getUpdateService();

        if (updateService == null) {
            refreshUsage();
            setUnbindOnPause(AccountManager.getInstance().bindUpdateService(this));
        } else {
            // The false argument is passed through to getPageOptional; a null result means no
            // usable cached page.
            usageModel = updateService.getPageOptional(subscriptionId, false);

            if (usageModel == null) {
                BillingAccount account = updateService.getDefaultPage();

                if (account != null) {
                    subscriptions = account.getSubscriptions();
                    Subscription sub = subscriptions.findById(subscriptionId);
                    // A subscription missing from the list leaves no model, so the page is fetched.
                    usageModel = (sub != null) ? sub.getPlan() : null;
                }

                // If reading the amount due throws a ServiceException, the code falls back to
                // fetching the page.
                try {
                    // An amount below 0.01 counts as nothing due, so 0.004 is skipped but 0.01
                    // still triggers a fetch. This shortcut never applies when NG is enabled.
                    if (usageModel != null && usageModel.getAmountDue() < 0.01
                            && !AccountManager.isNgEnabled()) {
                        // Nothing is due: mark usage as loaded instead of fetching it
                        usageModel.markUsageLoaded();
                    } else {
                        updateService.fetchPage(subscriptionId);
                    }
                } catch (ServiceException e) {
                    updateService.fetchPage(subscriptionId);
                }
            }
        }

        if (usageModel != null && subscriptions == null) {
            // With a positive subscriptionId the list comes from the default page, none while the
            // service is unbound; otherwise the model itself supplies it.
            BillingAccount defaultPage = subscriptionId > 0
                    ? (updateService != null ? updateService.getDefaultPage() : null) : usageModel;

            if (defaultPage != null) {
                subscriptions = defaultPage.getSubscriptions();
            }
        }

        // Content is refreshed only once the plan is loaded; otherwise the screen waits for
        // onServiceUpdated.
        if (usageModel != null && usageModel.getPlanLoaded()) {
            refreshContent();
        }
    }

    @Override
    protected boolean showCombinedTab() {
        // This screen never has the combined tab, so createFragment and the tab mapping assume
        // three device tabs.
        return false;
    }
}
