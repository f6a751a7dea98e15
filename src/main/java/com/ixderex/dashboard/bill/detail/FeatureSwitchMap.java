package com.ixderex.dashboard.bill.detail;

import com.ixderex.dashboard.model.usage.FeatureTiers;

public final class FeatureSwitchMap {
    /**
     * Maps each FeatureTiers.FeatureType ordinal to case 1, 2 or 3; any type not listed stays 0.
     */
    public static final int[] featureTypeCases = new int[FeatureTiers.FeatureType.values().length];

    static {
        featureTypeCases[FeatureTiers.FeatureType.FEATURE_MESSAGES.ordinal()] = 1;
        featureTypeCases[FeatureTiers.FeatureType.FEATURE_MEGABYTES.ordinal()] = 2;
        featureTypeCases[FeatureTiers.FeatureType.FEATURE_MINUTES.ordinal()] = 3;
    }
}
