/*
 * Feeds a list of BillingHistoryItem into a RecyclerView, one inflated billing_history_line row
 * per item. Each BillingHistoryViewHolder fills its date, description and amount views in bind and
 * reports taps as an adapter position. The ItemClick lambda built in onCreateViewHolder turns that
 * position into the item's BillEntry by looking it up in visibleItems, then hands the entry to
 * onItemClicked. getItemCount caps the row count at maxItemCount, and the constructor taking a
 * mask can set that cap to the list size.
 */
package com.ixderex.dashboard.billing.history.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ResourceIds;
import com.ixderex.dashboard.billing.BillEntry;
import com.ixderex.dashboard.billing.history.model.BillingHistoryItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Lambda;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Generates the list of [BillingHistoryItem] elements for display on the UI.
 *
 * @property billingHistoryList the billing history to display
 * @property maxItemCount the maximum number of items to display
 * @property onItemClicked the callback to handle item clicks
 */

public final class BillingHistoryAdapter extends RecyclerView.Adapter<BillingHistoryAdapter.BillingHistoryViewHolder> {
    /**
     * The constructor points allItems and visibleItems at the same list; binding and click lookups
     * read visibleItems.
     */
    private final List<BillingHistoryItem> allItems;
    private List<BillingHistoryItem> visibleItems;
    /**
     * Upper bound on rows shown: getItemCount returns the smaller of this and the list size, so 0
     * shows no rows.
     */
    private final int maxItemCount;
    /**
     * Receives the tapped item's BillEntry, which can be null because BillingHistoryItem accepts a
     * null entry.
     */
    private final Function1<BillEntry, Unit> onItemClicked;

    public final class BillingHistoryViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public final void bind(BillingHistoryItem item) {
            Intrinsics.checkNotNullParameter(item, "item");
            // Locale.US keeps month abbreviations in English whatever the device locale; a new
            // formatter is made on each bind.
            SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.US);
            TextView dateView = (TextView) this.view.findViewById(ResourceIds.billingLineDate);
            Intrinsics.checkExpressionValueIsNotNull(dateView, "binding.billingLineDate");
            String pattern = "(%s)";
            Object[] args = new Object[]{format.format(item.getDate())};
            String dateText = String.format(pattern, Arrays.copyOf(args, args.length));
            Intrinsics.checkNotNullExpressionValue(dateText, "java.lang.String.format(format, *args)");
            dateView.setText(dateText);
            TextView descriptionView = (TextView) this.view.findViewById(ResourceIds.billingLineDescription);
            Intrinsics.checkExpressionValueIsNotNull(descriptionView, "binding.billingLineDescription");
            descriptionView.setText(item.getDescription());
            TextView amountView = (TextView) this.view.findViewById(ResourceIds.billingLineAmount);
            Intrinsics.checkExpressionValueIsNotNull(amountView, "binding.billingLineAmount");
            amountView.setText(item.getTotal());
        }

        /**
         * The click listener is set once here, not in bind, so a recycled holder keeps it and
         * reports the position it holds at tap time.
         */
        public BillingHistoryViewHolder(final View binding, final Function1<? super Integer, Unit> onItemClicked) {
            super(binding);
            Intrinsics.checkNotNullParameter(binding, "binding");
            Intrinsics.checkNotNullParameter(onItemClicked, "onItemClicked");

            this.view = binding;

            binding.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View it) {

                    // RecyclerView returns NO_POSITION (-1) when the holder has no known position;
                    // the value is passed on unchanged.
                    onItemClicked.invoke(BillingHistoryViewHolder.this.getAdapterPosition());
                }
            });

        }
    }



    @Override
    public void onBindViewHolder(BillingHistoryViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        BillingHistoryItem billingHistoryItem = this.visibleItems.get(position);
        holder.bind(billingHistoryItem);
    }

    @Override
    public int getItemCount() {
        int size = this.visibleItems.size();
        int max = this.maxItemCount;
        // Worked example: 12 items with maxItemCount 5 give 5 rows; 3 items with maxItemCount 5
        // give 3.
        return size <= max ? this.visibleItems.size() : max;
    }

    @Override
    public BillingHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Intrinsics.checkNotNullParameter(parent, "parent");
        final class ItemClick extends Lambda implements Function1 {
            @Override
            public Object invoke(Object position) {
                this.handle(((Number) position).intValue());
                return Unit.INSTANCE;
            }

            public final void handle(int index) {
                // The entry is looked up when the tap happens, not when the row was bound.
                BillingHistoryAdapter.this.onItemClicked.invoke(BillingHistoryAdapter.this.visibleItems.get(index).getEntry());
            }

            ItemClick() {
                super(1);
            }
        }
        ItemClick listener = new ItemClick();
        // attachToRoot is false because RecyclerView adds the row itself; parent is still passed
        // so the row's layout params resolve against it.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.billing_history_line, parent, false);
        Intrinsics.checkExpressionValueIsNotNull(view, "root");
        return new BillingHistoryViewHolder(view, listener);
    }

    @SuppressWarnings("unchecked")
    public BillingHistoryAdapter(final List<BillingHistoryItem> billingHistoryList, int maxItemCount, Function1<? super BillEntry, Unit> listener) {
        Intrinsics.checkNotNullParameter(billingHistoryList, "billingHistoryList");

        Intrinsics.checkNotNullParameter(listener, "onItemClicked");

        this.allItems = billingHistoryList;
        this.maxItemCount = maxItemCount;
        this.onItemClicked = (Function1<BillEntry, Unit>) listener;
        this.visibleItems = this.allItems;
    }

    // Defaults maxItemCount to the list size when bit 2 of the mask is set
    public BillingHistoryAdapter(List billingHistoryList, int maxItemCount, Function1 listener, int mask, DefaultConstructorMarker marker) {
        // Example: mask 2 with a list of 7 items gives maxItemCount 7, so every item shows; with
        // bit 2 clear the given maxItemCount is kept. Other mask bits and the marker are ignored.
        this(billingHistoryList, (mask & 2) != 0 ? billingHistoryList.size() : maxItemCount, listener);
    }


}
