/*
 * Shows one row per Transaction from a fixed array in a RecyclerView. onCreateViewHolder inflates
 * the credits_earned_line layout, and ViewHolder looks up its date and amount text views once, so
 * onBindViewHolder only has to fill them. The date goes through one SimpleDateFormat created in
 * the constructor, and the amount goes through a dollar format string.
 */
package com.ixderex.dashboard.credits.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.Transaction;

import java.text.SimpleDateFormat;
import java.util.Locale;

public final class CreditsEarnedAdapter extends RecyclerView.Adapter<CreditsEarnedAdapter.ViewHolder> {
    private final Transaction[] lineItems;
    private final SimpleDateFormat dateFormat;

    @Override
    public int getItemCount() {
        return lineItems.length;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        Transaction transaction = lineItems[position];
        holder.getDateView().setText(this.dateFormat.format(transaction.getDate()));
        // Formats with two decimals, so an amount of 3.5 becomes "$3.50". String.format uses the
        // default locale here, unlike the date format, which is fixed to US.
        holder.getAmountView().setText(String.format("$%.2f", transaction.getAmount()));
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row view itself.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.credits_earned_line, parent, false);
        return new ViewHolder(v,viewType);
    }

    public CreditsEarnedAdapter(Transaction[] lineItems) {
        super();
        this.lineItems = lineItems;
        this.dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
    }

    public static final class ViewHolder  extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView amountView;

        public final TextView getAmountView() {
            return this.amountView;
        }

        public final TextView getDateView() {
            return this.dateView;
        }

        public ViewHolder(View itemView, int viewType) {
            super(itemView);

            this.dateView = itemView.findViewById(R.id.creditEarnedDate);
            this.amountView = itemView.findViewById(R.id.creditEarnedAmount);
        }
    }
}
