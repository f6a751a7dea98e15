package com.ixderex.dashboard.bill.detail;

import com.ixderex.dashboard.data.usage.UsageFeature;

public final class FeatureSwitchMap {
    /**
     * Maps each UsageFeature.Type ordinal to case 1, 2 or 3; any type not listed stays 0.
     */
    public static final int[] $SwitchMap$com$ting$dashboard$data$usage$UsageFeature$Type = new int[UsageFeature.Type.values().length];

    static {
        $SwitchMap$com$ting$dashboard$data$usage$UsageFeature$Type[UsageFeature.Type.FEATURE_MESSAGES.ordinal()] = 1;
        $SwitchMap$com$ting$dashboard$data$usage$UsageFeature$Type[UsageFeature.Type.FEATURE_MEGABYTES.ordinal()] = 2;
        $SwitchMap$com$ting$dashboard$data$usage$UsageFeature$Type[UsageFeature.Type.FEATURE_MINUTES.ordinal()] = 3;
    }
}
