package com.ixderex.dashboard.billing.history.model;

import kotlin.jvm.internal.Intrinsics;

import com.ixderex.dashboard.billing.BillEntry;


public final class BillingHistoryItem {

    /**
     * Unlike the other three arguments, result is not passed to h.f, so it may be null; equals and
     * hashCode allow for that.
     */
    private BillEntry result;
    /**
     * Held by reference, so changing this Date after construction changes equals and hashCode.
     */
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
     * @return the result
     */
    public final BillEntry getResult() {
        return result;
    }

    public BillingHistoryItem(final BillEntry result, java.util.Date historyItemDate, String historyItemDescription, String historyItemTotal) {

        Intrinsics.checkNotNullParameter(historyItemDate, "historyItemDate");
        Intrinsics.checkNotNullParameter(historyItemDescription, "historyItemDescription");
        Intrinsics.checkNotNullParameter(historyItemTotal, "historyItemTotal");

        this.result = result;
        this.date = historyItemDate;
        this.description = historyItemDescription;
        this.total = historyItemTotal;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this != obj) {
            if (obj instanceof BillingHistoryItem) {
                final BillingHistoryItem other = (BillingHistoryItem) obj;

                // All four fields must match, including the entry behind the row.
                if (Intrinsics.areEqual(this.result, other.result) && Intrinsics.areEqual(this.date, other.date) && Intrinsics.areEqual(this.description, other.description) && Intrinsics.areEqual(this.total, other.total)) {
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
        BillEntry result = this.result;
        // Combines the same fields as equals: ((result * 31 + date) * 31 + description) * 31 +
        // total, with a null result counting as 0.
        int hash = (result != null ? result.hashCode() : 0) * 31;
        java.util.Date date = this.date;

        hash = (hash + (date != null ? date.hashCode() : 0)) * 31;
        String description = this.description;

        hash = (hash + (description != null ? description.hashCode() : 0)) * 31;
        String total = this.total;

        hash = hash + (total != null ? total.hashCode() : 0);
        return hash;
    }

    @Override
    public String toString() {
        return "BillingHistoryListItem(tingBillingItem=" + this.result + ", historyItemDate=" + this.date + ", historyItemDescription=" + this.description + ", historyItemTotal=" + this.total + ")";
    }
}
