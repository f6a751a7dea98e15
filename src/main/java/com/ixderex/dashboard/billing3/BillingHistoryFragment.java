/*
 * Shows the billing history in a RecyclerView and opens a bottom sheet with details when a row is
 * tapped. onAttach keeps the host as a ToolbarHost, and onCreate obtains the activity-scoped
 * UsageViewModel. onViewCreated sets the title and toolbar, observes the view model's summary and
 * installs an empty adapter. On each successful summary the list is rebuilt from the view model's
 * subscriptions into a new BillingHistoryAdapter, whose taps go to showDetail and from there to
 * createDetailSheet. Views are found through findCachedView, whose cache onDestroyView clears.
 */
package com.ixderex.dashboard.billing3;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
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
import com.ixderex.dashboard.billing.BillEntry;
import com.ixderex.dashboard.billing.BillHistory;
import com.ixderex.dashboard.billing.BillingPeriod;
import com.ixderex.dashboard.billing.InvoiceTransaction;
import com.ixderex.dashboard.billing.PurchaseOrder;
import com.ixderex.dashboard.billing.Refund;
import com.ixderex.dashboard.payment.transaction.PaymentTransaction;
import com.ixderex.dashboard.fragment.BaseBottomSheetFragment;
import com.ixderex.dashboard.billing2.Result;
import com.ixderex.dashboard.billing.history.model.BillingHistoryItem;
import com.ixderex.dashboard.bill.detail.MonthlyBillFragment;
import com.ixderex.dashboard.bill.detail.PaymentDetailFragment;
import com.ixderex.dashboard.bill.detail.PurchaseDetailFragment;
import com.ixderex.dashboard.bill.detail.RefundDetailFragment;
import com.ixderex.dashboard.bill.detail.TransactionDetailFragment;
import com.ixderex.dashboard.billing.history.adapter.BillingHistoryAdapter;
import com.ixderex.dashboard.redesign.activity.MyTingActivity;
import com.ixderex.dashboard.usage.viewmodel.UsageViewModel;
import com.ixderex.dashboard.usage.state.callback.ToolbarHost;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import kotlin.Unit;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

/**
 * Shows the billing history list and opens a detail sheet for a tapped entry.
 */
public final class BillingHistoryFragment extends Fragment {
    /**
     * Set in onAttach and cleared in onDetach, so each use checks for null.
     */
    private ToolbarHost host;
    /**
     * Stays null if onCreate finds no activity; onViewCreated then registers no observer and the
     * list stays empty.
     */
    private UsageViewModel viewModel;
    /**
     * Map from view id to the found view, created on first lookup and emptied when the view is
     * destroyed.
     */
    private HashMap viewCache;
    private LinearLayoutManager layoutManager;
    /**
     * First the empty placeholder from setupRecyclerView, then replaced by a new adapter on every
     * successful result.
     */
    private BillingHistoryAdapter adapter;

    // Picks the detail sheet that matches the type of the entry
    private final BottomSheetDialogFragment createDetailSheet(BillEntry entry) {
        // The checks run in the order below and the first matching type wins; any other type
        // leaves sheet null, and so does a null entry, since instanceof is false for null.
        BaseBottomSheetFragment sheet;
        if (entry instanceof BillingPeriod) {
            MonthlyBillFragment monthlyBill = new MonthlyBillFragment();
            sheet = monthlyBill;
            // Each sheet gets its entry before it is returned, so the entry is set by the time
            // showDetail shows it.
            monthlyBill.setBillingPeriod(entry);
        } else if (entry instanceof PurchaseOrder) {
            PurchaseDetailFragment purchaseDetail = new PurchaseDetailFragment();
            sheet = purchaseDetail;
            purchaseDetail.setTransaction(entry);
        } else if (entry instanceof Refund) {
            RefundDetailFragment refundDetail = new RefundDetailFragment();
            sheet = refundDetail;
            refundDetail.setTransaction(entry);
        } else if (entry instanceof PaymentTransaction) {
            PaymentDetailFragment paymentDetail = new PaymentDetailFragment();
            sheet = paymentDetail;
            paymentDetail.setTransaction(entry);
        } else if (entry instanceof InvoiceTransaction) {
            TransactionDetailFragment transactionDetail = new TransactionDetailFragment();
            sheet = transactionDetail;
            transactionDetail.setTransaction(entry);
        } else {
            sheet = null;
        }

        return sheet;
    }

    private final void setupViews() {
        this.setupRecyclerView();
    }

    /**
     * Needs the inflated view: findCachedView returns null before the view exists, so this runs
     * from onViewCreated.
     */
    private final void setupRecyclerView() {
        FragmentActivity activity = this.getActivity();
        this.layoutManager = new LinearLayoutManager(activity);
        RecyclerView recyclerView = (RecyclerView)this.findCachedView(ResourceIds.billingHistoryRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(recyclerView, "billingHistoryRecyclerView");
        recyclerView.setLayoutManager(this.layoutManager);
        ArrayList emptyList = new ArrayList<>();

        final class ItemClickListener extends Lambda implements Function1 {
            @Override
            public Object invoke(Object entry) {
                this.handle((BillEntry)entry);
                return Unit.INSTANCE;
            }

            public final void handle(BillEntry it) {
                BillingHistoryFragment.this.showDetail(it);
            }

            ItemClickListener() {
                super(1);
            }
        }
        ItemClickListener listener = new ItemClickListener();
        // Placeholder adapter on an empty list; mask 2 sets maxItemCount to the list size, 0 here,
        // so no rows show until a successful result replaces it.
        this.adapter = new BillingHistoryAdapter(emptyList, 0, listener, 2, null);
        // These repeated lookups of the same id return the instance cached by the first call.
        RecyclerView decoratedView = (RecyclerView)this.findCachedView(ResourceIds.billingHistoryRecyclerView);
        ViewGroup group = (RecyclerView)this.findCachedView(ResourceIds.billingHistoryRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(group, "billingHistoryRecyclerView");
        Context context = group.getContext();
        // Vertical, matching the default orientation of the LinearLayoutManager.
        decoratedView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        RecyclerView adapterView = (RecyclerView)this.findCachedView(ResourceIds.billingHistoryRecyclerView);
        Intrinsics.checkExpressionValueIsNotNull(adapterView, "billingHistoryRecyclerView");
        adapterView.setAdapter(this.adapter);
    }

    /**
     * A null sheet, from an entry of no known type, shows nothing; otherwise the sheet is shown on
     * the activity's fragment manager with an empty tag.
     */
    private final void showDetail(BillEntry entry) {
        DialogFragment sheet = this.createDetailSheet(entry);
        if (sheet != null) {
            FragmentActivity activity = this.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
            sheet.show(activity.getSupportFragmentManager(), "");
        }

    }

    private final void showProgress(boolean show) {
        if (show) {
            RelativeLayout layout = (RelativeLayout)this.findCachedView(ResourceIds.progressBar);
            Intrinsics.checkExpressionValueIsNotNull(layout, "progressBar");
            // GONE below, unlike INVISIBLE, also frees the layout space.
            layout.setVisibility(View.VISIBLE);
        } else if (!show) {
            RelativeLayout layout = (RelativeLayout)this.findCachedView(ResourceIds.progressBar);
            Intrinsics.checkExpressionValueIsNotNull(layout, "progressBar");
            layout.setVisibility(View.GONE);
        }

    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, savedInstanceState);
        // requireActivity throws if the fragment is not attached; the title is read from string
        // resources.
        Activity activity = this.requireActivity();
        Intrinsics.checkExpressionValueIsNotNull(activity, "requireActivity()");
        activity.setTitle(this.getString(R.string.navigation_title_bill_history));
        ToolbarHost toolbarHost = this.host;
        if (toolbarHost != null) {
            toolbarHost.setToolbar((Toolbar)this.findCachedView(ResourceIds.actionbar_toolbar_billing_history));
        }

        ToolbarHost enabledHost = this.host;
        if (enabledHost != null) {
            enabledHost.setRefreshing(true);
        }

        // Without a view model no observer is added, so neither progress nor error handling ever
        // runs.
        UsageViewModel model = this.viewModel;
        if (model != null) {
            LiveData summary = model.getSummary();
            if (summary != null) {
                // Observing with the view lifecycle owner removes the observer when the view is
                // destroyed, so a recreated view does not collect duplicate observers.
                summary.observe(this.getViewLifecycleOwner(), new Observer<Result<BillHistory>>() {

                    @Override
                    public final void onChanged(Result<BillHistory> result) {
                        switch (result.status) {
                            // Shows the progress layout until a later SUCCESS or ERROR hides it
                            // again.
                            case LOADING:
                                BillingHistoryFragment.this.showProgress(true);
                                break;
                            case SUCCESS: {
                                // The rows are read not from result.data but from the current
                                // value of the view model's subscriptions LiveData.
                                UsageViewModel vm = BillingHistoryFragment.this.viewModel;
                                LiveData<List<BillingHistoryItem>> itemsData;
                                List<BillingHistoryItem> items;
                                List billHistoryList;
                                // Any null along the chain, whether view model, LiveData or its
                                // value, leaves billHistoryList null, which counts as empty below.
                                if (vm != null && (itemsData = vm.getSubscriptions()) != null && (items = itemsData.getValue()) != null) {
                                    // toMutableList gives the adapter its own list, so later
                                    // changes to the LiveData's list do not reach it.
                                    billHistoryList = CollectionsKt.toMutableList(items);
                                } else {
                                    billHistoryList = null;
                                }
                                boolean empty = true;
                                if (billHistoryList != null && !billHistoryList.isEmpty()) {
                                    empty = false;
                                }

                                // With no rows the whole list layout is hidden, and the progress
                                // layout is hidden too.
                                if (empty) {
                                    FrameLayout listLayout = (FrameLayout)BillingHistoryFragment.this.findCachedView(ResourceIds.billingHistoryListLayout);
                                    Intrinsics.checkExpressionValueIsNotNull(listLayout, "billingHistoryListLayout");
                                    listLayout.setVisibility(View.GONE);
                                    BillingHistoryFragment.this.showProgress(false);
                                } else {

                                    final class ItemClickHandler extends Lambda implements Function1 {
                                        @Override
                                        public Object invoke(Object entry) {
                                            this.handle((BillEntry)entry);
                                            return Unit.INSTANCE;
                                        }

                                        public final void handle(BillEntry it) {
                                            BillingHistoryFragment.this.showDetail(it);
                                        }

                                        ItemClickHandler() {
                                            super(1);
                                        }
                                    }
                                    ItemClickHandler handler = new ItemClickHandler();


                                    // A fresh adapter per result, with mask 2 so maxItemCount
                                    // equals the list size; example: 8 items give a cap of 8, so
                                    // every item shows.
                                    BillingHistoryFragment.this.adapter = new BillingHistoryAdapter(billHistoryList, 0, handler, 2, null);
                                    RecyclerView recyclerView = (RecyclerView)BillingHistoryFragment.this.findCachedView(ResourceIds.billingHistoryRecyclerView);
                                    Intrinsics.checkExpressionValueIsNotNull(recyclerView, "billingHistoryRecyclerView");
                                    // setAdapter swaps out the previous adapter, whether the
                                    // placeholder or one from an earlier result, on the same
                                    // RecyclerView.
                                    recyclerView.setAdapter(BillingHistoryFragment.this.adapter);
                                    BillingHistoryFragment.this.showProgress(false);
                                }
                                break;
                            }
                            case ERROR:
                                // On error the progress layout is hidden and the message goes to
                                // the host activity, which the cast requires to be of that
                                // activity type.
                                BillingHistoryFragment.this.showProgress(false);
                                ((MyTingActivity)BillingHistoryFragment.this.requireActivity()).showError(result.message);
                                break;
                            // No case is left for default, since the three statuses above are all
                            // the enum has.
                            default:
                                break;
                        }

                    }
                });
            }
        }

        // Runs after the observer is registered, yet LiveData delivers only once the view
        // lifecycle reaches STARTED, so the placeholder adapter is in place before any result
        // replaces it.
        this.setupViews();
    }

    @Override
    public void onAttach(Context context) {
        Intrinsics.checkNotNullParameter(context, "context");
        super.onAttach(context);
        // The cast throws ClassCastException unless the context implements ToolbarHost.
        this.host = (ToolbarHost)context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FragmentActivity activity = this.getActivity();
        // Skipped when no activity is attached, which leaves viewModel null.
        if (activity != null) {
            Activity requiredActivity = this.requireActivity();
            Intrinsics.checkExpressionValueIsNotNull(requiredActivity, "requireActivity()");
            ViewModelProvider.AndroidViewModelFactory factory = ViewModelProvider.AndroidViewModelFactory.getInstance(requiredActivity.getApplication());
            // Scoping to the activity shares one UsageViewModel with other fragments that ask the
            // same activity for it, and keeps it across this fragment's view recreation.
            this.viewModel = new ViewModelProvider(activity, factory).get(UsageViewModel.class);
        }

    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Dropping the host reference avoids holding on to the detached activity.
        this.host = null;
    }

    /**
     * Passing the layout id lets Fragment inflate that layout itself in onCreateView.
     */
    public BillingHistoryFragment() { super(R.layout.redesign_fragment_billing_history); }

    /**
     * Only clears entries; the map stays allocated for reuse.
     */
    public void clearViewCache() {
        HashMap cache = this.viewCache;
        if (cache != null) {
            cache.clear();
        }

    }

    // Looks up a view by id and caches the result
    public View findCachedView(int id) {
        // The cache is created lazily on the first lookup.
        if (this.viewCache == null) {
            this.viewCache = new HashMap();
        }

        View cached = (View)this.viewCache.get(id);
        if (cached == null) {
            View root = this.getView();
            // With no view yet or any more, nothing is cached and null is returned.
            if (root == null) {
                return null;
            }

            cached = root.findViewById(id);
            // A null result from findViewById is cached as null too, so the next call searches
            // again.
            this.viewCache.put(id, cached);
        }

        return cached;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing after the view is destroyed keeps a later view from being served views of the
        // old one.
        this.clearViewCache();
    }
}
