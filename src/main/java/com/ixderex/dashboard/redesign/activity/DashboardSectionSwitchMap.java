package com.ixderex.dashboard.redesign.activity;

import com.ixderex.dashboard.navigation.DashboardDestination;

/**
 * Case numbers for switches over {@link DashboardDestination}, indexed by the constant's ordinal.
 */
public final class DashboardSectionSwitchMap {
    /**
     * Sized from values() so every ordinal is a valid index. Destinations not assigned below keep
     * 0, which matches no case, so a switch over them falls to its default.
     */
    public static final int[] $SwitchMap$com$ting$dashboard$navigation$DashboardDestination = new int[DashboardDestination.values().length];

    static {
        $SwitchMap$com$ting$dashboard$navigation$DashboardDestination[DashboardDestination.USAGE_SUBSCRIPTIONS.ordinal()] = 1;
        $SwitchMap$com$ting$dashboard$navigation$DashboardDestination[DashboardDestination.MY_TING_REFERRAL.ordinal()] = 2;
        $SwitchMap$com$ting$dashboard$navigation$DashboardDestination[DashboardDestination.MY_TING_SUBSCRIPTION.ordinal()] = 3;
        $SwitchMap$com$ting$dashboard$navigation$DashboardDestination[DashboardDestination.BILLING.ordinal()] = 4;
        $SwitchMap$com$ting$dashboard$navigation$DashboardDestination[DashboardDestination.REFERRAL.ordinal()] = 5;
    }
}
