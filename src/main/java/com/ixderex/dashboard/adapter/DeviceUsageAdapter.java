/*
 * Lists each subscription's usage of one feature, optionally under a header row that summarizes
 * the whole billing account for that feature. The constructor reorders the caller's array in place
 * with a comparator picked per feature. Whether the header exists is decided from the
 * AccountManager flags on every call. With Ng enabled and Flex disabled there is no header and
 * positions index the array directly; otherwise position 0 is the header and rows shift by one.
 * getItemCount, getItemViewType and getItem each recompute this, so they agree only while the
 * flags stay unchanged.
 */
package com.ixderex.dashboard.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixderex.dashboard.R;
import com.ixderex.dashboard.biometric.ContactInfo;
import com.ixderex.dashboard.error.ServiceException;
import com.ixderex.dashboard.model.AccountManager;
import com.ixderex.dashboard.model.Subscription;
import com.ixderex.dashboard.model.SubscriptionList;
import com.ixderex.dashboard.model.usage.BillingAccount;
import com.ixderex.dashboard.model.usage.FeatureTiers;
import com.ixderex.dashboard.view.RoundedImageView;

import java.util.Arrays;

public class DeviceUsageAdapter extends RecyclerView.Adapter<DeviceUsageAdapter.UsageViewHolder> {

    private final FeatureTiers.FeatureType feature;
    private final Subscription[] items;
    private final BillingAccount plan;
    private final Context context;

    public static class UsageViewHolder extends RecyclerView.ViewHolder {
        int viewType;
        RoundedImageView iconView;
        TextView titleView;
        TextView usageView;

        public UsageViewHolder(View v, int viewType) {
            super(v);

            this.viewType = viewType;
            iconView = v.findViewById(R.id.imgDeviceIcon);

            titleView = v.findViewById(R.id.devListTitle);
            usageView = v.findViewById(R.id.devListUsage);
        }
    }

    public DeviceUsageAdapter(Context context, BillingAccount billingAccount,
                              Subscription[] items, FeatureTiers.FeatureType feature)  {
        this.context = context;

        // Arrays.sort works on the array passed in, so the caller's array is reordered too and the
        // returned reference is that same array.
        sortItems(feature, items);

        this.items = items;
        this.feature = feature;
        this.plan = billingAccount;
    }

    private Subscription[] sortItems(FeatureTiers.FeatureType feature, Subscription[] items){

        // Switching on a null feature throws NullPointerException; a feature without a case keeps
        // the input order.
        switch (feature){
            case FEATURE_MESSAGES:
                Arrays.sort(items, new SubscriptionList.SecondaryOrderComparator());
                break;
            case FEATURE_MINUTES:
                Arrays.sort(items, new SubscriptionList.TertiaryOrderComparator());
                break;
            case FEATURE_MEGABYTES:
                Arrays.sort(items, new SubscriptionList.PrimaryOrderComparator());
                break;
            default:
                break;
        }

        return items;
    }

    /**
     * Without Ng, and for megabytes under Ng with Flex, the result is just count and suffix. Under
     * Ng without Flex, megabytes are divided by 1024 and shown against the plan allowance,
     * ignoring the suffix: 1536 gives 1.5, then the GB string, then the allowance plus GB. Other
     * features under Ng show the count against the unlimited string. String.format uses the
     * default locale, so the decimal separator can vary.
     */
    private String formatUsage(FeatureTiers.FeatureType feature, int used, String suffix) {
        String usage;

        if(AccountManager.isNgEnabled()){
            if (!feature.equals(FeatureTiers.FeatureType.FEATURE_MEGABYTES)) {
                usage = String.format("%d %s / %s", used, suffix,
                        context.getString(R.string.unlimited));
            }
            else if(AccountManager.isFlexEnabled()){
                usage = String.format("%d %s", used, suffix);
            }
            else {
                usage = String.format("%.1f %s / %s", used / 1024.0f,
                        context.getString(R.string.gb), plan.getMeterAllowance() + " GB");
            }
        }
        else{
            usage = String.format("%d %s", used, suffix);
        }

        return usage;
    }

    @Override
    public UsageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v;

        // View type 0 is the account header; every other type uses the device row layout.
        if (viewType == 0) {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item_header, parent, false);
        } else {
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.device_item, parent, false);
        }
        return new UsageViewHolder(v, viewType);
    }

    @Override
    public int getItemCount() {
        // Ng without Flex drops the header row; every other flag combination adds one row at
        // position 0.
        if(AccountManager.isNgEnabled() && !AccountManager.isFlexEnabled()){
            return items.length;
        }
        else{
            return items.length + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        int viewType = 1;

        // The condition reduces to position 0 when Ng is off or Flex is on, matching the case
        // where getItemCount adds the header row.
        if((isHeaderPosition(position) && !AccountManager.isNgEnabled()) ||
                (isHeaderPosition(position) && AccountManager.isFlexEnabled())){
            viewType  = 0;
        }

        return viewType;
    }

    public Subscription getItem(int position) {
        if(AccountManager.isNgEnabled() && !AccountManager.isFlexEnabled()){
            return items[position];
        }
        else{
            // Position 0 is the header, which has no subscription, so null is returned and later
            // positions shift back by one.
            if(position == 0) return null;

            return items[position - 1];
        }
    }

    @Override
    public void onBindViewHolder(UsageViewHolder holder, int position) {
        if (holder.viewType == 1) {
            Subscription subscription = getItem(position);
            ContactInfo contact = null;
            String nameText = null;

            // The contact lookup uses the subscription's number; a matching contact supplies both
            // the photo and the display name.
            if (subscription != null) {
                contact = ContactInfo.findByNumber(context, subscription.getMdn());
            }

            if (contact != null && contact.getPhotoUri() != null) {
                // The contact id is parsed as a long, so a non-numeric id throws
                // NumberFormatException out of this method.
                Bitmap bmap = ContactInfo.loadPhoto(context, Long.parseLong(contact.getId()));

                if(bmap != null){
                    holder.iconView.setImageBitmap(bmap);
                }
                else{
                    // Every branch sets a bitmap, so a recycled row never keeps another contact's
                    // photo.
                    holder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                            R.drawable.default_avatar));
                }

                nameText = contact.getDisplayName();
            } else {
                holder.iconView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.default_avatar));
            }

            // Title order: contact display name, then subscription nickname, then the formatted
            // number.
            if (nameText == null && subscription.getNickname() == null) {
                nameText = AccountManager.formatPhoneNumber(subscription.getMdn());
                holder.titleView.setText(nameText);
            } else if (nameText != null) {
                holder.titleView.setText(nameText);
            } else {
                holder.titleView.setText(subscription.getNickname());
            }

            // A failure leaves this row's usage text empty, not a recycled row's.
            try {
                // Per-line usage comes from the subscription's own plan, while the header below
                // reads the account-wide plan field.
                int usage = subscription.getPlan().getFeatureUsed(feature);
                String featureText = FeatureTiers.getFeatureName(feature);

                formatUsage(feature, usage, featureText);
                holder.usageView.setText(formatUsage(feature, usage, featureText));
            } catch (Exception e) {
                e.printStackTrace();
                holder.usageView.setText(null);
            }

        } else {
            // The header title shows the price or plan type for the feature, and its usage line
            // shows the account total for it.
            try {
                String featureText = FeatureTiers.getFeatureName(feature);

                final int unitsUsed = plan.getFeatureUsed(feature);
                String unitsText = "";

                if (plan.isUnlimitedFor(feature)) {
                    unitsText = context.getString(R.string.unlimited);
                } else if (plan.isFlexPlan()) {
                    unitsText = context.getString(R.string.freedompop_flex_cost);
                } else {
                    // Whole amounts drop the cents: 12.0 gives $12 and 12.5 gives $12.50.
                    Double charge = plan.computeFeatureCharge(feature);
                    unitsText = charge % 1.0 == 0.0 ? "$" + String.format("%.0f", charge)
                            : "$" + String.format("%.2f", charge);
                }

                // Under Flex, messages and minutes replace whatever was chosen above with the
                // unlimited string and the feature name.
                if (AccountManager.isFlexEnabled()
                        && !feature.equals(FeatureTiers.FeatureType.FEATURE_MEGABYTES)) {
                    unitsText = String.format("%s %s", context.getString(R.string.unlimited),
                            featureText);
                }

                holder.titleView.setText(unitsText);
                holder.usageView.setText(String.format("%d %s", unitsUsed, featureText));
            } catch (Exception ignored) {}
        }
    }


    /**
     * Only the first position can be the header, and only when the flags call for one.
     */
    private boolean isHeaderPosition(int position){
        return position  == 0;
    }
}
