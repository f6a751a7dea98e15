package com.ixderex.dashboard.bill.detail;

import com.ixderex.dashboard.model.usage.FeatureTiers;

public final class FeatureSwitchMap {
    /**
     * Maps each FeatureTiers.FeatureType ordinal to case 1, 2 or 3; any type not listed stays 0.
     */
    public static final int[] $SwitchMap$com$ting$dashboard$data$usage$UsageFeature$Type = new int[FeatureTiers.FeatureType.values().length];

    static {
        $SwitchMap$com$ting$dashboard$data$usage$UsageFeature$Type[FeatureTiers.FeatureType.FEATURE_MESSAGES.ordinal()] = 1;
        $SwitchMap$com$ting$dashboard$data$usage$UsageFeature$Type[FeatureTiers.FeatureType.FEATURE_MEGABYTES.ordinal()] = 2;
        $SwitchMap$com$ting$dashboard$data$usage$UsageFeature$Type[FeatureTiers.FeatureType.FEATURE_MINUTES.ordinal()] = 3;
    }
}
