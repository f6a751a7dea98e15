/*
 * Shows the details of one usage record (a call, a message or a data session) as a list with fixed
 * positions. Position 0 is the detail header, 1 a sub-header, and 2 and 3 line rows. A call with
 * any roaming, international or directory-assistance flag adds a second sub-header at 4 holding
 * the total, then one line row per charge from 5 on. The constructor builds the charge list once
 * from the call's flags, and getItemCount and getItemViewType derive positions from it.
 * onBindViewHolder dispatches on view type and then on feature, casting the record to its concrete
 * usage class.
 */
package com.ixderex.dashboard.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.model.usage.CallUsage;
import com.ixderex.dashboard.model.usage.FeatureTiers;
import com.ixderex.dashboard.model.usage.MegabytesUsage;
import com.ixderex.dashboard.model.usage.MessagesUsage;
import com.ixderex.dashboard.model.usage.Subscription;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class UsageDetailAdapter extends RecyclerView.Adapter<UsageDetailAdapter.DetailViewHolder> {

    private final Context context;
    private final Subscription usage;
    /**
     * Charge rows follow insertion order (roaming, long distance, directory assistance), not enum
     * order; only calls ever add entries.
     */
    private ArrayList<ChargeType> chargeTypes = new ArrayList<ChargeType>();

    public static class DetailViewHolder extends RecyclerView.ViewHolder {
        int viewType;

        TextView actionView;
        TextView titleView;
        TextView dateView;
        TextView detailsView;

        View dividerView;

        /**
         * Only the views a layout needs are looked up: types 1 and 2 get title and details, only
         * type 2 gets the divider, and type 0 gets action, title and date; the rest stay null.
         */
        public DetailViewHolder(View v, int viewType) {
            super(v);

            this.viewType = viewType;
            if(viewType == 2 || viewType == 1) {
                this.titleView = v.findViewById(R.id.title);
                this.detailsView = v.findViewById(R.id.details);

                if(viewType == 2){
                    dividerView = v.findViewById(R.id.divider);
                }
            }
            else{
                actionView = v.findViewById(R.id.action);
                titleView = v.findViewById(R.id.title);
                dateView = v.findViewById(R.id.date);
            }
        }
    }

    public UsageDetailAdapter(Context context, Subscription usage)  {
        this.context = context;
        this.usage = usage;

        chargeTypes.clear();
        // The feature decides the cast, so a minutes record must be a CallUsage or a
        // ClassCastException is thrown here.
        if(this.usage.getFeature() == FeatureTiers.FeatureType.FEATURE_MINUTES){
            CallUsage usageItem = (CallUsage) this.usage;
            if(usageItem.getRoaming()){
                chargeTypes.add(ChargeType.CHARGE_ROAMING);
            }

            if(usageItem.getInternational()){
                chargeTypes.add(ChargeType.CHARGE_LONG_DISTANCE);
            }

            if(usageItem.getDirectoryAssistance()){
                chargeTypes.add(ChargeType.CHARGE_DIRECTORY_ASSISTANCE);
            }
        }
    }

    /**
     * Example: roaming and directory assistance set gives chargeTypes [ROAMING,
     * DIRECTORY_ASSISTANCE], so position 5 binds roaming and 6 directory assistance. Any position
     * other than 2 or 3 is treated as a charge row.
     */
    private void bindMinuteRow(CallUsage usageItem, DetailViewHolder holder, int position){
        if(position == 2){
            holder.titleView.setText(context.getString(R.string.lblCallDuration));
            holder.detailsView.setText(usageItem.getCallDuration());
        }
        else if(position == 3) {
            // Incoming calls label the other party as caller, outgoing ones as callee.
            if(usageItem.getIncoming()){
                holder.titleView.setText(context.getString(R.string.lblCallFrom));
            }
            else{
                holder.titleView.setText(context.getString(R.string.lblCallTo));
            }

            holder.detailsView.setText(usageItem.getDisplayName(context));
        }
        else {
            //Charge Rows
            ChargeType type = chargeTypes.get(position - 5);

            switch (type) {
                case CHARGE_ROAMING:
                    holder.titleView.setText(context.getString(R.string.lblRoamCharge));
                    // In DecimalFormat the dollar sign is a literal prefix, so 3.5 becomes $3.50.
                    holder.detailsView.setText(new DecimalFormat("$0.00").format(usageItem.getRoamingCharge()));
                    break;
                case CHARGE_LONG_DISTANCE:
                    holder.titleView.setText(context.getString(R.string.lblLDCharge));
                    holder.detailsView.setText(new DecimalFormat("$0.00").format(usageItem.getLdCharge()));
                    break;
                case CHARGE_DIRECTORY_ASSISTANCE:
                    holder.titleView.setText(context.getString(R.string.lblDACharge));
                    holder.detailsView.setText(new DecimalFormat("$0.00").format(usageItem.getDaCharge()));
                    break;
            }
        }
    }

    /**
     * For calls, position 1 titles the section and any other sub-header position, which is only 4
     * in practice, shows the extra charges total; for messages and data the details view is not
     * set.
     */
    private void bindSubHeader(DetailViewHolder holder, int position){
        if(this.usage.getFeature() == FeatureTiers.FeatureType.FEATURE_MINUTES) {
            if (position == 1) {
                holder.titleView.setText(context.getString(R.string.lblUsageCall));
            } else {
                CallUsage callUsage = (CallUsage) this.usage;
                holder.titleView.setText(context.getString(R.string.lblExtraCharges));
                holder.detailsView.setText(String.format(new DecimalFormat("$0.00").format(callUsage.getExtraCharges())));
            }
        }
        else if(this.usage.getFeature() == FeatureTiers.FeatureType.FEATURE_MESSAGES){
            holder.titleView.setText(context.getString(R.string.lblUsageMessage));
        }
        else{
           holder.titleView.setText(context.getString(R.string.lblUsageData));
        }
    }

    /**
     * Data records show megabytes and date only, hiding the action label; calls and messages show
     * date and time plus a To or From label before the other party's name.
     */
    private void bindDateRow(DetailViewHolder holder, int position){
        boolean isSent = false;

        if(this.usage.getFeature() == FeatureTiers.FeatureType.FEATURE_MEGABYTES){
            MegabytesUsage megabytesUsage = (MegabytesUsage) this.usage;
            // Bytes are divided by 1024 twice: 3145728 bytes gives 3.00MB.
            double megabytesUsed = megabytesUsage.getBytes() / 1024.0 / 1024.0;
            holder.titleView.setText(String.format("%.2f", megabytesUsed) + "MB");

            holder.actionView.setVisibility(View.GONE);

            holder.dateView.setText(megabytesUsage.formatDate("MM/dd/yyyy"));
        }
        else{
            holder.actionView.setVisibility(View.VISIBLE);
            holder.dateView.setText(this.usage.formatDate("MM/dd/yyyy") + " @ " + this.usage.getTime());

            if(this.usage.getFeature() == FeatureTiers.FeatureType.FEATURE_MINUTES){
                CallUsage callUsage = (CallUsage) this.usage;
                // An outgoing call counts as sent, so it gets the To label like a sent message.
                isSent = !callUsage.getIncoming();
                holder.titleView.setText(callUsage.getDisplayName(this.context));
            }
            else{
                MessagesUsage msgUsage = (MessagesUsage) this.usage;
                isSent = msgUsage.getSent();
                holder.titleView.setText(msgUsage.getPartnerDisplayName(this.context));
            }

            if(isSent){
                holder.actionView.setText(this.context.getString(R.string.lblTo));
            }
            else{
                holder.actionView.setText(this.context.getString(R.string.lblFrom));
            }
        }
    }

    /**
     * Only type 2 rows reach here, so dividerView was looked up; row 3 hides it because it ends
     * the main block, while row 2 and charge rows keep it.
     */
    private void bindRow(DetailViewHolder holder, int position){
        if(usage.getFeature() == FeatureTiers.FeatureType.FEATURE_MINUTES){
            bindMinuteRow((CallUsage) usage, holder, position);
        }
        else if(usage.getFeature() == FeatureTiers.FeatureType.FEATURE_MESSAGES){
            bindMessageRow((MessagesUsage) usage, holder, position);
        }
        else if(usage.getFeature() == FeatureTiers.FeatureType.FEATURE_MEGABYTES){
            bindDataRow((MegabytesUsage) usage, holder, position);
        }

        if(position == 3){
            holder.dividerView.setVisibility(View.GONE);
        }
        else{
            holder.dividerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * A missing country name falls back to the unknown label; position 3 shows the record's extra
     * charges.
     */
    private void bindDataRow(MegabytesUsage usageItem, DetailViewHolder holder, int position){
        if(position == 2){
            holder.titleView.setText(context.getString(R.string.lblServiceLocation));
            holder.detailsView.setText(usageItem.getCountryName() != null ?
                    usageItem.getCountryName() : context.getString(R.string.lblUnknown) );
        }
        else if(position == 3) {
            holder.titleView.setText(context.getString(R.string.lblExtraCharges));
            holder.detailsView.setText(String.format(new DecimalFormat("$0.00").format(usageItem.getExtraCharges())));
        }
    }

    /**
     * Same rows as data, but the location comes from the roaming country name.
     */
    private void bindMessageRow(MessagesUsage usageItem, DetailViewHolder holder, int position){
        if(position == 2){
            holder.titleView.setText(context.getString(R.string.lblServiceLocation));
            holder.detailsView.setText(usageItem.getRoamingCountryName() != null ?
                    usageItem.getRoamingCountryName() : context.getString(R.string.lblUnknown) );
        }
        else if(position == 3) {
            holder.titleView.setText(context.getString(R.string.lblExtraCharges));
            holder.detailsView.setText(String.format(new DecimalFormat("$0.00").format(usageItem.getExtraCharges())));
        }
    }

    @Override
    public void onBindViewHolder(DetailViewHolder holder, int position) {
        // holder.viewType was stored when the holder was created from getItemViewType, so it tells
        // which views were looked up.
        if(holder.viewType == 2){
            bindRow(holder, position);
        }
        else if(holder.viewType == 1){
            bindSubHeader(holder, position);
        }
        else{
            bindDateRow(holder, position);
        }
    }

    @Override
    public DetailViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // Type 2 is a line row, type 1 a sub-header, and anything else the detail header.
        if (viewType == 2) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.usage_item_line, parent, false);
        } else if(viewType == 1){
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.usage_item_sub_header, parent, false);
        }
        else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.usage_item_detail_header, parent, false);
        }

        return new DetailViewHolder(v, viewType);
    }

    @Override
    public int getItemCount() {
        // Example: two charges give 4 + 3 = 7 rows, the base four plus the charges sub-header and
        // one row per charge; with no charges, position 4 never exists.
        if(chargeTypes.size() > 0){
            return 4 + (chargeTypes.size() + 1);
        }
        else{
            return 4;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions 0, 1 and 4 are headers; everything else, including charge rows, is a line row.
        int viewType = 2;

        if(isHeaderPosition(position)){
            viewType  = 0;
        }
        else if(isSubHeaderPosition(position)){
            viewType  = 1;
        }

        return viewType;
    }

    private boolean isHeaderPosition(int position){
        return position  == 0;
    }

    private boolean isSubHeaderPosition(int position){
        // Position 4 only exists when chargeTypes is not empty.
        return position == 1 || position == 4;
    }

    private enum ChargeType {
        CHARGE_ROAMING,
        CHARGE_DIRECTORY_ASSISTANCE,
        CHARGE_LONG_DISTANCE
    }
}
