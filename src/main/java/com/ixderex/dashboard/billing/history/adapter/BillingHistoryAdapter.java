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

import f.m;
import f.s.b.l;
import f.s.c.f_2;
import f.s.c.h;
import f.s.c.i;
import kotlin.Unit;
import kotlin.jvm.functions.Function1;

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
     * visibleItems starts as this same list, not a copy, so later changes to it show up only once
     * the adapter is notified.
     */
    private final List<BillingHistoryItem> allItems;
    private List<BillingHistoryItem> visibleItems;
    /**
     * Caps getItemCount. It is fixed at construction, so items beyond it stay hidden.
     */
    private final int maxItemCount;
    private final Function1<BillEntry, Unit> onItemClicked;

    public final class BillingHistoryViewHolder extends RecyclerView.ViewHolder {
        private final View view;

        public final void bind(BillingHistoryItem item) {
            h.f(item, "item");
            // Locale.US keeps the month abbreviation in English whatever the device locale. The
            // date is shown inside parentheses.
            SimpleDateFormat format = new SimpleDateFormat("MMM d, yyyy", Locale.US);
            TextView dateView = (TextView) this.view.findViewById(ResourceIds.billingLineDate);
            h.b(dateView, "binding.billingLineDate");
            f.s.c.l companion = f.s.c.l.a;
            String pattern = "(%s)";
            Object[] args = new Object[]{format.format(item.getDate())};
            String dateText = String.format(pattern, Arrays.copyOf(args, args.length));
            h.d(dateText, "java.lang.String.format(format, *args)");
            dateView.setText(dateText);
            TextView descriptionView = (TextView) this.view.findViewById(ResourceIds.billingLineDescription);
            h.b(descriptionView, "binding.billingLineDescription");
            descriptionView.setText(item.getDescription());
            TextView amountView = (TextView) this.view.findViewById(ResourceIds.billingLineAmount);
            h.b(amountView, "binding.billingLineAmount");
            amountView.setText(item.getTotal());
        }

        /**
         * A tap reports this holder's position through onItemClicked, and the adapter turns it
         * into an entry.
         */
        public BillingHistoryViewHolder(final View binding, final l<? super Integer, m> onItemClicked) {
            super(binding);
            h.f(binding, "binding");
            h.f(onItemClicked, "onItemClicked");

            this.view = binding;

            binding.setOnClickListener(new View.OnClickListener() {

                @Override
                public final void onClick(View it) {

                    onItemClicked.b(BillingHistoryViewHolder.this.getAdapterPosition());
                }
            });

        }
    }



    @Override
    public void onBindViewHolder(BillingHistoryViewHolder holder, int position) {
        h.f(holder, "holder");
        // Positions index visibleItems; getItemCount keeps them below both its size and
        // maxItemCount.
        BillingHistoryItem billingHistoryItem = this.visibleItems.get(position);
        holder.bind(billingHistoryItem);
    }

    @Override
    public int getItemCount() {
        int size = this.visibleItems.size();
        int max = this.maxItemCount;
        // Shows the smaller of list size and cap; for example, 12 items with a cap of 5 shows 5.
        return size <= max ? this.visibleItems.size() : max;
    }

    @Override
    public BillingHistoryViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        h.f(parent, "parent");
        final class ItemClick extends i implements l {
            @Override
            public Object b(Object position) {
                this.handle(((Number) position).intValue());
                return m.a;
            }

            public final void handle(int index) {
                // The position is looked up at tap time, so the list must still hold that index.
                // The entry passed on may be null.
                BillingHistoryAdapter.this.onItemClicked.invoke(BillingHistoryAdapter.this.visibleItems.get(index).getEntry());
            }

            ItemClick() {
                super(1);
            }
        }
        ItemClick listener = new ItemClick();
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.billing_history_line, parent, false);
        h.b(view, "root");
        return new BillingHistoryViewHolder(view, listener);
    }

    @SuppressWarnings("unchecked")
    public BillingHistoryAdapter(final List<BillingHistoryItem> billingHistoryList, int maxItemCount, Function1<? super BillEntry, Unit> listener) {
        h.f(billingHistoryList, "billingHistoryList");

        h.f(listener, "onItemClicked");

        this.allItems = billingHistoryList;
        this.maxItemCount = maxItemCount;
        this.onItemClicked = (Function1<BillEntry, Unit>) listener;
        this.visibleItems = this.allItems;
    }

    // Defaults maxItemCount to the list size when bit 2 of the mask is set
    public BillingHistoryAdapter(List billingHistoryList, int maxItemCount, l listener, int mask, f_2 marker) {
        // The cap is the size at this moment. An empty list gives a cap of 0, and nothing shows
        // even if items are added later.
        this(billingHistoryList, (mask & 2) != 0 ? billingHistoryList.size() : maxItemCount, listener);
    }


}
