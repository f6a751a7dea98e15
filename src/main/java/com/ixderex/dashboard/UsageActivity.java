/*
 * Shows the usage screen: per-device minutes, messages and megabytes tabs, with a combined summary
 * tab first unless NG is enabled, plus a bill-ending banner. onResume reads the default page from
 * the update service, or requests a refresh and binds the service if there is none yet.
 * onServiceUpdated repeats that read when the service reports back, and both call refreshContent
 * once the plan is loaded. updateViews pushes the shared usageModel and subscriptions into
 * whichever tab fragments exist, and loadData fills the banner. Tapping a subscription either
 * switches tabs or opens UsageDetailActivity with the subscription id and the selected tab.
 */
package com.ixderex.dashboard;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.fragment.DeviceListFragment;
import com.ixderex.dashboard.fragment.LoadingFragment;
import com.ixderex.dashboard.fragment.UsageCombinedFragment;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.usage.FeatureTiers.FeatureType;
import com.ixderex.dashboard.service.TingUpdateService;
import com.ixderex.dashboard.ui.ErrorDialog;

import java.util.Objects;

public class UsageActivity extends UsageActivityBase {
    /**
     * Tab indices. With four tabs, index 0 is the combined view and megabytes moves to index 3.
     * With fewer tabs, index 0 is megabytes. Minutes and messages stay at 1 and 2 in both layouts.
     */
    public static final Integer TAB_FIRST = 0;
    public static final Integer TAB_SECOND = 1;
    public static final Integer TAB_THIRD = 2;
    public static final Integer TAB_FOURTH = 3;
    /**
     * Used as the first tab in onCreate and as the tab sent to the detail screen when no tabs
     * fragment exists.
     */
    public static final Integer TAB_DEFAULT = TAB_FIRST;

    /**
     * Returns early once the marketing cookie is set, and both buttons set it and save
     * preferences, so the prompt keeps appearing only until the user answers it. Only the yes path
     * also starts saving the marketing status as true.
     */
    private void showOptInDialog() {
        final AccountManager account = AccountManager.getInstance();

        if (account.isMarketingCookie()) {
            return;
        }

        Handler.Callback yes = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                account.getUpdateService().startMarketingStatusSave(true);
                account.setMarketingCookie(true);
                account.savePreferences(activity);
                return true;
            }
        };

        Handler.Callback no = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                account.setMarketingCookie(true);
                account.savePreferences(activity);
                return true;
            }
        };

        // The retry button of the ErrorDialog serves as Yes and its quit button as No.
        ErrorDialog dialog = new ErrorDialog();
        dialog.setTitle(getString(R.string.notice));
        dialog.setMessage(getString(R.string.dialog_marketing_optin));
        dialog.setNegativeEnabled(true);
        dialog.setRetryButton(getString(R.string.btnYes), yes);
        dialog.setQuitButton(getString(R.string.btnNoThanks), no);
        showDialog(activity, dialog);
    }

    @Override
    public void showError(String err) {
        // The retry sends GET_USAGE with an empty bundle, so it refetches the whole account rather
        // than one subscription.
        Handler.Callback retry = new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                Bundle extras = new Bundle();
                startRefreshService("com.ixderex.dashboard.GET_USAGE", extras);
                return true;
            }
        };
        showAlert(activity, getString(R.string.warning), err, retry, true);
    }

    /**
     * Returns false when NG is enabled. createFragment uses this to decide whether position 0 gets
     * the combined fragment, which changes the tab layout that updateViews detects.
     */
    @Override
    protected boolean showCombinedTab() {
        if (AccountManager.isNgEnabled()) {
            return false;
        }

        return true;
    }


    @Override
    protected void updateViews() {
        // Both the subscription list and the tabs must exist before anything can be filled in, so
        // earlier calls do nothing.
        if (subscriptions == null || tabsFragment == null) {
            return;
        }

        DeviceListFragment minutes, messages, megabytes;
        // The layout is told apart by tab count. With three tabs, tab 0 is cast to a device list.
        // With four tabs, tab 0 is the combined fragment and megabytes is read from tab 3.
        if (tabsFragment.getTabCount() < 4) {
            megabytes = (DeviceListFragment)tabsFragment.getTabFragment(TAB_FIRST);
            minutes = (DeviceListFragment)tabsFragment.getTabFragment(TAB_SECOND);
            messages = (DeviceListFragment)tabsFragment.getTabFragment(TAB_THIRD);
        } else {
            UsageCombinedFragment combined = (UsageCombinedFragment)tabsFragment.getTabFragment(TAB_FIRST);
            minutes = (DeviceListFragment)tabsFragment.getTabFragment(TAB_SECOND);
            messages = (DeviceListFragment)tabsFragment.getTabFragment(TAB_THIRD);
            megabytes = (DeviceListFragment)tabsFragment.getTabFragment(TAB_FOURTH);
            // A tab fragment can be null if it has not been created yet, so each one is checked
            // before use.
            if (combined != null) {
                combined.setUsage(usageModel);
            }
        }

        // Every device-list tab gets the same model and the same subscription array. Only the
        // feature type differs, and it picks which usage each tab shows.
        if (minutes != null) {
            minutes.setDevices(usageModel, subscriptions.toArray(), FeatureType.FEATURE_MINUTES);
        }

        if (messages != null) {
            messages.setDevices(usageModel, subscriptions.toArray(), FeatureType.FEATURE_MESSAGES);
        }

        if (megabytes != null) {
            megabytes.setDevices(usageModel, subscriptions.toArray(), FeatureType.FEATURE_MEGABYTES);
        }

        // The global progress view is hidden only after the data has been handed to the tabs.
        setViewVisible(false, R.id.llProgress);
    }

    /**
     * Sets the title and the bill banner. One day left uses the tomorrow string and zero uses the
     * today string. Any other count, negative ones included, goes through the numDays plural. For
     * example, 5 gives the plural for five, which is then formatted into billEnding.
     */
    @Override
    protected void loadData() {
        // Throws if the activity has no action bar, rather than skipping the title setup.
        Objects.requireNonNull(getSupportActionBar()).setDisplayShowTitleEnabled(true);
        setActionBarTitleRes(R.string.navigation_title_usage);
        setBillOverviewVisible(true);

        TextView txtBillOverview = (TextView)findViewById(R.id.txtBillOverview);
        LinearLayout llBillOverview = (LinearLayout)findViewById(R.id.llBillOverview);

        int days = usageModel.getDaysUntilEnd();
        String billMsg;

        if (days == 1) {
            billMsg = getString(R.string.billEndingTomorrow);
            txtBillOverview.setText(billMsg);
        } else if (days == 0) {
            billMsg = getString(R.string.billEndingToday);
            txtBillOverview.setText(billMsg);
        } else {
            String d = getResources().getQuantityString(R.plurals.numDays, days, days);
            billMsg = String.format(getString(R.string.billEnding), d);
            txtBillOverview.setText(billMsg);
        }

        // Tapping the banner opens BillingActivity, the same screen as the billing menu item.
        llBillOverview.setClickable(true);
        llBillOverview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(activity, BillingActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Marks the selected tab as loading. If that tab's fragment does not exist yet, the global
     * progress view is shown instead. It then asks for an account-wide GET_USAGE. The cast assumes
     * every tab fragment is a LoadingFragment.
     */
    @Override
    public void refreshUsage() {
        if (tabsFragment != null) {
            LoadingFragment fragment = (LoadingFragment)tabsFragment
                    .getTabFragment(tabsFragment.getSelectedTab());

            if (fragment == null) {
                setViewVisible(true, R.id.llProgress);
            } else {
                fragment.setLoading(true);
            }
        }

        Bundle args = new Bundle();
        startRefreshService("com.ixderex.dashboard.GET_USAGE", args);
    }

    /**
     * Only redraws from the cached model; it does not fetch anything.
     */
    @Override
    public void onRefresh() {
        updateViews();
    }

    @Override
    public Fragment createFragment(int position) {
        // Only position 0, and only while the combined tab is enabled, gets the combined fragment.
        // Every other position gets a device list.
        if (position == 0 && showCombinedTab()) {
            return UsageCombinedFragment.newInstance();
        } else {
            return DeviceListFragment.newInstance();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initActionBar(R.layout.usage);
        selectDrawerItem(0);

        // Tabs are set up only on a fresh start, not when the activity is recreated from saved
        // state.
        if (savedInstanceState == null) {
            setupTabs(TAB_DEFAULT);
        }

        // The override below also runs the opt-in dialog check, so the check happens on each
        // creation.
        configureSoftInput();
    }

    @Override
    public void onSubscriptionClick(int id, String name) {
        // Clicks from the combined fragment carry its USAGE_TYPE as the name and a zero-based
        // index as the id. Adding one skips the combined tab, so id 0 selects tab 1 (minutes) and
        // id 2 selects tab 3 (megabytes).
        if (name != null && name.equals(UsageCombinedFragment.USAGE_TYPE)) {
            tabsFragment.setSelectedTab(id + 1);
        } else {
            Intent intent = new Intent(this, UsageDetailActivity.class);
            // The detail screen receives this activity's tab index and converts it to its own
            // layout.
            int tabId = TAB_DEFAULT;

            if (tabsFragment != null) {
                tabId = tabsFragment.getSelectedTab();
            }

            intent.putExtra("subscriptionId", id);
            intent.putExtra("selectedTab", tabId);
            startActivity(intent);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.options_menu_usage, menu);
        final MenuItem item = menu.getItem(0);

        if (subscriptions != null) {
            try {
                // The first menu item shows the amount due to two decimals, so 12.5 becomes
                // "$12.50". A ServiceException leaves the inflated title unchanged, and having no
                // subscriptions blanks it.
                item.setTitle(String.format("$%.2f", usageModel.getAmountDue()));
            } catch (ServiceException e) {
            }
        } else {
            item.setTitle("");
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The drawer toggle handles the item first. The billing item then opens BillingActivity
        // and still falls through to the base handler.
        if (drawerToggle.onOptionsItemSelected(item)) {
            return true;
        }

        if (item.getItemId() == R.id.menu_billing) {
            Intent intent = new Intent(this, BillingActivity.class);
            startActivity(intent);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected IntentFilter createIntentFilter() {
        // Listens only for auth-ready and account-level usage-ready broadcasts. The detail screen
        // listens for the subscription-level ones.
        IntentFilter filter = new IntentFilter("com.ixderex.dashboard.AUTH_READY");
        filter.addAction("com.ixderex.dashboard.USAGE_READY");
        return filter;
    }

    /**
     * Re-reads the default page on each service update. Subscriptions are replaced only when a
     * page exists, so a null page keeps the earlier list. refreshContent waits until the plan is
     * loaded.
     */
    @Override
    protected void onServiceUpdated(TingUpdateService updateService) {
        usageModel = updateService.getDefaultPage();

        if (usageModel != null) {
            subscriptions = usageModel.getSubscriptions();
        }

        if (usageModel != null && usageModel.getPlanLoaded()) {
            refreshContent();
        }
    }

    /**
     * Runs the base setup first and then the marketing opt-in check.
     */
    @Override
    protected void configureSoftInput() {
        super.configureSoftInput();
        showOptInDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        trackScreen(getString(R.string.gcm_usage));

        TingUpdateService updateService = AccountManager.getInstance().getUpdateService();

        // With no service yet, request a refresh and bind. The bind result decides whether to
        // unbind on pause.
        if (updateService == null) {
            refreshUsage();
            setUnbindOnPause(AccountManager.getInstance().bindUpdateService(this));
        } else {
            usageModel = updateService.getDefaultPage();

            if (usageModel != null) {
                subscriptions = usageModel.getSubscriptions();
            }
        }

        // Without a loaded plan the progress view stays up until onServiceUpdated delivers one.
        if (usageModel != null && usageModel.getPlanLoaded()) {
            refreshContent();
        } else {
            setViewVisible(true, R.id.llProgress);
        }
    }
}
