/*
 * Immutable pair of display strings, description and amount, for one bill line; both must be
 * non-null, and equals and hashCode compare both by value.
 */
package com.ixderex.dashboard.billing2;

import kotlin.jvm.internal.Intrinsics;


/**
 * Description and amount pair displayed on the bill.
 *
 * @property description the description of the billing element
 * @property amount the cost of the billing element
 */
public final class DisplayItem {
    private final String description;
    private final String amount;

    /**
     * Initialise a new [DisplayItem]
     */
    public DisplayItem(final String description, final String amount) {
        // Throws at once if either string is null, so the null branches in hashCode never fire for
        // objects built here.
        Intrinsics.checkNotNullParameter(description, "description");
        Intrinsics.checkNotNullParameter(amount, "amount");
        this.description = description;
        this.amount = amount;
    }

    public final String getAmount() {
        return this.amount;
    }

    public final String getDescription() {
        return this.description;
    }

    @Override
    public boolean equals(final Object other) {
        if (this != other) {
            if (other instanceof DisplayItem) {
                final DisplayItem otherItem = (DisplayItem) other;

                // Equal items have equal strings in both fields, so they also hash alike below.
                if (Intrinsics.areEqual(this.description, otherItem.description) && Intrinsics.areEqual(this.amount, otherItem.amount)) {
                    return true;
                }
            }

            return false;
        }

        return true;
    }

    @Override
    public int hashCode() {
        final String description = this.description;
        // Worked example: description hash d and amount hash a give d * 31 + a, covering the same
        // two fields equals compares.
        int result = (description != null ? description.hashCode() : 0) * 31;
        final String amount = this.amount;

        result += (amount != null ? amount.hashCode() : 0);
        return result;
    }

    @Override
    public String toString() {
        return "DisplayItem(description=" + this.description + ", amount=" + this.amount + ")";
    }
}
