/*
 * Holds one billing history row: the BillEntry it came from, its date, and its description and
 * total as display text. The constructor rejects a null date, description or total, and equals and
 * hashCode compare all four fields by value, so two items built from equal parts are
 * interchangeable as map keys or in list comparisons.
 */
package com.ixderex.dashboard.billing.history.model;

import kotlin.jvm.internal.Intrinsics;

import com.ixderex.dashboard.billing.BillEntry;


public final class BillingHistoryItem {

    /**
     * Unlike the other three arguments, entry is not passed to Intrinsics.checkNotNullParameter, so
     * it may be null; equals and hashCode allow for that.
     */
    private BillEntry entry;
    private java.util.Date date;
    private String description;
    private String total;

    /**
     * @return the date
     */
    public final java.util.Date getDate() {
        return date;
    }

    /**
     * @return the description
     */
    public final String getDescription() {
        return description;
    }

    /**
     * @return the total
     */
    public final String getTotal() {
        return total;
    }

    /**
     * @return the entry
     */
    public final BillEntry getEntry() {
        return entry;
    }

    /**
     * Intrinsics.checkNotNullParameter throws at once when date, description or total is null;
     * entry is accepted as given.
     */
    public BillingHistoryItem(final BillEntry entry, java.util.Date historyItemDate, String historyItemDescription, String historyItemTotal) {

        Intrinsics.checkNotNullParameter(historyItemDate, "historyItemDate");
        Intrinsics.checkNotNullParameter(historyItemDescription, "historyItemDescription");
        Intrinsics.checkNotNullParameter(historyItemTotal, "historyItemTotal");

        this.entry = entry;
        this.date = historyItemDate;
        this.description = historyItemDescription;
        this.total = historyItemTotal;
    }

    @Override
    public boolean equals(final Object obj) {
        // The same reference short-cuts to true; otherwise the other object must be a
        // BillingHistoryItem whose four fields all match.
        if (this != obj) {
            if (obj instanceof BillingHistoryItem) {
                final BillingHistoryItem other = (BillingHistoryItem) obj;

                // Fields are checked in the order entry, date, description, total, and the &&
                // stops at the first mismatch.
                if (Intrinsics.areEqual(this.entry, other.entry) && Intrinsics.areEqual(this.date, other.date) && Intrinsics.areEqual(this.description, other.description) && Intrinsics.areEqual(this.total, other.total)) {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        BillEntry entry = this.entry;
        // Combines the same fields as equals: ((entry * 31 + date) * 31 + description) * 31 +
        // total, with a null entry counting as 0.
        int hash = (entry != null ? entry.hashCode() : 0) * 31;
        java.util.Date date = this.date;

        hash = (hash + (date != null ? date.hashCode() : 0)) * 31;
        String description = this.description;

        hash = (hash + (description != null ? description.hashCode() : 0)) * 31;
        String total = this.total;

        // The int arithmetic may overflow and wrap, which a hash allows; equal items still give
        // equal results.
        hash = hash + (total != null ? total.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        // Prints all four fields through their own toString, so a null entry prints as null.
        return "BillingHistoryListItem(tingBillingItem=" + this.entry + ", historyItemDate=" + this.date + ", historyItemDescription=" + this.description + ", historyItemTotal=" + this.total + ")";
    }
}
