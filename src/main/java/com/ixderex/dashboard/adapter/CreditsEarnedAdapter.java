/*
 * RecyclerView adapter listing earned credits, showing one transaction's date and dollar amount
 * per row. The rows have no header and one layout, and positions map directly to the array.
 */
package com.ixderex.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.Transaction;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class CreditsEarnedAdapter extends RecyclerView.Adapter<CreditsEarnedAdapter.CreditEarnedViewHolder> {

    private final Transaction[] credits;
    private SimpleDateFormat dateFormat;

    public CreditsEarnedAdapter(Context context, Transaction[] credits) {
        // The date uses a fixed US-locale pattern: abbreviated month, unpadded day and four-digit
        // year.
        dateFormat = new SimpleDateFormat("MMM d, yyyy", Locale.US);
        this.credits = credits;
    }

    @Override
    public int getItemCount() {
        return credits.length;
    }

    @Override
    public void onBindViewHolder(CreditEarnedViewHolder holder, int position) {
        Transaction trans = credits[position];
        holder.dateView.setText(dateFormat.format(trans.getDate()));
        // The amount is rounded to two decimals after a dollar sign, so 5.5 shows as "$5.50". The
        // separator comes from the default locale, because no locale is passed.
        holder.amountView.setText(String.format("$%.2f", trans.getAmount()));
    }

    @Override
    public CreditsEarnedAdapter.CreditEarnedViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        v = LayoutInflater.from(parent.getContext()).
                inflate(R.layout.credits_earned_line, parent, false);
        return new CreditsEarnedAdapter.CreditEarnedViewHolder(v, viewType);
    }

    public static class CreditEarnedViewHolder extends RecyclerView.ViewHolder {
        TextView dateView;
        TextView amountView;

        public CreditEarnedViewHolder(View v, int viewType) {
            super(v);
            dateView = (TextView)v.findViewById(R.id.creditEarnedDate);
            amountView = (TextView) v.findViewById(R.id.creditEarnedAmount);
        }
    }

}
