package com.ixderex.dashboard.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.adapter.FeatureAdapter;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.FeatureTiers.FeatureType;
import com.ixderex.dashboard.ui.SwipeTouchListener;
import com.ixderex.dashboard.view.UsageIndicator;

/**
 * Display the current usage information for all features in a
 * list format. If the account has unlimited service, then an
 * optional message will be displayed indicating the appropriate
 * level of service available.
 */
public class UsageCombinedFragment extends LoadingFragment {
    public static String USAGE_TYPE = "combined";

    private UsageIndicator minutesIndicator;
    private UsageIndicator megabytesIndicator;
    private UsageIndicator messagesIndicator;
    private TextView unlimitedView;
    private RecyclerView recyclerView;
    private SwipeRefreshLayout refreshLayout;
    private FragmentListeners.UsageItemListener listener;

    /**
     * Create a new instance of this fragment
     */
    public static UsageCombinedFragment newInstance() {
        final Bundle args = new Bundle();
        final UsageCombinedFragment fragment = new UsageCombinedFragment();
        fragment.setArguments(args);
        return fragment;
    }


    /**
     * Whole amounts drop the cents: 12.0 gives "$12" and 12.5 gives "$12.50". A null cost throws
     * NullPointerException when unboxed for the remainder.
     */
    private String formatDollars(final Double cost) {
        if (cost % 1.0 == 0) {
            // Display just a whole number of dollars
            return "$" + String.format("%.0f", cost);
        } else {
            return "$" + String.format("%.2f", cost);
        }
    }


    /**
     * Set the indicator to reflect loading data from the server.
     *
     * @param loading If <code>true</code> then show the loading indicator.
     */
    @Override
    public void setLoading(boolean loading) {
        // Null until onCreateView runs; calls made before that are ignored.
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
     * Set the usage information for the account
     *
     * @param usage current usage history.
     */
    public void setUsage(final BillingAccount usage) {

        // Returns without touching anything when getContext() is null or the views have not been created
        // yet.
        if ((getContext() == null) || (recyclerView == null)) {
            return;
        }

        try {
            minutesIndicator.setUnlimited(usage.isUnlimitedFor(FeatureType.FEATURE_MINUTES));
            messagesIndicator.setUnlimited(usage.isUnlimitedFor(FeatureType.FEATURE_MESSAGES));
            megabytesIndicator.setUnlimited(usage.isUnlimitedFor(FeatureType.FEATURE_MEGABYTES));

            if (usage.isUnlimitedPlan()) {
                unlimitedView.setVisibility(View.VISIBLE);
                if (usage.isUnlimited15Plan()) {
                    unlimitedView.setText(getString(R.string.unlimited_15_banner));
                } else if (usage.isUnlimited20Plan()) {
                    unlimitedView.setText(getString(R.string.unlimited_20_banner));
                } else if (usage.isUnlimited45Plan()) {
                    unlimitedView.setText(getString(R.string.unlimited_45_banner));
                } else if (usage.isFlexPlan()) {
                    unlimitedView.setText(getString(R.string.freedompop_flex_banner));
                } else {
                    // An unlimited plan that matches none of the four banners still hides the
                    // message.
                    unlimitedView.setVisibility(View.GONE);
                }
            } else {
                // Make certain the message is not visible
                unlimitedView.setVisibility(View.GONE);
            }

            // Unlimited features keep 100. Limited ones get the fraction used of the current tier:
            // used 150 in tier 100-500 gives (150-100)/(500-100) = 0.125.
            float minutesProgress = 100;
            float messagesProgress = 100;
            float megabytesProgress = 100;

            // Cost for each feature, formatted in dollars
            String minutesCost = null;
            // Costs stay null for unlimited features, which also skips the label shrinking below.
            String messagesCost = null;
            String megabytesCost = null;

            if (!usage.isUnlimitedFor(FeatureType.FEATURE_MINUTES)) {
                int minutesUsed = usage.getFeatureUsed(FeatureType.FEATURE_MINUTES);
                // Tier units arrive as strings. parseInt throws NumberFormatException on
                // non-numeric units, and the ServiceException catch does not handle it.
                int minutesBase = Integer.parseInt(usage.getPreviousTierUnits(FeatureType.FEATURE_MINUTES));
                int minutesTotal = Integer.parseInt(usage.getFeatureUnits(FeatureType.FEATURE_MINUTES));
                // When total equals base, the float division yields infinity or NaN rather than
                // throwing.
                minutesProgress = (float) (minutesUsed - minutesBase) / (minutesTotal - minutesBase);

                minutesCost = formatDollars(usage.computeFeatureCharge(FeatureType.FEATURE_MINUTES));
            }

            if (!usage.isUnlimitedFor(FeatureType.FEATURE_MESSAGES)) {
                int messagesUsed = usage.getFeatureUsed(FeatureType.FEATURE_MESSAGES);
                int messagesBase = Integer.parseInt(usage.getPreviousTierUnits(FeatureType.FEATURE_MESSAGES));
                int messagesTotal = Integer.parseInt(usage.getFeatureUnits(FeatureType.FEATURE_MESSAGES));
                messagesProgress = (float) (messagesUsed - messagesBase) / (messagesTotal - messagesBase);

                messagesCost = formatDollars(usage.computeFeatureCharge(FeatureType.FEATURE_MESSAGES));
            }

            if (!usage.isUnlimitedFor(FeatureType.FEATURE_MEGABYTES)) {
                int dataUsed = usage.getFeatureUsed(FeatureType.FEATURE_MEGABYTES);
                int dataBase = Integer.parseInt(usage.getPreviousTierUnits(FeatureType.FEATURE_MEGABYTES));
                int dataTotal = Integer.parseInt(usage.getFeatureUnits(FeatureType.FEATURE_MEGABYTES));

                // On flex plans the tier range is replaced by the block of total units being
                // used. A total of zero throws ArithmeticException here.
                if (usage.isFlexPlan()) {
                    // Compute the current rollover usage instead
                    dataBase = dataUsed - dataUsed % dataTotal;
                    dataTotal = dataBase + dataTotal;
                }

                megabytesProgress = (float) (dataUsed - dataBase) / (dataTotal - dataBase);

                megabytesCost = formatDollars(usage.computeFeatureCharge(FeatureType.FEATURE_MEGABYTES));
            }

            // Display the details of the feature usage
            minutesIndicator.setUsage(minutesProgress, minutesCost, null);
            messagesIndicator.setUsage(messagesProgress, messagesCost, null);
            megabytesIndicator.setUsage(megabytesProgress, megabytesCost, null);

            /*
             * Because the charge could be over three digits we need to shrink the text when
             * displaying the cost amount.
             */
            if ((minutesCost != null) && (minutesCost.length() > 3)) {
                // Lengths include the dollar sign: "$100" (4) gets 16 and "$12.50" (6) gets 14.
                // Three characters or fewer keep the size set in onCreateView.
                int size = (minutesCost.length()) > 5 ? 14 : 16;
                minutesIndicator.setTitleLabelSize(size);
            }
            if ((messagesCost != null) && (messagesCost.length() > 3)) {
                int size = (messagesCost.length()) > 5 ? 14 : 16;
                messagesIndicator.setTitleLabelSize(size);
            }
            if ((megabytesCost != null) && (megabytesCost.length() > 3)) {
                int size = (megabytesCost.length()) > 5 ? 14 : 16;
                megabytesIndicator.setTitleLabelSize(size);
            }

        } catch (ServiceException ignored) {
        }

        // Runs even after a ServiceException, so the list is still built from the account.
        FeatureAdapter adapter = new FeatureAdapter(
                getContext().getApplicationContext(), usage);

        recyclerView.setAdapter(adapter);

        // Ends the spinner started by onRefresh.
        setLoading(false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // A host that does not implement UsageItemListener fails at attach time.
        try {
            listener = (FragmentListeners.UsageItemListener) context;
        } catch (ClassCastException e) {
            throw new ClassCastException(context.toString()
                    + " must implement OnUsageItemInteraction");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout root = (LinearLayout) inflater.inflate(R.layout.usage_combined, container, false);

        refreshLayout = root.findViewById(R.id.refresh_usage_list);

        recyclerView = root.findViewById(R.id.usageList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);

        unlimitedView = root.findViewById(R.id.unlimitedMessage);

        minutesIndicator = root.findViewById(R.id.usageIndicatorMin);
        // setUsage may lower this to 16 or 14 when a cost string is long.
        minutesIndicator.setTitleLabelSize(20);  // Default starting point

        messagesIndicator = root.findViewById(R.id.usageIndicatorMsg);
        messagesIndicator.setTitleLabelSize(20);  // Default starting point

        megabytesIndicator = root.findViewById(R.id.usageIndicatorMb);
        megabytesIndicator.setTitleLabelSize(20);  // Default starting point

        recyclerView.addOnItemTouchListener(
                new SwipeTouchListener(getContext(),
                        recyclerView, new SwipeTouchListener.SwipeListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        // Tap and long press both report the row position, tagged with USAGE_TYPE.
                        listener.onUsageItemSelected(position, USAGE_TYPE);
                    }

                    @Override
                    public void onSwipe() {
                        // Defined... but not used
                    }

                    @Override
                    public void onItemLongClick(View view, int position) {
                        listener.onUsageItemSelected(position, USAGE_TYPE);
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
