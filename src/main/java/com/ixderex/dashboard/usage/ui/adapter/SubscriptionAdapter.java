/*
 * Lists subscription rows with nickname, phone and data usage text, and passes each tap to a
 * callback supplied by the caller with the tapped item and its position. Each view holder knows
 * only a position callback; the adapter's lambda turns that position into an item by reading the
 * list when the tap happens. The item reported is therefore whatever occupies that position at tap
 * time, and the list is held by reference, not copied.
 */
package com.ixderex.dashboard.usage.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.ResourceIds;
import com.ixderex.dashboard.usage.model.UsageSubscriptionRowItem;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;
import kotlin.jvm.functions.Function2;

import java.util.List;

public final class SubscriptionAdapter extends RecyclerView.Adapter<SubscriptionAdapter.SubscriptionViewHolder> {
    private final List<UsageSubscriptionRowItem> subscriptions;
    /**
     * Kotlin function type; the adapter's lambda calls it and ignores the Unit it returns.
     */
    private final Function2<UsageSubscriptionRowItem, Integer, Unit>    onItemClicked;

    @Override
    public int getItemCount () {
        return this.subscriptions.size();
    }

    @Override
    public void onBindViewHolder (SubscriptionViewHolder holder, int position) {
        holder.bind(subscriptions.get(position));
    }

    @Override
    public SubscriptionViewHolder onCreateViewHolder (
            ViewGroup viewGroup,
            int viewType) {
        View inflate =
                LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.usage_subscription_row, viewGroup, false);
        // A lambda is created for each view holder, and the item is looked up at click time, not
        // at bind time.
        return new SubscriptionViewHolder(inflate, (index) -> {
            this.onItemClicked.invoke(subscriptions.get(index), index);
            return Unit.INSTANCE;
        });
    }

    public final class SubscriptionViewHolder extends RecyclerView.ViewHolder {
        private final View rowView;


        public SubscriptionViewHolder(View binding, final Function1<? super Integer, Unit> onItemClicked) {
            super(binding);
            this.rowView = binding;
            // The listener is set once, when the holder is created, not in bind, so a recycled
            // holder keeps it and reads its current position when tapped.
            binding.setOnClickListener((v) ->
                    onItemClicked.invoke(SubscriptionViewHolder.this.getAdapterPosition()));
        }

        public final void bind (UsageSubscriptionRowItem usageSubscriptionRowItem) {
            TextView nickname = rowView.findViewById(ResourceIds.subscriptionNickname);
            nickname.setText(usageSubscriptionRowItem.getNickName());
            TextView phone = rowView.findViewById(ResourceIds.subscriptionPhone);
            phone.setText(usageSubscriptionRowItem.getPhoneNumber());
            TextView dataUsage = rowView.findViewById(ResourceIds.subscriptionDataUsage);
            // The three strings are shown exactly as the row item supplies them.
            dataUsage.setText(usageSubscriptionRowItem.getGigabytes());
        }
    }

    public SubscriptionAdapter(
            List<UsageSubscriptionRowItem> subscriptionList,
            Function2<? super UsageSubscriptionRowItem, ? super Integer, Unit> onItemClicked) {
        super();
        this.subscriptions = subscriptionList;
        // The cast only narrows the wildcard type; generics are erased, so nothing is checked at
        // run time.
        this.onItemClicked = (Function2<UsageSubscriptionRowItem, Integer, Unit>) onItemClicked;
    }
}
