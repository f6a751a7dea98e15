package com.ixderex.dashboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.adapter.DeviceUsageAdapter;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.FeatureTiers.FeatureType;
import com.ixderex.dashboard.ui.SwipeTouchListener;
import com.ixderex.dashboard.view.UsageIndicator;

import java.util.Objects;

/**
 * Display a list of all devices under the current account.
 */

public class DeviceListFragment extends LoadingFragment {

    private UsageIndicator usageIndicator;
    private FragmentListeners.UsageItemListener listener;
    private RecyclerView recyclerView;
    private DeviceUsageAdapter adapter;

    private SwipeRefreshLayout refreshLayout;


    /*
     * Check whether the feature is unlimited under the account's plan.
     */
    private boolean isUnlimited(BillingAccount usage, FeatureType feature) {
        // Plans that are not unlimited always show usage, never the unlimited label.
        if (!usage.isUnlimitedPlan()) {
            // Not an unlimited plan.
            return false;
        }

        // If the feature isn't megabytes, then the account is unlimited
        if (feature.equals(FeatureType.FEATURE_MEGABYTES)) {
            // Megabytes count as unlimited only when isUnlimitedNonBase holds; every other feature
            // is unlimited on an unlimited plan.
            return usage.isUnlimitedNonBase();
        } else {
            return true;
        }
    }

    /*
     * Format the plan size together with its tier range.
     */
    private String formatUsage(BillingAccount usage, FeatureType feature) throws ServiceException {
        String base = usage.getPreviousTierUnits(feature);
        String total = usage.getFeatureUnits(feature);
        String size = usage.getFeatureSize(feature);

        // XS shows only the base, such as "XS(0)"; other sizes show the range, such as
        // "M(500-1000)". A null size throws NullPointerException.
        if (size.equals("XS")) {
            return String.format("%s(%s)", size, base);
        } else {
            return String.format("%s(%s-%s)", size, base, total);
        }
    }


    /**
     * Create a new instance of this fragment based on the passed arguments.
     *
     * @return instance of this fragment to operate with.
     */
    public static DeviceListFragment newInstance() {
        final Bundle args = new Bundle();
        final DeviceListFragment fragment = new DeviceListFragment();
        fragment.setArguments(args);
        return fragment;
    }


    private void onDeviceSelected(final int position) {
        // Null items are ignored. The host receives the subscription's own index instead of the
        // list position, with no usage type.
        Subscription item = adapter.getItem(position);
        if (item != null) {
            listener.onUsageItemSelected(item.getSubscriptionId(), null);
        }
    }


    private void updateIndicatorVisibility() {
        // The summary indicator shows only when isNgEnabled is false.
        if (!AccountManager.isNgEnabled()) {
            usageIndicator.setVisibility(View.VISIBLE);
        } else {
            usageIndicator.setVisibility(View.GONE);
        }
    }

    /**
     * Set the indicator to reflect loading data from the server.
     *
     * @param loading If <code>true</code> then show the loading indicator.
     */
    @Override
    public void setLoading(boolean loading) {
        if (refreshLayout != null) {
            refreshLayout.setRefreshing(loading);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        listener.onUsagePaused();
    }

    /**
     * Set the devices that are to be displayed.
     *
     * @param usage Current usage for the selected feature.
     * @param items Device subscriptions that are to be displayed.
     * @param feature feature being shown (FEATURE_MINUTES, FEATURE_MESSAGES, FEATURE_MEGABYTES)
     */
    public void setDevices(BillingAccount usage, Subscription[] items, FeatureType feature) {

        // Returns without changes when getContext() is null or the view has not been created.
        if ((getContext() == null) || (recyclerView == null)) {
            return;
        }

        // The list is installed before the indicator is computed, so the list updates even if the
        // indicator falls back to its defaults.
        adapter = new DeviceUsageAdapter(
                getContext().getApplicationContext(), usage, items, feature);

        recyclerView.setAdapter(adapter);

        // These defaults stand when the feature is unlimited or a ServiceException interrupts: a
        // full indicator and no lower label.
        float percent = 100;
        String center = null;
        String lower = null;

        // Usage is set to display either (Min)utes / (Msg)messages, (Mb)megabytes
        if (isUnlimited(usage, feature)) {
            // Show the unlimited label with the indicator full
            center = getString(R.string.unlimited);

            // Make the unlimited string slightly smaller than the default
            usageIndicator.setTitleLabelSize(18);

        } else {
            // Use the tier range to indicate the percent used, then display the amount used.
            try {
                // parseInt throws NumberFormatException on non-numeric units, and the catch below
                // does not handle it.
                int base = Integer.parseInt(usage.getPreviousTierUnits(feature));
                int total = Integer.parseInt(usage.getFeatureUnits(feature));
                int used  = usage.getFeatureUsed(feature);

                if (usage.isFlexPlan()) {
                    // Flex plans take the block of total units being used as the range and show
                    // the flex cost label instead of the tier range. A total of zero throws
                    // ArithmeticException.
                    base = used - used % total;
                    total = base + total;
                    // Flex plan accounts
                    lower = getString(R.string.freedompop_flex_cost);
                    // Make the lower string slightly smaller than the default
                    usageIndicator.setPlanLabelSize(18);
                } else {
                    lower = formatUsage(usage, feature);
                }

                center = Integer.toString(used);
                // Used 150 in tier 100-500 gives 0.125. A total equal to base yields infinity or
                // NaN.
                percent = (float) (used - base) / (float) (total - base);
            } catch (ServiceException ex) {
                // After this, center and lower may be only partly set and percent stays 100; the
                // indicator is still updated.
                Log.e("DeviceList", "Caught exception: " + ex.getMessage());
            }
        }

        usageIndicator.setUsage(percent, center, lower);

        updateIndicatorVisibility();

        setLoading(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            listener = (FragmentListeners.UsageItemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnUsageItemInteraction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.device_list, container, false);

        refreshLayout = root.findViewById(R.id.refresh_device_list);

        recyclerView = root.findViewById(R.id.deviceList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        usageIndicator = root.findViewById(R.id.usageIndicator);

        recyclerView.addOnItemTouchListener(
                new SwipeTouchListener(Objects.requireNonNull(getContext()),
                        recyclerView, new SwipeTouchListener.SwipeListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        onDeviceSelected(position);
                    }

                    @Override
                    public void onSwipe() {
                        // Defined but not used
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        onDeviceSelected(position);
                    }
                }));

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                setLoading(true);
                listener.onRefreshRequested();
            }
        });

        // The pager makes this view after the host has shown its data (and anew after a page was
        // detached), so the host is asked to show it again, as on pause.
        listener.onUsagePaused();
        return root;
    }
}
