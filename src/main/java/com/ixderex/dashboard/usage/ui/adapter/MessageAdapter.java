/*
 * Shows text-message usage in a RecyclerView, one row per message with a sent or received icon,
 * the partner number grouped into digit blocks, and the date and time. formatPhoneNumber does the
 * grouping with a regular expression and returns unmatched input as it is. The list is stored by
 * reference, so changes to it appear only after the caller notifies the adapter.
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
import com.ixderex.dashboard.usage.model.UsageSubscriptionDetailsMessages;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class MessageAdapter extends RecyclerView.Adapter<MessageAdapter.MessageViewHolder> {


    private final List<UsageSubscriptionDetailsMessages> items;

    @Override
    public int getItemCount() {
        return items.size();
    }

    // Joins the matched digit groups (optional prefix, area code, exchange, line) with spaces.
    public final String formatPhoneNumber(String str) {
        // A null partner gives an empty title instead of an exception.
        if(str == null) return "";

        // Anchored and digits only, so any other character, such as a plus sign or dash, makes the
        // match fail and the input is returned unchanged. The greedy prefix takes every digit
        // beyond the last ten: "15551234567" becomes "1 555 123 4567", and "12345" is returned as
        // it is.
        Matcher matcher = Pattern.compile("^(\\d+)?(\\d{3})(\\d{3})(\\d{4})$").matcher(str);
        if (matcher.find()) {
            StringBuilder sb = new StringBuilder();
            int groupCount = matcher.groupCount();
            if (1 <= groupCount) {
                int i = 1;
                while (true) {
                    // Group 1 is null when the input has exactly ten digits, so skipping it gives
                    // "555 123 4567" with no leading space.
                    if (matcher.group(i) != null) {
                        // A space goes in only between groups, never before the first one added.
                        boolean notEmpty = !(sb.length() <= 0);
                        if (notEmpty) {
                            sb.append(" ");
                        }
                        sb.append(matcher.group(i));
                    }
                    if (i == groupCount) {
                        break;
                    }
                    i++;
                }
            }
            str = sb.toString();
        }
        return str;
    }


    public final String formatDate(Date date) {
        // A new US-locale formatter is built on each call, so none is shared between threads.
        return new SimpleDateFormat("MM/dd/yyyy", Locale.US).format(date);
    }

    @Override
    public void onBindViewHolder(MessageViewHolder holder, int position) {
        holder.bind(items.get(position));
    }

    @Override
    public MessageViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View root = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.usage_subscription_details_row, viewGroup, false);
        return new MessageViewHolder(root);
    }

    public final class MessageViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;


        public MessageViewHolder(View binding) {
            super(binding);
            rowView = binding;
        }

        public final void bind(UsageSubscriptionDetailsMessages usageSubscriptionDetailsMessages) {
            ImageView icon = (ImageView) rowView.findViewById(ResourceIds.icon);
            // The sent flag picks the outgoing icon and otherwise the incoming one, and one of
            // them is set on every bind.
            if (usageSubscriptionDetailsMessages.isSent()) {
                icon.setImageResource(R.drawable.ic_message_out);
            } else {
                icon.setImageResource(R.drawable.ic_message_in);
            }

            TextView title = (TextView) rowView.findViewById(ResourceIds.title);
            title.setText(formatPhoneNumber(usageSubscriptionDetailsMessages.getPartner()));

            TextView subTitle = (TextView) rowView.findViewById(ResourceIds.subTitle);
            // The date is formatted here, while the time string is appended as it comes, after " @
            // ".
            subTitle.setText(formatDate(usageSubscriptionDetailsMessages.getDate())
                    + " @ " + usageSubscriptionDetailsMessages.getTime());
        }
    }

    public MessageAdapter(List<UsageSubscriptionDetailsMessages> list) {
        super();
        this.items = list;
    }
}
