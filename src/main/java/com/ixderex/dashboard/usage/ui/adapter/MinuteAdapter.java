/*
 * Shows call usage in a RecyclerView, one row per call with an incoming or outgoing phone icon,
 * the call's display text, and the date and time. Rows use the shared usage detail row layout and
 * are filled in by the view holder's bind. The list is stored by reference, so changes to it
 * appear only after the caller notifies the adapter.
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
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMinutes;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class MinuteAdapter extends RecyclerView.Adapter<MinuteAdapter.MinuteViewHolder> {


    /**
     * The caller's own list; its size and order decide the rows shown.
     */
    private final List<UsageSubscriptionDetailsMinutes> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    public final String formatDate(Date date) {
        // A new US-locale formatter on each call gives zero-padded month/day/four-digit-year text
        // and shares no formatter instance.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }

    @Override
    public void onBindViewHolder(MinuteViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public MinuteViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row itself.
        View root = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.usage_subscription_details_row, viewGroup, false);
        return new MinuteViewHolder(root);
    }

    public final class MinuteViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;


        public MinuteViewHolder(View binding) {
            super(binding);
            rowView = binding;
        }

        public final void bind(UsageSubscriptionDetailsMinutes usageSubscriptionDetailsMinutes) {
            ImageView icon = (ImageView) rowView.findViewById(ResourceIds.icon);
            // The incoming flag picks the icon, and one icon is set on every bind, so recycled
            // rows carry no stale icon.
            if (usageSubscriptionDetailsMinutes.isIncoming()) {
                icon.setImageResource(R.drawable.ic_phone_in);
            } else {
                icon.setImageResource(R.drawable.ic_phone_out);
            }

            TextView title = (TextView) rowView.findViewById(ResourceIds.title);
            // The title shows whatever getCallDisplay returns; no formatting is done here.
            title.setText(usageSubscriptionDetailsMinutes.getCallDisplay());

            TextView subTitle = (TextView) rowView.findViewById(ResourceIds.subTitle);
            // The date is formatted, while the time string is appended unchanged after " @ ".
            subTitle.setText(formatDate(usageSubscriptionDetailsMinutes.getDate())
                    + " @ " + usageSubscriptionDetailsMinutes.getTime());
        }
    }

    public MinuteAdapter(List<UsageSubscriptionDetailsMinutes> list) {
        super();
        this.items = list;
    }
}
