/*
 * Shows the usage details of one subscription. Companion.newInstance stores the subscription id
 * and a parcelable list of megabyte rows in the fragment's arguments, and onViewCreated reads them
 * back. onViewCreated then gets a UsageViewModel scoped to the host activity, so every fragment of
 * that activity asking for the same class gets the same instance. It binds three text streams into
 * the summary tile and finally hands the rows to setupDetailsList. View lookups go through a
 * per-fragment id cache, which onDestroyView empties so that views from a destroyed layout are not
 * served again.
 */
package com.ixderex.dashboard.usage;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ResourceIds;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMegabytes;
import com.ixderex.dashboard.usage.ui.adapter.DataUsageAdapter;
import com.ixderex.dashboard.usage.viewmodel2.UsageViewModel;

import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class UsageSubscriptionDetailsFragment extends Fragment {
    public static final Factory Companion = new Factory(null);
    private UsageViewModel viewModel;
    private int subscriptionId;
    private HashMap _$_findViewCache;

    public static final class Factory {
        private Factory() {
        }

        /**
         * The bundle keys "subscriptionId" and "megabytesList" must match the keys onViewCreated
         * reads; a mismatch yields id 0 and a null list.
         */
        public final UsageSubscriptionDetailsFragment newInstance(int subscriptionId, ArrayList<UsageSubscriptionDetailsMegabytes> megabytes) {
            Bundle bundle = new Bundle();
            bundle.putInt("subscriptionId", subscriptionId);
            bundle.putParcelableArrayList("megabytesList", megabytes);
            UsageSubscriptionDetailsFragment usageSubscriptionDetailsFragment = new UsageSubscriptionDetailsFragment();
            usageSubscriptionDetailsFragment.setArguments(bundle);
            return usageSubscriptionDetailsFragment;
        }

        public Factory(DefaultConstructorMarker marker) {
            this();
        }
    }

    /**
     * A null list throws NullPointerException. The adapter gets its own mutable copy of the rows,
     * so later changes to the caller's list do not reach it.
     */
    private final void setupDetailsList(List<UsageSubscriptionDetailsMegabytes> list) {
        if (list != null) {
            DataUsageAdapter dataUsageAdapter = new DataUsageAdapter(CollectionsKt.toMutableList(list));
            RecyclerView recyclerView = (RecyclerView) _$_findCachedViewById(ResourceIds.usageSubscriptionDetailsRecyclerView);
            recyclerView.setAdapter(dataUsageAdapter);
            recyclerView = (RecyclerView) _$_findCachedViewById(ResourceIds.usageSubscriptionDetailsRecyclerView);
            recyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
            // viewModel is only assigned in onViewCreated, so calling this method before that
            // point throws.
            UsageViewModel usageViewModel = this.viewModel;
            if (usageViewModel == null) {
                throw new NullPointerException();
            } else if (usageViewModel.isNotMetered()) {
                // An unmetered plan hides the whole summary tile, but the tile's title below is
                // still set, so it is correct if the tile is shown again.
                View summeryTile = _$_findCachedViewById(ResourceIds.summeryTile);
                summeryTile.setVisibility(View.GONE);
            }
            View summeryTile2 = _$_findCachedViewById(ResourceIds.summeryTile);
            TextView textView = (TextView) summeryTile2.findViewById(ResourceIds.summeryTotalUsageTitle);
            textView.setText(getString(R.string.total_data_used));
            return;
        }
        throw new NullPointerException();
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Integer num;
        super.onViewCreated(view, bundle);
        FragmentActivity fragmentActivity = requireActivity();
        Activity activity = getActivity();
        if (activity != null) {
            // The provider is keyed on the activity, not on this fragment, so the view model
            // outlives this fragment's view.
            this.viewModel = new ViewModelProvider(fragmentActivity, ViewModelProvider.AndroidViewModelFactory.getInstance(activity.getApplication())).get(UsageViewModel.class);
            Bundle arguments = getArguments();
            if (arguments != null) {
                // A missing key falls back to 0, so num is null only when the fragment has no
                // arguments at all, which throws further down.
                num = Integer.valueOf(arguments.getInt("subscriptionId", 0));
            } else {
                num = null;
            }
            if (num != null) {
                this.subscriptionId = num.intValue();
                Bundle argumentsBundle = getArguments();
                // This is null when there are no arguments or no list under the key, and
                // setupDetailsList then throws.
                ArrayList<UsageSubscriptionDetailsMegabytes> megabytes = argumentsBundle != null ? argumentsBundle.getParcelableArrayList("megabytesList") : null;
                if (this.viewModel != null) {
                    // Each observer is tied to the view lifecycle, so it is removed at
                    // onDestroyView and a recreated view attaches fresh observers without
                    // duplicates.
                    this.viewModel.getTotalUsageText().observe(getViewLifecycleOwner(), new Observer<String>() {
                        @Override
                        public final void onChanged(String s) {
                            View summeryTile = _$_findCachedViewById(ResourceIds.summeryTile);
                            TextView textView = (TextView) summeryTile.findViewById(ResourceIds.summeryIncludedInYourPlanValue);
                            textView.setText(s);
                        }
                    });
                    if (this.viewModel != null) {
                        this.viewModel.getDateRangeText().observe(getViewLifecycleOwner(), new Observer<String>() {
                            @Override
                            public final void onChanged(String s) {
                                View summeryTile = _$_findCachedViewById(ResourceIds.summeryTile);
                                TextView textView = (TextView) summeryTile.findViewById(ResourceIds.summeryDateRange);
                                textView.setText(s);
                            }
                        });
                        if (this.viewModel != null) {
                            // This is the only stream keyed by the subscription id; the total and
                            // date range texts are the same for every subscription.
                            this.viewModel.getUsageText(this.subscriptionId).observe(getViewLifecycleOwner(), new Observer<String>() {
                                @Override
                                public final void onChanged(String s) {
                                    View summeryTile = _$_findCachedViewById(ResourceIds.summeryTile);
                                    TextView textView = (TextView) summeryTile.findViewById(ResourceIds.summeryTotalUsageValue);
                                    textView.setText(s);
                                }
                            });
                            // The list is built after the observers are attached, and
                            // setupDetailsList can hide the tile those observers write into.
                            setupDetailsList(megabytes);
                            return;
                        }
                        throw new NullPointerException();
                    }
                    throw new NullPointerException();
                }
                throw new NullPointerException();
            }
            throw new NullPointerException();
        }
        throw new NullPointerException();
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        return layoutInflater.inflate(R.layout.fragment_usage_subscription_details, viewGroup, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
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
        // A cached null counts as a miss, so an id that is absent from the layout is searched for
        // again on every call.
        View view = (View) this._$_findViewCache.get(Integer.valueOf(i));
        if (view == null) {
            View rootView = getView();
            if (rootView == null) {
                // Before onCreateView or after onDestroyView there is no root view, so the method
                // returns null and stores nothing in the cache.
                return null;
            }
            view = rootView.findViewById(i);
            this._$_findViewCache.put(Integer.valueOf(i), view);
        }
        return view;
    }
}
