package com.ixderex.dashboard.redesign.activity;

import com.ixderex.dashboard.billing2.BillingTab;

/**
 * Case numbers for switches over {@link BillingTab}, indexed by the constant's ordinal.
 */
public final class DashboardSectionSwitchMap {
    /**
     * Sized from values() so every ordinal is a valid index. Destinations not assigned below keep
     * 0, which matches no case, so a switch over them falls to its default.
     */
    public static final int[] CASE_BY_TAB = new int[BillingTab.values().length];

    static {
        CASE_BY_TAB[BillingTab.USAGE_SUBSCRIPTIONS.ordinal()] = 1;
        CASE_BY_TAB[BillingTab.MY_TING_REFERRAL.ordinal()] = 2;
        CASE_BY_TAB[BillingTab.MY_TING_SUBSCRIPTION.ordinal()] = 3;
        CASE_BY_TAB[BillingTab.BILLING.ordinal()] = 4;
        CASE_BY_TAB[BillingTab.REFERRAL.ordinal()] = 5;
    }
}
