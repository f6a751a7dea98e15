/*
 * RecyclerView adapter for data-usage detail. A title header sits at position 0, followed by one
 * row per MegabytesUsage entry showing the date, the amount in megabytes and a dollar icon when
 * the entry has extra charges. getItemViewType, getUsage and the view holder all rely on the same
 * position-0 header rule, which shifts entry indexes by one.
 */
package com.ixderex.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.usage.MegabytesUsage;

public class MegabytesAdapter extends RecyclerView.Adapter<MegabytesAdapter.MegabytesViewHolder> {

    private final MegabytesUsage[] usageEntries;
    private final String headerTitle;

    public MegabytesAdapter(Context context, String headerTitle, MegabytesUsage[] usageEntries) {
        this.headerTitle = headerTitle;
        this.usageEntries = usageEntries;
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position)? 0 : 1;
    }

    @Override
    public int getItemCount() {
        // Adds one row for the header; an empty array still shows the header alone.
        return usageEntries.length + 1;
    }

    /**
     * Returns null for the header position, so callers must only use this for rows of type 1.
     */
    public MegabytesUsage getUsage(int position) {
        if (isHeader(position)) {
            return null;
        }
        return usageEntries[position - 1];
    }

    @Override
    public void onBindViewHolder(MegabytesViewHolder holder, int position) {
        if (holder.viewType == 1) {
            MegabytesUsage usage = getUsage(position);
            holder.dateView.setText(usage.getDisplayDate());
            // Converts bytes to binary megabytes. For example, 1572864 bytes divided by 1024 twice
            // gives 1.5, which shows as "1.50MB".
            double megabytes = usage.getBytes() / 1024.0 / 1024.0;

            holder.usageView.setText(String.format("%.2f", megabytes) + "MB");
            // The dollar icon is shown only for charges of at least 0.01. Because the >= test is
            // negated, a NaN charge also hides it.
            if (!(usage.getExtraCharges() >= 0.01)) {
                // Both branches set the visibility, because recycled holders may keep the state
                // from an earlier entry.
                holder.dollarIcon.setVisibility(View.GONE);
            } else {
                holder.dollarIcon.setVisibility(View.VISIBLE);
            }
        }
        else {
            holder.titleView.setText(headerTitle);
        }
    }

    @Override
    public MegabytesAdapter.MegabytesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.megabytes_detail_listitem, parent, false);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.usage_item_header, parent, false);
        }

        return new MegabytesAdapter.MegabytesViewHolder(v, viewType);
    }

    public static class MegabytesViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView usageView;
        ImageView dollarIcon;
        TextView titleView;
        int viewType;

        /**
         * Only the views of the holder's own layout are looked up, so detail fields stay null in a
         * header holder and the reverse.
         */
        public MegabytesViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;

            if (viewType == 1) {
                dollarIcon = (ImageView) v.findViewById(R.id.imgMegabytesDollar);
                dateView = (TextView)v.findViewById(R.id.megabytes_date);
                usageView = (TextView)v.findViewById(R.id.megabytes_usage);
            }
            else {
                titleView = (TextView) v.findViewById(R.id.title);
            }
        }
    }
}
