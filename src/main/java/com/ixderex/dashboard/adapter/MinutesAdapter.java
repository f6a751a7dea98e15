/*
 * RecyclerView adapter for call usage. A title header sits at position 0, followed by one row per
 * CallUsage showing the direction icon, date, time and duration, the display name, an
 * extra-charges icon, and a tap-to-dial contact area. The activity given to the constructor is
 * used both to resolve display names and to start the dialer. Entry indexes are shifted by one for
 * the header.
 */
package com.ixderex.dashboard.adapter;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.usage.CallUsage;

public class MinutesAdapter extends RecyclerView.Adapter<MinutesAdapter.MinutesViewHolder> {

    private final CallUsage[] calls;
    private final String headerTitle;
    private final Activity activity;

    public MinutesAdapter(Activity activity, String headerTitle, CallUsage[] calls) {
        this.activity = activity;
        this.headerTitle = headerTitle;
        this.calls = calls;
    }

    @Override
    public MinutesAdapter.MinutesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;
        if (viewType == 1) {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.minutes_detail_listitem, parent, false);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).
                    inflate(R.layout.usage_item_header, parent, false);
        }

        return new MinutesAdapter.MinutesViewHolder(v, viewType);
    }

    @Override
    public int getItemCount() {
        // One extra row for the header, so an empty call list shows only the title.
        return calls.length + 1;
    }

    public CallUsage getCall(int position) {
        if (isHeader(position)) {
            return null;
        }
        return calls[position - 1];
    }

    @Override
    public void onBindViewHolder(MinutesViewHolder holder, int position) {
        if (holder.viewType == 1) {
            CallUsage call = getCall(position);

            // For example, a display date, a time and a duration of "3:12" are joined as date,
            // space, time, space, then "(3:12)".
            holder.dateView.setText(call.getDisplayDate() + " " + call.getTime() + " (" + call.getCallDuration() + ")");
            // number is the value dialed when the call icon is tapped, while shownNumber is only
            // the displayed text, so the two can differ.
            String number;
            String shownNumber = call.getDisplayName(activity);
            // For incoming calls the number to dial is the caller id, unless the call was
            // forwarded, in which case the called number is used. Outgoing calls always dial the
            // called number.
            if (call.getIncoming()) {
                holder.directionIcon.setBackgroundResource(R.drawable.sym_call_incoming);
                // A call forwarded to...
                if (call.getForwarded()) {
                    number = call.getCalledNumber();
                }
                else {
                    number = call.getCallerId();
                }
            }
            else {
                holder.directionIcon.setBackgroundResource(R.drawable.sym_call_outgoing);
                number = call.getCalledNumber();
            }

            // The label shows the display name resolved through the activity, not the number
            // chosen for dialing.
            holder.calledView.setText(shownNumber);

            // The extra-charge icon is shown only for charges of at least 0.01. Because the >= test
            // is negated, a NaN charge also hides it.
            if (!(call.getExtraCharges() >= 0.01)) {
                // Visibility is set in both branches, because recycled holders would otherwise
                // keep the icon state of an earlier call.
                holder.extraChargesIcon.setVisibility(View.GONE);
            } else {
                holder.extraChargesIcon.setVisibility(View.VISIBLE);
            }

            // No number to call, or a voicemail
            if (number == null || call.getVoiceMail()) {
                holder.contactLayout.setVisibility(View.GONE);
            } else {
                // The layout is made visible again because a recycled holder may have had it
                // hidden for a voicemail row.
                holder.contactLayout.setVisibility(View.VISIBLE);
                holder.callIcon.setClickable(true);
                final String dialNumber = number;
                // Each bind replaces the listener with one that captures this row's number.
                // ACTION_DIAL opens the dialer with the number filled in, and the user still has
                // to place the call.
                holder.callIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String uri = "tel:" + dialNumber;
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(uri));
                        activity.startActivity(intent);
                    }
                });
            }
        }
        else {
            holder.titleView.setText(headerTitle);
        }
    }

    private boolean isHeader(int position) {
        return position == 0;
    }

    @Override
    public int getItemViewType(int position) {
        return isHeader(position)? 0 : 1;
    }

    public static class MinutesViewHolder extends RecyclerView.ViewHolder {
        ImageView callIcon;
        ImageView directionIcon;
        ImageView extraChargesIcon;
        TextView dateView;
        TextView calledView;
        LinearLayout contactLayout;
        TextView titleView;
        int viewType;

        /**
         * Only the views of this holder's layout type are looked up, so header holders have null
         * detail fields.
         */
        public MinutesViewHolder(View v, int viewType) {
            super(v);
            this.viewType = viewType;

            if (viewType == 1) {
                callIcon = (ImageView) v.findViewById(R.id.imgCall);
                extraChargesIcon = (ImageView) v.findViewById(R.id.imgMinExtraCharges);
                directionIcon = (ImageView) v.findViewById(R.id.call_direction_icon);
                dateView = (TextView)v.findViewById(R.id.call_date);
                calledView = (TextView)v.findViewById(R.id.called_mdn);
                contactLayout = (LinearLayout)v.findViewById(R.id.llMinCallContact);
            }
            else {
                titleView = (TextView)v.findViewById(R.id.title);
            }
        }
    }
}
