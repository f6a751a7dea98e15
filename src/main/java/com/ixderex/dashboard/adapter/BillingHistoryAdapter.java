/*
 * RecyclerView adapter that shows a fixed array of bill entries, one per row, with the date in
 * parentheses, the title and the amount text. Every position is an ordinary line, because isHeader
 * never reports a header.
 */
package com.ixderex.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.billing.BillEntry;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class BillingHistoryAdapter extends RecyclerView.Adapter<BillingHistoryAdapter.BillingLineViewHolder> {

    private final BillEntry[] entries;
    private SimpleDateFormat dateFormat;

    public BillingHistoryAdapter(Context context, BillEntry[] entries) {
        // Uses the US locale, so month names stay in English whatever the device language is. The
        // pattern gives an abbreviated month, an unpadded day and a four-digit year.
        dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        this.entries = entries;
    }

    /**
     * Always false, so getItemViewType returns 1 for every position and the null-view branch in
     * onCreateViewHolder is not reached.
     */
    private boolean isHeader(int position) {
        return false;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position)? 0 : 1;
    }

    @Override
    public int getItemCount() {
        return entries.length;
    }

    public BillEntry getEntry(int position) {
        return entries[position];
    }

    @Override
    public void onBindViewHolder(BillingLineViewHolder holder, int position) {
        if (holder.viewType == 1) {
            BillEntry entry = entries[position];
            // The formatted date is wrapped in parentheses before it is set on the row.
            holder.dateView.setText(String.format("(%s)", dateFormat.format(entry.getDate())));
            holder.descriptionView.setText(entry.getTitle());
            holder.amountView.setText(entry.getAmountText());
        }
    }

    @Override
    public BillingHistoryAdapter.BillingLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType != 0) {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.billing_history_line, parent, false);
        }
        else {
            v = null;
        }

        return new BillingHistoryAdapter.BillingLineViewHolder(v, viewType);
    }

    public static class BillingLineViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView descriptionView;
        TextView amountView;
        int viewType;

        public BillingLineViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;
            dateView = (TextView) v.findViewById(R.id.billingLineDate);
            descriptionView = (TextView) v.findViewById(R.id.billingLineDescription);
            amountView = (TextView) v.findViewById(R.id.billingLineAmount);
        }
    }

}
