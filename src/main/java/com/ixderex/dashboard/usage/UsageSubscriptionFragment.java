/*
 * Lists the user's subscriptions and hands a tapped one to the host activity. The host must
 * implement ResultCallback and ToolbarHost; onAttach keeps it as both and onDetach drops it.
 * onActivityCreated obtains the activity-scoped SubscriptionListViewModel, starts the subscription
 * and summary refreshes, and observes three streams. A usage success calls reloadUsage, a true
 * can-refresh flag calls buildPlanList, and each plans result rebuilds the list through
 * setupSubscriptionList. The layout is given to the Fragment constructor, so the base class
 * inflates it.
 */
package com.ixderex.dashboard.usage;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ResourceIds;
import com.ixderex.dashboard.billing2.BillingTab;
import com.ixderex.dashboard.billing2.Result;
import com.ixderex.dashboard.usage.model.UsageSubscriptionRowItem;
import com.ixderex.dashboard.usage.ui.adapter.SubscriptionAdapter;
import com.ixderex.dashboard.usage.state.callback.ResultCallback;
import com.ixderex.dashboard.usage.state.callback.ToolbarHost;
import com.ixderex.dashboard.usage.viewmodel2.SubscriptionListViewModel;
import com.ixderex.dashboard.model.usage.BillingAccount;

import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

public final class UsageSubscriptionFragment extends Fragment {
    /**
     * View id to view, boxed Integer keys; filled lazily and emptied in onDestroyView.
     */
    private HashMap viewCache;
    /**
     * The same object as listener while attached; null before onAttach and after onDetach, so
     * every use checks for null.
     */
    private ToolbarHost toolbarListener;
    /**
     * Static holder for newInstance; the null argument only selects the public marker constructor.
     */
    public static final UsageSubscriptionFragment.Companion FACTORY = new UsageSubscriptionFragment.Companion(null);
    private ResultCallback listener;
    /**
     * Shared with the activity's other fragments; stays null when onActivityCreated finds no
     * activity, and each use below is guarded.
     */
    private SubscriptionListViewModel viewModel;

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkParameterIsNotNull(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // The view exists here because the base Fragment inflated the layout passed to its
        // constructor.
        RecyclerView recyclerView = (RecyclerView)this.findCachedView(ResourceIds.usageSubscriptionRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "usageSubscriptionRecyclerView");
        // false means not reversed. The divider below uses the same orientation.
        recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext(), LinearLayoutManager.VERTICAL, false));
        recyclerView = (RecyclerView)this.findCachedView(ResourceIds.usageSubscriptionRecyclerView);
        // Draws a divider between rows; the lookup above returns the cached RecyclerView.
        recyclerView.addItemDecoration(new DividerItemDecoration(this.requireContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * The progress layout is hidden only by setupSubscriptionList.
     */
    public final void setLoading(boolean loading) {
        LinearLayout progress;
        // true shows the progress layout; false removes it with GONE, so it takes no space.
        if (loading) {
            progress = (LinearLayout)this.findCachedView(ResourceIds.llProgress);
            Intrinsics.checkExpressionValueIsNotNull(progress, "llProgress");
            progress.setVisibility(View.VISIBLE);
        } else if (!loading) {
            progress = (LinearLayout)this.findCachedView(ResourceIds.llProgress);
            Intrinsics.checkExpressionValueIsNotNull(progress, "llProgress");
            progress.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // With no activity the view model stays null on a first call, and every step below that
        // needs it is skipped.
        FragmentActivity activity = this.getActivity();
        LiveData liveData;
        if (activity != null) {
            Intrinsics.checkExpressionValueIsNotNull(activity, "it");
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
            ViewModelProvider provider = new ViewModelProvider(activity, factory);
            this.viewModel = provider.get(SubscriptionListViewModel.class);
        }

        if (this.viewModel != null) {
            // Both refreshes start before the observers are registered. Results that arrive first
            // are not lost, because LiveData gives each observer its latest value once it becomes
            // active.
            this.viewModel.refreshSubscription();
        }

        if (this.viewModel != null) {
            this.viewModel.refreshSummary();
        }

        if (this.viewModel != null) {
            liveData = this.viewModel.getTingUsage();
            if (liveData != null) {
                // SUCCESS asks the view model to reload usage and LOADING shows the progress
                // layout. Any other status, an error included, changes nothing here, so a spinner
                // shown by LOADING stays until a plans result hides it.
                liveData.observe(this.getViewLifecycleOwner(), new Observer<Result<BillingAccount>>() {
                    @Override
                    public final void onChanged(Result<BillingAccount> usage) {
                        Result.ResultStatus status = usage.status;
                        switch (status) {
                            case SUCCESS: {
                                SubscriptionListViewModel current = UsageSubscriptionFragment.this.viewModel;
                                if (current != null) {
                                    current.reloadUsage();
                                }
                                break;
                            }
                            case LOADING:
                                UsageSubscriptionFragment.this.setLoading(true);
                                break;
                            default:
                                break;
                        }

                    }
                });
            }
        }

        if (this.viewModel != null) {
            liveData = this.viewModel.getPlans();
            if (liveData != null) {
                // LOADING shows the progress layout; statuses other than ERROR, SUCCESS and
                // LOADING are ignored.
                liveData.observe(this.getViewLifecycleOwner(), new Observer<Result<List<UsageSubscriptionRowItem>>>() {
                    @Override
                    public final void onChanged(Result<List<UsageSubscriptionRowItem>> resourceUsageSubscriptionRowItem) {
                        Intrinsics.checkParameterIsNotNull(resourceUsageSubscriptionRowItem, "resourceUsageSubscriptionRowItem");
                        Result.ResultStatus status = resourceUsageSubscriptionRowItem.status;
                        switch (status) {
                            case ERROR:
                            case SUCCESS: {
                                List<UsageSubscriptionRowItem> items = resourceUsageSubscriptionRowItem.data;
                                // A null list is replaced so the list setup still runs and clears
                                // the loading state. An error is set up the same way, so its
                                // spinner goes and pull-to-refresh can retry.
                                UsageSubscriptionFragment.this.setupSubscriptionList(items == null ? CollectionsKt.emptyList() : items);
                                break;
                            }
                            case LOADING:
                                UsageSubscriptionFragment.this.setLoading(true);
                                break;
                            default:
                                break;
                        }

                    }
                });
            }
        }

        if (this.viewModel != null) {
            liveData = this.viewModel.getCanRefresh();
            if (liveData != null) {
                liveData.observe(this.getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public final void onChanged(Boolean fetched) {
                        // A null value fails this check; only true starts buildPlanList, and false
                        // does nothing.
                        Intrinsics.checkExpressionValueIsNotNull(fetched, "fetched");
                        if (fetched.booleanValue()) {
                            SubscriptionListViewModel current = UsageSubscriptionFragment.this.viewModel;
                            if (current != null) {
                                current.buildPlanList();
                            }
                        }

                    }
                });
            }
        }

        ToolbarHost host = this.toolbarListener;
        if (host != null) {
            // Gives the host this fragment's toolbar; onPause hands it back null.
            host.setToolbar((Toolbar)this.findCachedView(ResourceIds.actionbar_usage_subscription));
        }

        host = this.toolbarListener;
        if (host != null) {
            // Asks the host to show its refreshing state once all observers are in place.
            host.setRefreshing(true);
        }

    }

    /**
     * Runs on every plans SUCCESS or ERROR. It builds a new adapter, replaces the refresh
     * listener, and is the only place that turns the loading state off.
     */
    private final void setupSubscriptionList(List<UsageSubscriptionRowItem> subscriptionList) {
        // Click callback handed to the adapter as a two-argument function.
        final class SubscriptionClickHandler extends Lambda<Unit> implements Function2<UsageSubscriptionRowItem, Integer, Unit> {
            /**
             * The arity of 2 tells the Kotlin runtime how many arguments invoke takes.
             */
            SubscriptionClickHandler() {
                super(2);
            }

            @Override
            public Unit invoke(UsageSubscriptionRowItem subscription, Integer position) {
                // The boxed position is unboxed here, so a null position would throw.
                this.onSubscriptionClicked(subscription, position.intValue());
                return Unit.INSTANCE;
            }

            public final void onSubscriptionClicked(UsageSubscriptionRowItem subscription, int position) {
                Intrinsics.checkParameterIsNotNull(subscription, "subscription");
                // The listener is read on each click, so a click after onDetach reaches nobody.
                ResultCallback callback = UsageSubscriptionFragment.this.listener;
                if (callback != null) {
                    // The host receives the tab to show and the tapped row; the position is not
                    // passed on.
                    callback.onResult(BillingTab.USAGE_SUBSCRIPTIONS, subscription);
                }

            }
        }

        // A new adapter over a copy of the list replaces the old one on each call; for an error or
        // null data the copy is empty and no rows show.
        SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter(CollectionsKt.toMutableList(subscriptionList), new SubscriptionClickHandler());
        RecyclerView recyclerView = (RecyclerView)this.findCachedView(ResourceIds.usageSubscriptionRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "usageSubscriptionRecyclerView");
        recyclerView.setAdapter(subscriptionAdapter);
        ((SwipeRefreshLayout)this.findCachedView(ResourceIds.usageSubscriptionsSwipeRefresh)).setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public final void onRefresh() {
                SubscriptionListViewModel current = UsageSubscriptionFragment.this.viewModel;
                if (current != null) {
                    current.refreshAll();
                }

            }
        });
        SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout)this.findCachedView(ResourceIds.usageSubscriptionsSwipeRefresh);
        Intrinsics.checkExpressionValueIsNotNull(swipeRefresh, "usageSubscriptionsSwipeRefresh");
        // Stops the pull-to-refresh spinner, and the next line hides the progress layout.
        swipeRefresh.setRefreshing(false);
        this.setLoading(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        Activity activity = this.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        // Set on each resume rather than once, so the title is reapplied whenever this fragment
        // returns to the front.
        activity.setTitle(this.getString(R.string.usage_subscription_title));
    }

    @Override
    public void onPause() {
        super.onPause();
        ToolbarHost host = this.toolbarListener;
        if (host != null) {
            // Releases the toolbar while paused; onActivityCreated is where the host is given it.
            host.setToolbar(null);
        }

    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkParameterIsNotNull(context, "context");
        super.onAttach(context);
        // These casts throw ClassCastException unless the host context implements both
        // ResultCallback and ToolbarHost.
        this.listener = (ResultCallback)context;
        this.toolbarListener = (ToolbarHost)context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping both references stops the fragment from holding the detached activity; every
        // use checks for null.
        this.listener = null;
        this.toolbarListener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Releases views of the destroyed hierarchy so a recreated view is searched afresh.
        this.clearViewCache();
    }

    // Looks up views by id once and keeps them until the view is destroyed.
    public View findCachedView(int viewId) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        // A null entry, absent or stored from a failed lookup, causes a new findViewById on every
        // call.
        View cached = (View)this.viewCache.get(viewId);
        if (cached == null) {
            View root = this.getView();
            // No view yet or already destroyed: null is returned and nothing is cached.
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

    public UsageSubscriptionFragment() {
        // Passing the layout id lets the base Fragment inflate it, so no onCreateView override is
        // needed.
        super(R.layout.fragment_usage_subscription);
    }

    public static final class Companion {
        /**
         * Takes no arguments; the fragment gets all its data from the shared view model.
         */
        public final UsageSubscriptionFragment newInstance() {
            return new UsageSubscriptionFragment();
        }

        private Companion() {
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
