/*
 * Shows the minute usage of one subscription as a list of minute rows under a summary tile.
 * Companion.newInstance stores the subscription id and the minute list in the arguments, and
 * onViewCreated reads them back and fetches the activity-scoped UsageViewModel. showMinutes fills
 * the RecyclerView, hides the tile when usage is not metered, marks the plan allowance as
 * unlimited, and observes the minutes text and the billing date range to fill the tile. View
 * lookups go through findCachedView, cached until onDestroyView clears them.
 */
package com.ixderex.dashboard.usage;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ResourceIds;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMinutes;
import com.ixderex.dashboard.usage.ui.adapter.MinuteAdapter;
import com.ixderex.dashboard.usage.viewmodel2.UsageViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UsageMinutesFragment extends Fragment {
    /**
     * View id to view, boxed Integer keys; created on first lookup and emptied when the view is
     * destroyed.
     */
    private HashMap viewCache;
    /**
     * Static holder for newInstance; the null argument just picks the public marker constructor.
     */
    public static final UsageMinutesFragment.Companion Companion = new UsageMinutesFragment.Companion(null);
    /**
     * Activity-scoped instance obtained in onViewCreated; other fragments of the same activity get
     * the same object.
     */
    private UsageViewModel viewModel;
    /**
     * Read from the arguments and passed to getMinutesText; 0 when the key is missing.
     */
    private int subscriptionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // The container is only used for layout parameters; the fragment manager attaches the view
        // itself.
        return inflater.inflate(R.layout.fragment_usage_subscription_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // requireActivity throws when unattached; using the activity as owner ties the view
        // model's lifetime to the activity, not to this view.
        FragmentActivity owner = this.requireActivity();
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            // The Application is what AndroidViewModelFactory needs to construct view models
            // taking it as an argument.
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
            ViewModelProvider provider = new ViewModelProvider(owner, factory);
            this.viewModel = provider.get(UsageViewModel.class);
            Bundle arguments = this.getArguments();
            Integer argumentId;
            if (arguments != null) {
                // getInt returns 0 for a missing key and never null, so the check below fails only
                // when the arguments bundle itself is absent.
                argumentId = arguments.getInt("subscriptionId", 0);
            } else {
                argumentId = null;
            }

            if (argumentId == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                this.subscriptionId = argumentId;
                arguments = this.getArguments();
                // The key must match newInstance; if it is missing the list is null and
                // showMinutes throws a NullPointerException.
                ArrayList<UsageSubscriptionDetailsMinutes> minutes = arguments != null ? arguments.getParcelableArrayList("minutesList") : null;
                this.showMinutes(minutes);
            }
        }
    }

    /**
     * Needs a non-null list and a set viewModel, and must run after the view exists, since all
     * lookups depend on getView().
     */
    private final void showMinutes(List<UsageSubscriptionDetailsMinutes> minutesList) {
        if (minutesList == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // The adapter works on its own mutable copy of the list, so it is unaffected by later
            // changes to the argument list.
            MinuteAdapter minuteAdapter = new MinuteAdapter(CollectionsKt.toMutableList(minutesList));
            RecyclerView recyclerView = (RecyclerView)this.findCachedView(ResourceIds.usageSubscriptionDetailsRecyclerView);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "usageSubscriptionDetailsRecyclerView");
            recyclerView.setAdapter(minuteAdapter);
            // A cache hit returning the same RecyclerView as above.
            recyclerView = (RecyclerView)this.findCachedView(ResourceIds.usageSubscriptionDetailsRecyclerView);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "usageSubscriptionDetailsRecyclerView");
            FragmentActivity activity = this.requireActivity();
            // A RecyclerView with no layout manager shows no rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            UsageViewModel model = this.viewModel;
            if (model == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                // A tile that is not metered is hidden, but its text is still updated by the
                // observers.
                if (model.isNotMetered()) {
                    View summaryTile = this.findCachedView(ResourceIds.summeryTile);
                    Intrinsics.checkExpressionValueIsNotNull(summaryTile, "summeryTile");
                    summaryTile.setVisibility(View.GONE);
                }

                model = this.viewModel;
                if (model == null) {
                    Intrinsics.throwNpe();
                    throw null;
                } else {
                    // Observers are scoped to the view lifecycle: they stop with the view and do
                    // not pile up when it is recreated. LiveData hands each one its latest value
                    // when it becomes active.
                    LiveData liveData = model.getMinutesText(this.subscriptionId);
                    LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
                    Observer observer = new Observer<String>() {
                        @Override
                        public final void onChanged(String minutesText) {
                            // Looking the tile up on every change is cheap after the first call,
                            // which fills the cache.
                            View tile = UsageMinutesFragment.this.findCachedView(ResourceIds.summeryTile);
                            Intrinsics.checkExpressionValueIsNotNull(tile, "summeryTile");
                            TextView totalUsageValue = (TextView)tile.findViewById(ResourceIds.summeryTotalUsageValue);
                            Intrinsics.checkExpressionValueIsNotNull(totalUsageValue, "summeryTile.summeryTotalUsageValue");
                            totalUsageValue.setText(minutesText);
                        }
                    };
                    liveData.observe(lifecycleOwner, observer);
                    model = this.viewModel;
                    if (model == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        // The date range is not keyed on the subscription, unlike the minutes
                        // text.
                        liveData = model.getDateRangeText();
                        lifecycleOwner = this.getViewLifecycleOwner();
                        observer = new Observer<String>() {
                            @Override
                            public final void onChanged(String billCycleDateRangeText) {
                                View tile = UsageMinutesFragment.this.findCachedView(ResourceIds.summeryTile);
                                Intrinsics.checkExpressionValueIsNotNull(tile, "summeryTile");
                                TextView dateRange = (TextView)tile.findViewById(ResourceIds.summeryDateRange);
                                Intrinsics.checkExpressionValueIsNotNull(dateRange, "summeryTile.summeryDateRange");
                                dateRange.setText(billCycleDateRangeText);
                            }
                        };
                        liveData.observe(lifecycleOwner, observer);
                        // Runs no matter what isNotMetered returned, so the included value is
                        // always shown as unlimited.
                        this.showUnlimitedPlan();
                        View summaryTile = this.findCachedView(ResourceIds.summeryTile);
                        Intrinsics.checkExpressionValueIsNotNull(summaryTile, "summeryTile");
                        TextView totalUsageTitle = (TextView)summaryTile.findViewById(ResourceIds.summeryTotalUsageTitle);
                        Intrinsics.checkExpressionValueIsNotNull(totalUsageTitle, "summeryTile.summeryTotalUsageTitle");
                        // Fixed title text, set once; only the value and the date range come from
                        // the LiveData.
                        totalUsageTitle.setText(this.getString(R.string.total_minutes_used));
                    }
                }
            }
        }
    }

    /**
     * Sets the included-in-plan value to the unlimited string, puts the ic_unlimited icon on its
     * left, and sets a 10-pixel gap between icon and text. The repeated tile lookups all hit the
     * cache.
     */
    private final void showUnlimitedPlan() {
        View summaryTile = this.findCachedView(ResourceIds.summeryTile);
        Intrinsics.checkExpressionValueIsNotNull(summaryTile, "summeryTile");
        TextView includedValue = (TextView)summaryTile.findViewById(ResourceIds.summeryIncludedInYourPlanValue);
        Intrinsics.checkExpressionValueIsNotNull(includedValue, "summeryTile.summeryIncludedInYourPlanValue");
        includedValue.setText(this.getString(R.string.unlimited));
        summaryTile = this.findCachedView(ResourceIds.summeryTile);
        Intrinsics.checkExpressionValueIsNotNull(summaryTile, "summeryTile");
        ((TextView)summaryTile.findViewById(ResourceIds.summeryIncludedInYourPlanValue)).setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_unlimited, 0, 0, 0);
        summaryTile = this.findCachedView(ResourceIds.summeryTile);
        Intrinsics.checkExpressionValueIsNotNull(summaryTile, "summeryTile");
        TextView paddedValue = (TextView)summaryTile.findViewById(ResourceIds.summeryIncludedInYourPlanValue);
        Intrinsics.checkExpressionValueIsNotNull(paddedValue, "summeryTile.summeryIncludedInYourPlanValue");
        paddedValue.setCompoundDrawablePadding(10);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Emptying the cache lets go of the destroyed view tree; a recreated view is then searched
        // afresh.
        this.clearViewCache();
    }

    // Looks up views by id once and keeps them until the view is destroyed.
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // Null entries are looked up again, so an id missing from the layout costs a findViewById
        // on each call.
        View cached = (View)this.viewCache.get(viewId);
        if (cached == null) {
            View root = this.getView();
            // No view yet or already destroyed: the method returns null and caches nothing.
            if (root == null) {
                cached = null;
            } else {
                cached = root.findViewById(viewId);
                this.viewCache.put(viewId, cached);
            }
        }

        return cached;
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }
    }

    /**
     * The framework recreates fragments through this public no-argument constructor, keeping the
     * arguments bundle.
     */
    public UsageMinutesFragment() {
        CollectionsKt.emptyList();
    }

    public static final class Companion {
        /**
         * Writes the keys onViewCreated reads back; a null minutes list is rejected immediately.
         */
        public final UsageMinutesFragment newInstance(int subscriptionId, ArrayList<UsageSubscriptionDetailsMinutes> minutes) {
            Intrinsics.checkParameterIsNotNull(minutes, "minutes");
            Bundle args = new Bundle();
            args.putInt("subscriptionId", subscriptionId);
            args.putParcelableArrayList("minutesList", minutes);
            UsageMinutesFragment fragment = new UsageMinutesFragment();
            fragment.setArguments(args);
            return fragment;
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
