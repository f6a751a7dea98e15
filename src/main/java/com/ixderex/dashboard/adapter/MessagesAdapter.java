/*
 * RecyclerView adapter for text-message usage. A title header sits at position 0, and each later
 * row describes one MessagesUsage: the date and time, whether it was sent or received and to or
 * from whom, and a dollar icon when the message had extra charges. Entry indexes are shifted by
 * one for the header, and the holder keeps its view type so binding touches only the views that
 * exist.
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
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.usage.MessagesUsage;

public class MessagesAdapter extends RecyclerView.Adapter<MessagesAdapter.MessagesViewHolder> {

    private final Context context;
    private final MessagesUsage[] messages;
    private final String headerTitle;

    public MessagesAdapter(Context context, String headerTitle, MessagesUsage[] messages) {
        this.context = context;
        this.headerTitle = headerTitle;
        this.messages = messages;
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
        // Adds one for the header row, so an empty message array still shows its title.
        return messages.length + 1;
    }

    /**
     * Returns null at position 0, so only detail rows may call this.
     */
    public MessagesUsage getMessage(int position) {
        if (isHeader(position)) {
            return null;
        }
        return messages[position - 1];
    }

    @Override
    public void onBindViewHolder(MessagesViewHolder holder, int position) {
        if (holder.viewType == 1) {
            MessagesUsage msg = getMessage(position);

            String text;
            // The partner name is resolved with the context and then passed through
            // formatPhoneNumber before it is shown.
            String number = msg.getPartnerDisplayName(context);
            if (msg.getSent()) {
                text = "Sent to: " + AccountManager.formatPhoneNumber(number);
            } else {
                text = "Received from: " + AccountManager.formatPhoneNumber(number);
            }

            // Date and time are joined with one space on the same line.
            holder.dateView.setText(msg.getDisplayDate() + " " + msg.getTime());
            holder.detailsView.setText(text);

            // The dollar icon is shown only for charges of at least 0.01. Because the >= test is
            // negated, a NaN charge also hides it.
            if (!(msg.getExtraCharges() >= 0.01)) {
                // The icon is hidden or shown on every bind, because a recycled holder could still
                // carry the previous row's visibility.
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
    public MessagesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.message_detail_listitem, parent, false);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.usage_item_header, parent, false);
        }

        return new MessagesViewHolder(v, viewType);
    }

    public static class MessagesViewHolder extends RecyclerView.ViewHolder {
        ImageView dollarIcon;
        TextView dateView;
        TextView detailsView;
        TextView titleView;
        int viewType;

        /**
         * Looks up only the views that belong to this holder's layout.
         */
        public MessagesViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;

            if (viewType == 1) {
                dollarIcon = (ImageView) v.findViewById(R.id.imgMessagesDollar);
                dateView = (TextView) v.findViewById(R.id.message_date);
                detailsView = (TextView) v.findViewById(R.id.message_details);
            }
            else {
                titleView = (TextView) v.findViewById(R.id.title);
            }
        }
    }
}
