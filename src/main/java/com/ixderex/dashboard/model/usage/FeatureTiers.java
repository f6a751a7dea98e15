/*
 * Keeps one feature's priced usage tiers, in the order the plan JSON lists them, plus an optional
 * overflow tier, and maps a usage count to a tier and a charge. findTierIndex takes the first
 * tier, in list order, whose units plus any slack cover the usage. getTierFor and
 * computeUsageCharge build on it: counts past the last tier fall back to the last tier, or are
 * priced beyond it through the overflow tier.
 */
package com.ixderex.dashboard.model.usage;

import java.io.Serializable;
import java.util.ArrayList;

import com.ixderex.dashboard.error.ServiceException;

public class FeatureTiers implements Serializable {
    /**
     * Percent of a tier's units added as prorated slack to each tier but the last; 5 until
     * setExtraPercent replaces it.
     */
    private double extraPercent = 5;
    /**
     * Stays null unless the plan gives an "extra" entry; lookups on an empty list return it.
     */
    private UsageTier extraTier = null;
    private ArrayList<UsageTier> tiers = new ArrayList<>();
    private FeatureType feature;
    /**
     * Static, so one value serves every instance: it is both the slack on the last megabyte tier
     * and the leftover above which another overflow block is billed.
     */
    public static int megabyteSlack = 52;

    public FeatureTiers(FeatureType type)
    {
        feature = type;
    }

    private void addTier(UsageTier tier) {
        tiers.add(tier);
    }

    private UsageTier parseTier(org.json.JSONObject tier_json)
    	throws org.json.JSONException
    {
        UsageTier tier = new UsageTier();

        tier.setUnits(tier_json.getInt("units"));
        tier.setCost(tier_json.getDouble("cost"));
        tier.setSku(tier_json.getString("sku"));
        tier.setSize(tier_json.getString("size"));

        return tier;
    }

    public static String getFeatureName(FeatureType feature) {
        switch (feature) {
            case FEATURE_MINUTES:
                return featureNames[0 ];
            case FEATURE_MESSAGES:
                return featureNames[1 ];
            case FEATURE_MEGABYTES:
                return featureNames[2 ];
        }
        return null;
    }

    private int indexOfSku(String sku) {
        int i;

        for (i = 0; i < tiers.size(); i++)
            if (tiers.get(i).getSku().equals(sku))
                return i;
        return -1;
    }

    private void parseBucket(org.json.JSONObject bucket)
    throws org.json.JSONException
    {
        UsageTier tier = parseTier(bucket);

        addTier(tier);
    }

    /**
     * Zero usage always gives 0. With tiers of 100 and 500 megabytes, 5 percent and prorated: 104
     * stays at index 0, 106 moves to 1, 552 still fits the last tier, and 600 returns 2, the list
     * size.
     */
    private int findTierIndex(int useAmount, boolean prorated) {
        int i;
        int slack;

        if (useAmount == 0)
            return 0;
        for (i = 0; i < tiers.size(); i++) {
            slack = 0;
            UsageTier tier = tiers.get(i);
            if (prorated && (i < (tiers.size() - 1)))
                slack = (int) ((extraPercent * tier.getUnits()) / 100.0);
            else if ((feature == FeatureType.FEATURE_MEGABYTES) && prorated &&
                    (i == (tiers.size() - 1)))
                slack = megabyteSlack;
            if (!(tier.getUnits() + slack < useAmount)) {
                return i;
            }
        }
        return tiers.size();
    }

    UsageTier getTierFor(int used, boolean isProrated) {
        int index;
        UsageTier tier = null;

        index = findTierIndex(used, isProrated);
        if (tiers.size() == 0) {
            return extraTier;
        } else if (index >= tiers.size())
            tier = tiers.get(index - 1);
        else
            tier = tiers.get(index);
        return tier;
    }

    /**
     * For megabytes past the last tier, whole overflow blocks are billed, plus one more if the
     * leftover exceeds megabyteSlack. Last tier 500 units costing 20, overflow 100 units costing
     * 5, usage 760: 260 extra gives 2 blocks and 60 left over, so the charge is 20 + 3*5 = 35.
     * Other features add the excess times the overflow unit cost.
     */
    double computeUsageCharge(int useAmount, boolean isProrated) {
        int index;
        double baseCost = 0.0d;

        index = findTierIndex(useAmount, isProrated);
        if (tiers.isEmpty())
            return 0.0d;
        else if (index >= tiers.size() && extraTier != null)
        {
           if (feature == FeatureType.FEATURE_MEGABYTES) { 
              int additional;
              int remainder, extra;
              
              if (tiers.size() > 0)
              {
                 baseCost = tiers.get(index - 1).getCost();   
                 additional = (int) (useAmount - tiers.get(index - 1).getUnits());
              }
              else
              {
                 baseCost = 0.0d;
                 additional = 0;
              }
              extra = (additional / extraTier.getUnits());
              remainder = (additional % extraTier.getUnits());
              if ( remainder > megabyteSlack )
                 extra++;
              baseCost += (extra * extraTier.getCost()); 
           } else
               baseCost = (tiers.get(index - 1).getCost() +
                        ((useAmount - tiers.get(index - 1).getUnits()) *
                                        extraTier.getUnitCost()));
        }
        else
            baseCost = tiers.get(index >= tiers.size() ? index - 1 : index).getCost();
        return (baseCost);
    }

    /*
     * Returns the usage tier after the one with currentSku; throws if there
     * is none
     */

    UsageTier getNextTier(String currentSku)
     throws ServiceException
    {
        int index;

        // An unknown sku gives -1, so the first tier is returned.
        index = indexOfSku(currentSku);
        if (tiers.size() == 0)
            return extraTier;
        index++;
        if (index < tiers.size())
            return tiers.get(index);

        throw new ServiceException(
                "Cannot determine next usage tier");

    }

    /**
     * The first tier, or an unknown sku, yields the first tier itself.
     */
    UsageTier getPreviousTier(String currentSku) {
        int index;

        index = indexOfSku(currentSku);
        index--;
        if (tiers.size() == 0)
            return extraTier;
        if (index >= 0)
            return tiers.get(index);
        else
            return tiers.get(0);
    }

    private static final String featureNames[] = { "Minutes",
            "Messages", "Megabytes" };

    public enum FeatureType {
        FEATURE_MINUTES,
        FEATURE_MESSAGES,
        FEATURE_MEGABYTES
    }

    /**
     * An empty object leaves the tiers untouched. Otherwise "buckets", "units" and "unit" are
     * required, and the buckets are appended after any tiers already held.
     */
    void parseTiers(org.json.JSONObject tiers)
    	throws org.json.JSONException
    {
        org.json.JSONArray buckets;

        if (tiers.length() == 0)
            return;
        buckets = tiers.getJSONArray("buckets");

        tiers.getString("units");
        tiers.getString("unit");

        for (int i = 0; i < buckets.length(); i++)
                parseBucket(buckets.getJSONObject(i));

        if (tiers.has("extra"))
            extraTier = parseTier(tiers.getJSONObject("extra"));
    }

    void setExtraPercent(double extra) {
        extraPercent = extra;
    }
}
