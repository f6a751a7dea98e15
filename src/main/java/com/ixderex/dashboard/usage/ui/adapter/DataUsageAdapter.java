/*
 * Shows a list of megabyte entries in a RecyclerView, one row per entry with a data icon, the
 * amount followed by " MB" and the date as zero-padded month/day/four-digit year. The list is
 * stored by reference, not copied, so changes to it appear only after the caller notifies the
 * adapter. Each row is inflated from the shared usage detail row layout and filled in by the view
 * holder's bind.
 */
package com.ixderex.dashboard.usage.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ResourceIds;
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMegabytes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class DataUsageAdapter extends RecyclerView.Adapter<DataUsageAdapter.DataUsageViewHolder> {


    /**
     * The caller's own list; its size and order decide the rows shown.
     */
    private final List<UsageSubscriptionDetailsMegabytes> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared; that class
     * is not thread-safe. Locale.US keeps the digits and separators fixed whatever the device
     * locale.
     */
    public final String formatDate(Date date) {
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }

    @Override
    public void onBindViewHolder(DataUsageViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public DataUsageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        View root = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.usage_subscription_details_row, viewGroup, false);
        return new DataUsageViewHolder(root);
    }

    public final class DataUsageViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;


        public DataUsageViewHolder(View binding) {
            super(binding);
            rowView = binding;
        }

        /**
         * Every view is set on each bind, so a recycled row never shows values left from its
         * previous item.
         */
        public final void bind(UsageSubscriptionDetailsMegabytes usageSubscriptionDetailsMegabytes) {
            ((ImageView) rowView.findViewById(ResourceIds.icon)).setImageResource(R.drawable.ic_usage_data);

            TextView title = (TextView) rowView.findViewById(ResourceIds.title);
            // The megabyte value is a string and is shown unchanged, with no rounding or parsing.
            title.setText(usageSubscriptionDetailsMegabytes.getMegabytes() + " MB" );

            TextView subTitle = (TextView) rowView.findViewById(ResourceIds.subTitle);
            subTitle.setText(formatDate(usageSubscriptionDetailsMegabytes.getDate()));
        }
    }

    public DataUsageAdapter(List<UsageSubscriptionDetailsMegabytes> list) {
        super();
        this.items = list;
    }
}
