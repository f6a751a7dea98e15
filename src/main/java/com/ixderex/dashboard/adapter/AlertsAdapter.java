/*
 * RecyclerView adapter for a fixed array of alerts, where each row shows who the alert applies to
 * and its threshold. A row is labelled with a subscription's nickname or formatted number when the
 * alert has a subscription id, and with the "my account" label when it does not. Every row uses
 * the same alert_list_item layout.
 */
package com.ixderex.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.alerts.Alert;

public class AlertsAdapter extends RecyclerView.Adapter<AlertsAdapter.AlertViewHolder> {

    private final Context context;
    private final Alert[] alerts;

    public AlertsAdapter(Context context, Alert[] alerts) {

        this.context = context;
        this.alerts = alerts;
    }

    /**
     * Always false, so every position gets view type 1 and is bound as an alert row.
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
        return alerts.length;
    }

    public Alert getAlert(int position) {
        return alerts[position];
    }

    @Override
    public void onBindViewHolder(AlertViewHolder holder, int position) {
        if (holder.viewType == 1) {
            Alert alert = getAlert(position);
            // An alert with a subscription id belongs to a single line; an alert without one
            // applies to the whole account.
            if (alert.getSubscriptionId() != null) {
                // Find the subscription which contains the threshold...
                String whenText = null;
                Subscription subs = alert.getSubscription();
                if (subs != null) {
                    // The nickname is preferred over the formatted MDN. If getSubscription returns
                    // null, whenText stays null and the label shows empty.
                    if (subs.getNickname() != null) {
                        whenText = subs.getNickname();
                    }
                    else {
                        whenText = AccountManager.formatPhoneNumber(subs.getMdn());
                    }
                }

                holder.whenView.setText(whenText);
            }
            else {
                // With no subscription id, the row falls back to the localized "my account" label.
                holder.whenView.setText(context.getString(R.string.lblMyAccount));
            }
            // The threshold text and its class are joined with a space. For example, a threshold
            // whose toString is "500" with class "MB" shows as "500 MB".
            holder.thresholdView.setText(alert.getThreshold().toString() + " " + alert.getKlass());
        }
    }

    @Override
    public AlertViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.alert_list_item, parent, false);

        return new AlertViewHolder(v, viewType);
    }

    public static class AlertViewHolder extends RecyclerView.ViewHolder {
        TextView whenView;
        TextView thresholdView;
        int viewType;

        public AlertViewHolder(View v, int viewType) {
            super(v);

            this.viewType = viewType;
            whenView = (TextView)v.findViewById(R.id.lblAlertWhen);
            thresholdView = (TextView)v.findViewById(R.id.lblAlertExceedsThreshold);
        }
    }

}
