/*
 * Shows a bottom sheet of subscriptions the user can switch between. Tapping a row tells the view
 * model to switch to that position, passes the position to the host's callback, and then dismisses
 * the sheet. onActivityCreated gets a SubscriptionListViewModel scoped to the activity, starts
 * refreshSubscription and refreshSummary, and observes three streams. On the account usage stream,
 * success calls reloadUsage. On canRefresh, a true value calls buildPlanList. On plans, success or
 * error rebuilds the list. A shared progress panel is shown on LOADING from either result stream
 * and hidden only after a plans result has been applied.
 */
package com.ixderex.dashboard.usage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ResourceIds;
import com.ixderex.dashboard.billing2.Result;
import com.ixderex.dashboard.usage.model.UsageSubscriptionRowItem;
import com.ixderex.dashboard.usage.ui.adapter.SubscriptionAdapter;
import com.ixderex.dashboard.usage.viewmodel2.SubscriptionListViewModel;
import com.ixderex.dashboard.model.usage.BillingAccount;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Reflection;

import java.util.HashMap;
import java.util.List;

public final class UsageSubscriptionSheet extends BottomSheetDialogFragment {
    public static final Companion Companion = new Companion(null);
    /**
     * The tag is the class's simple name, obtained through Kotlin reflection; Companion.getTag
     * returns the same value.
     */
    public static final String TAG = Reflection.getOrCreateKotlinClass(UsageSubscriptionSheet.class).getSimpleName();
    private HashMap _$_findViewCache;
    /**
     * This is null after the no-argument constructor, and a row tap invokes it without a check, so
     * setOnItemClicked must run before the user can tap.
     */
    private Function1<Integer, Unit> onItemClicked;
    private SubscriptionListViewModel viewModel;

    public UsageSubscriptionSheet(Function1<? super Integer, Unit> onItemClicked) {
        // The cast drops the wildcard; any function that accepts a supertype of Integer also
        // accepts Integer.
        this.onItemClicked = (Function1<Integer, Unit>) onItemClicked;
    }

    /**
     * The framework recreates the sheet through this constructor, for example after a rotation;
     * the host hands the callback back with setOnItemClicked.
     */
    public UsageSubscriptionSheet() {
        this(null);
    }

    public final void setOnItemClicked(Function1<? super Integer, Unit> onItemClicked) {
        this.onItemClicked = (Function1<Integer, Unit>) onItemClicked;
    }

    /**
     * Runs on every SUCCESS or ERROR of the plans stream. Each run builds a new adapter and
     * rebinds the close listener. Progress is hidden only here, after the list is in place.
     */
    private final void setupViews(List<UsageSubscriptionRowItem> list) {
        setupRecyclerView(list);
        ((ImageView) _$_findCachedViewById(ResourceIds.closeIcon)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                dismiss();
            }
        });
        showProgress(false);
    }

    private final void setupRecyclerView(List<UsageSubscriptionRowItem> list) {
        List rows;
        // A null list falls back to CollectionsKt.emptyList(), so the adapter is never built from null.
        if (list == null || (rows = CollectionsKt.toMutableList(list)) == null) {
            rows = CollectionsKt.emptyList();
        }
        // The adapter passes the tapped item and its position, and only the position is used. It
        // goes both to the view model and to the host.
        SubscriptionAdapter subscriptionAdapter = new SubscriptionAdapter(rows, new Function2<UsageSubscriptionRowItem, Integer, Unit>() {
            @Override
            public Unit invoke(UsageSubscriptionRowItem item, Integer position) {
                if (viewModel != null) {
                    viewModel.switchSubscription(position);
                }
                // The view model switches first, then the host hears of the tap, and the sheet
                // dismisses last, so both see the position before the sheet closes.
                onItemClicked.invoke(position);
                dismiss();
                return Unit.INSTANCE;
            }
        });
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ResourceIds.usageSubscriptionRecyclerView);
        recyclerView.setAdapter(subscriptionAdapter);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        super.onViewCreated(view, bundle);
        // The layout manager and divider are set once for each new view, while the adapter is
        // replaced on every plans result. Adding the divider here rather than in setupViews keeps
        // it from stacking.
        RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ResourceIds.usageSubscriptionRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false));
        ((RecyclerView) _$_findCachedViewById(ResourceIds.usageSubscriptionRecyclerView)).addItemDecoration(new DividerItemDecoration(requireContext(), DividerItemDecoration.VERTICAL));
    }

    /**
     * LOADING from either stream shows progress, but only a plans
     * SUCCESS or ERROR hides it. Account success, account errors and other statuses leave it as
     * is.
     */
    public final void showProgress(boolean show) {
        // Both branches look up the same panel; a false argument always takes the second branch.
        if (show) {
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResourceIds.llProgress);
            linearLayout.setVisibility(View.VISIBLE);
        } else if (!show) {
            LinearLayout linearLayout = (LinearLayout) _$_findCachedViewById(ResourceIds.llProgress);
            linearLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void onActivityCreated(Bundle bundle) {
        super.onActivityCreated(bundle);
        // Without an activity, viewModel stays null and every block below is skipped, so the sheet
        // stays empty and no observers are attached.
        FragmentActivity fragmentActivity = getActivity();
        if (fragmentActivity != null) {
            Activity activity = getActivity();
            if (activity == null) {
                throw new NullPointerException();
            }
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication());
            this.viewModel = new ViewModelProvider(fragmentActivity, factory).get(SubscriptionListViewModel.class);
        }
        // Both calls run on every onActivityCreated, refresh first and refreshSummary second, before
        // any observer below is attached.
        if (this.viewModel != null) {
            this.viewModel.refreshSubscription();
        }
        if (this.viewModel != null) {
            this.viewModel.refreshSummary();
        }
        if (this.viewModel != null) {
            // Observers use the view lifecycle owner, so they are removed at onDestroyView and
            // reattached when the view is recreated.
            LiveData<Result<BillingAccount>> accountUsage = this.viewModel.getTingUsage();
            if (accountUsage != null) {
                accountUsage.observe(getViewLifecycleOwner(), new Observer<Result<BillingAccount>>() {
                    @Override
                    public final void onChanged(Result<BillingAccount> result) {
                        // A null result posted to this stream would throw here, because status is
                        // read without a check.
                        switch (result.status) {
                            case LOADING:
                                showProgress(true);
                                break;
                            case SUCCESS: {
                                if (viewModel != null) {
                                    // Only SUCCESS calls reloadUsage; ERROR and any other status
                                    // do nothing, and in particular do not hide the progress
                                    // panel.
                                    viewModel.reloadUsage();
                                }
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
        }
        if (this.viewModel != null) {
            LiveData<Result<List<UsageSubscriptionRowItem>>> plans = this.viewModel.getPlans();
            if (plans != null) {
                // This observer is the only place that hides progress, through setupViews, so a
                // plans stream that never settles leaves the panel visible.
                plans.observe(getViewLifecycleOwner(), new Observer<Result<List<UsageSubscriptionRowItem>>>() {
                    @Override
                    public final void onChanged(Result<List<UsageSubscriptionRowItem>> result) {
                        switch (result.status) {
                            case LOADING:
                                showProgress(true);
                                break;
                            case ERROR:
                            case SUCCESS: {
                                List<UsageSubscriptionRowItem> items = result.data;
                                // Null data is replaced with CollectionsKt.emptyList() before the rows are
                                // applied. An error is applied the same way, so its progress goes
                                // and the close icon works.
                                setupViews(items == null ? CollectionsKt.emptyList() : items);
                                break;
                            }
                            default:
                                break;
                        }
                    }
                });
            }
        }
        if (this.viewModel != null) {
            LiveData<Boolean> canRefresh = this.viewModel.getCanRefresh();
            if (canRefresh != null) {
                // This stream connects account loading to list building: each true value asks the
                // view model to rebuild the plan list, which then reaches the plans observer
                // above.
                canRefresh.observe(getViewLifecycleOwner(), new Observer<Boolean>() {
                    @Override
                    public final void onChanged(Boolean fetched) {
                        // Only true calls buildPlanList. The value is unboxed, so a null posted to
                        // canRefresh throws here.
                        if (fetched) {
                            if (viewModel != null) {
                                viewModel.buildPlanList();
                            }
                        }
                    }
                });
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The sheet inflates the fragment_switch_line layout, which must contain the recycler, the
        // close icon and the llProgress panel that this class looks up.
        return layoutInflater.inflate(R.layout.fragment_switch_line, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing the cache stops views of the destroyed layout from being returned once the
        // sheet is shown again with a new view.
        _$_clearFindViewByIdCache();
    }

    public void _$_clearFindViewByIdCache() {
        HashMap hashMap = this._$_findViewCache;
        if (hashMap != null) {
            hashMap.clear();
        }
    }

    // Looks a view up by id once and caches it until the view is destroyed.
    public View _$_findCachedViewById(int i) {
        if (this._$_findViewCache == null) {
            this._$_findViewCache = new HashMap();
        }
        // A stored null reads as a miss, so an id absent from the layout is searched for on every
        // call.
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                // With no view yet, or after it is destroyed, the method returns null uncached,
                // and callers that cast and use it would then throw.
                return null;
            }
            view = rootView.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }

    public static final class Companion {
        private Companion() {
        }

        /**
         * This is the tag under which hosts can show and later find this sheet in the fragment
         * manager.
         */
        public final String getTag() {
            return UsageSubscriptionSheet.TAG;
        }

        public Companion(DefaultConstructorMarker marker) {
            this();
        }
    }
}
