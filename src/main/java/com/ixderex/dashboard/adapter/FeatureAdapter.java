/*
 * Shows three fixed rows for one billing account, one per feature in the order minutes, messages,
 * megabytes, all in the same row layout. Each row's title is the usage count with the feature
 * name. The second line and the icon show the unlimited text, the flex cost text, or the tier code
 * with its unit range. A ServiceException while binding stops that row's binding and is ignored.
 */
package com.ixderex.dashboard.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.FeatureTiers;
import com.ixderex.dashboard.view.RoundedImageView;

public class FeatureAdapter extends RecyclerView.Adapter<FeatureAdapter.FeatureViewHolder> {

    private final Context context;
    /**
     * Assigned only in the constructor; all three rows read from it.
     */
    private BillingAccount plan;

    @Override
    public void onBindViewHolder(FeatureViewHolder holder, int position) {
        FeatureTiers.FeatureType feature = featureForPosition(position);

        try {
            String featureText = FeatureTiers.getFeatureName(feature);
            int usage = plan.getFeatureUsed(feature);
            String description = null;

            // Unlimited is checked before flex, so an unlimited feature on a flex plan shows the
            // unlimited text.
            if(plan.isUnlimitedFor(feature)){
                holder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_usage_pacman));
                description = context.getString(R.string.unlimited);
                holder.usageView.setText(description);
            }
            else if(plan.isFlexPlan()){
                holder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.ic_usage_pacman));
                description = context.getString(R.string.freedompop_flex_cost);
                holder.usageView.setText(description);
            }
            else {
                // The range runs from the previous tier's units to this tier's: previous 100 and
                // current 250 with code A give A(100-250). Both values are parsed as integers, and
                // a non-numeric value throws NumberFormatException, which the ServiceException
                // catch below does not handle.
                String code = plan.getFeatureSize(feature);
                int lowerBound = Integer.parseInt(plan.getPreviousTierUnits(feature));
                int upperBound = Integer.parseInt(plan.getFeatureUnits(feature));
                description = String.format("%s(%d-%d)", code, lowerBound, upperBound);
                holder.usageView.setText(description);

                // Only in this branch does the icon show the tier code as text instead of a
                // drawable.
                holder.iconView.setDisplayText(code);
            }

            // Set last, so an exception above leaves the title unchanged.
            holder.titleView.setText(String.format("%d %s", usage, featureText));
        } catch (ServiceException e) {}
    }

    @Override
    public FeatureViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
        return new FeatureViewHolder(v, viewType);
    }

    @Override
    public int getItemCount() {
        // Fixed at three to match the three features featureForPosition maps.
        return 3;
    }


    @Override
    public int getItemViewType(int position) {
        return 1;
    }


    public static class FeatureViewHolder extends RecyclerView.ViewHolder {
        RoundedImageView iconView;
        TextView titleView;
        TextView usageView;


        public FeatureViewHolder(View v, int viewType) {
            super(v);

            iconView = v.findViewById(R.id.imgDeviceIcon);
            TextView descriptionView = v.findViewById(R.id.devListDesc);

            titleView = v.findViewById(R.id.devListTitle);
            usageView = v.findViewById(R.id.devListUsage);
        }
    }


    public FeatureAdapter(Context context, BillingAccount plan)  {
        this.context = context;
        this.plan = plan;
    }

    /**
     * Position 1 gives messages and 2 megabytes; 0 and any other position fall through to minutes.
     */
    private FeatureTiers.FeatureType featureForPosition(int position) {
        FeatureTiers.FeatureType feature;

        switch(position){
            case 1:
                feature = FeatureTiers.FeatureType.FEATURE_MESSAGES;
                break;
            case 2:
                feature = FeatureTiers.FeatureType.FEATURE_MEGABYTES;
                break;
            case 0:
            default:
                feature = FeatureTiers.FeatureType.FEATURE_MINUTES;
        }

        return feature;
    }
}
