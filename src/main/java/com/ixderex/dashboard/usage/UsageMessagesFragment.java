/*
 * Shows the message usage of one subscription as a list of message rows under a summary tile.
 * Callers build it through Companion.newInstance, which packs the subscription id and the message
 * list into the arguments. onViewCreated reads them back, obtains the activity-scoped
 * UsageViewModel and hands the list to showMessages. showMessages fills the RecyclerView, hides
 * the tile when usage is not metered, and subscribes to the view model's date range and message
 * count text, writing both into the tile. Views are looked up through findCachedView, whose cache
 * lives until onDestroyView empties it.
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
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMessages;
import com.ixderex.dashboard.usage.ui.adapter.MessageAdapter;
import com.ixderex.dashboard.usage.viewmodel2.UsageViewModel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UsageMessagesFragment extends Fragment {
    /**
     * Maps a view id, boxed as an Integer, to the view found under getView(); findCachedView
     * creates it lazily and onDestroyView empties it.
     */
    private HashMap viewCache;
    /**
     * Static holder for newInstance; the null argument only selects the public marker constructor.
     */
    public static final UsageMessagesFragment.Companion Companion = new UsageMessagesFragment.Companion(null);
    /**
     * Set in onViewCreated and read by showMessages; because the provider is keyed on the
     * activity, the same instance is shared with the activity's other fragments.
     */
    private UsageViewModel viewModel;
    /**
     * Taken from the arguments and passed to getMessageCountText; it is 0 when the key is absent.
     */
    private int subscriptionId;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(inflater, "inflater");
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_usage_subscription_details, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // requireActivity throws if the fragment is not attached; the activity acts as the
        // ViewModelStoreOwner, so the view model outlives this fragment's view.
        FragmentActivity owner = this.requireActivity();
        FragmentActivity activity = this.getActivity();
        if (activity == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            Intrinsics.checkExpressionValueIsNotNull(activity, "activity!!");
            // AndroidViewModelFactory needs the Application so it can build view models that take
            // it as a constructor argument.
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
            ViewModelProvider provider = new ViewModelProvider(owner, factory);
            this.viewModel = provider.get(UsageViewModel.class);
            Bundle arguments = this.getArguments();
            Integer argumentId;
            if (arguments != null) {
                // getInt never returns null; a missing key gives 0. The null check below therefore
                // fails only when there are no arguments at all, such as a fragment made with the
                // plain constructor instead of newInstance.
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
                // The key must match the one written by newInstance; a missing list gives null,
                // which makes showMessages throw a NullPointerException.
                ArrayList<UsageSubscriptionDetailsMessages> messages = arguments != null ? arguments.getParcelableArrayList("messagesList") : null;
                this.showMessages(messages);
            }
        }
    }

    /**
     * Needs a non-null list and a set viewModel, and must run once the view exists, because every
     * lookup goes through getView().
     */
    private final void showMessages(List<UsageSubscriptionDetailsMessages> messagesList) {
        if (messagesList == null) {
            Intrinsics.throwNpe();
            throw null;
        } else {
            // toMutableList hands the adapter a new list, so later changes to the argument list do
            // not reach it.
            MessageAdapter messageAdapter = new MessageAdapter(CollectionsKt.toMutableList(messagesList));
            RecyclerView recyclerView = (RecyclerView)this.findCachedView(ResourceIds.usageSubscriptionDetailsRecyclerView);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "usageSubscriptionDetailsRecyclerView");
            recyclerView.setAdapter(messageAdapter);
            // This second lookup is a cache hit and returns the same RecyclerView.
            recyclerView = (RecyclerView)this.findCachedView(ResourceIds.usageSubscriptionDetailsRecyclerView);
            Intrinsics.checkExpressionValueIsNotNull(recyclerView, "usageSubscriptionDetailsRecyclerView");
            FragmentActivity activity = this.requireActivity();
            // Without a layout manager the RecyclerView lays out no rows.
            recyclerView.setLayoutManager(new LinearLayoutManager(activity));
            UsageViewModel model = this.viewModel;
            if (model == null) {
                Intrinsics.throwNpe();
                throw null;
            } else {
                // Only hides the tile; GONE takes no layout space. The observers
                // below still write into the hidden tile.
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
                    // Both observers are tied to the view lifecycle. They stop when the view is
                    // destroyed, and a recreated view registers fresh ones without stacking
                    // duplicates. LiveData also delivers its latest value as soon as the observer
                    // becomes active.
                    LiveData liveData = model.getDateRangeText();
                    LifecycleOwner lifecycleOwner = this.getViewLifecycleOwner();
                    Observer observer = new Observer<String>() {
                        @Override
                        public final void onChanged(String dateRangeText) {
                            // Each change looks the tile up again; after the first call this is a
                            // cache hit.
                            View tile = UsageMessagesFragment.this.findCachedView(ResourceIds.summeryTile);
                            Intrinsics.checkExpressionValueIsNotNull(tile, "summeryTile");
                            TextView dateRange = (TextView)tile.findViewById(ResourceIds.summeryDateRange);
                            Intrinsics.checkExpressionValueIsNotNull(dateRange, "summeryTile.summeryDateRange");
                            dateRange.setText(dateRangeText);
                        }
                    };
                    liveData.observe(lifecycleOwner, observer);
                    model = this.viewModel;
                    if (model == null) {
                        Intrinsics.throwNpe();
                        throw null;
                    } else {
                        // The count text is keyed on the subscription id read from the arguments.
                        liveData = model.getMessageCountText(this.subscriptionId);
                        lifecycleOwner = this.getViewLifecycleOwner();
                        observer = new Observer<String>() {
                            @Override
                            public final void onChanged(String totalMessageText) {
                                View tile = UsageMessagesFragment.this.findCachedView(ResourceIds.summeryTile);
                                Intrinsics.checkExpressionValueIsNotNull(tile, "summeryTile");
                                TextView totalUsageValue = (TextView)tile.findViewById(ResourceIds.summeryTotalUsageValue);
                                Intrinsics.checkExpressionValueIsNotNull(totalUsageValue, "summeryTile.summeryTotalUsageValue");
                                totalUsageValue.setText(totalMessageText);
                            }
                        };
                        liveData.observe(lifecycleOwner, observer);
                        // Called unconditionally, so the included value always reads as unlimited,
                        // whatever isNotMetered returned.
                        this.showUnlimitedPlan();
                        View summaryTile = this.findCachedView(ResourceIds.summeryTile);
                        Intrinsics.checkExpressionValueIsNotNull(summaryTile, "summeryTile");
                        TextView totalUsageTitle = (TextView)summaryTile.findViewById(ResourceIds.summeryTotalUsageTitle);
                        Intrinsics.checkExpressionValueIsNotNull(totalUsageTitle, "summeryTile.summeryTotalUsageTitle");
                        // The title is fixed text set once; only the value and the date range
                        // follow the LiveData.
                        totalUsageTitle.setText(this.getString(R.string.total_messages_used));
                    }
                }
            }
        }
    }

    /**
     * Marks the included-in-plan field as unlimited. It shows the unlimited string with the
     * ic_unlimited icon on its left and a 10-pixel gap between icon and text. All three tile
     * lookups return the same cached view.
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
        // Dropping the entries releases views of the destroyed hierarchy, so after recreation
        // findCachedView searches the new view instead.
        this.clearViewCache();
    }

    // Looks up views by id once and keeps them until the view is destroyed.
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null entry, whether never stored or stored from a failed lookup, triggers a fresh
        // findViewById, so an id absent from the layout is searched on every call.
        View cached = (View)this.viewCache.get(viewId);
        if (cached == null) {
            View root = this.getView();
            // With no view yet, or after it is destroyed, null is returned and nothing is cached.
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
     * The framework recreates fragments through a public no-argument constructor; the arguments
     * bundle survives that, which is why the data travels through newInstance.
     */
    public UsageMessagesFragment() {
    }

    public static final class Companion {
        /**
         * The keys written here are the ones onViewCreated reads; a null messages list is rejected
         * at once.
         */
        public final UsageMessagesFragment newInstance(int subscriptionId, ArrayList<UsageSubscriptionDetailsMessages> messages) {
            Intrinsics.checkParameterIsNotNull(messages, "messages");
            Bundle args = new Bundle();
            args.putInt("subscriptionId", subscriptionId);
            args.putParcelableArrayList("messagesList", messages);
            UsageMessagesFragment fragment = new UsageMessagesFragment();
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
