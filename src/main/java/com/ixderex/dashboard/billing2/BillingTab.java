package com.ixderex.dashboard.billing2;

/**
 * Identifies the dashboard tabs.
 */
public enum BillingTab {
    /**
     * Five tabs; the constants carry no fields of their own.
     */
    MY_TING_SUBSCRIPTION,
    MY_TING_REFERRAL,
    USAGE_SUBSCRIPTIONS,
    BILLING,
    REFERRAL
}
