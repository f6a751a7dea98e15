/*
 * Holds one line's metered data usage as a mutable value object: a nickname, a phone number,
 * gigabytes used and a bucket size kept as strings, a percent, and a flag for switching lines.
 * Equality, hashing and toString cover all six fields, so two distinct items with the same values
 * compare equal. The mask constructor fills defaults, and the no-argument constructor uses it to
 * build an item with empty strings, zero percent and false.
 */
package com.ixderex.dashboard.usage.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class MeteredUsageItem {
    private String nickName;
    private String phoneNumber;
    private String gigabytesUsed;
    private String totalBucketSize;
    private double percent;
    private boolean canSwitchLines;

        public final String getNickName() {
        return this.nickName;
    }

        public final String getPhoneNumber() {
        return this.phoneNumber;
    }

        public final String getGigabytesUsed() {
        return this.gigabytesUsed;
    }

        public final String getTotalBucketSize() {
        return this.totalBucketSize;
    }

    public final void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public final void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public final void setGigabytesUsed(String gigabytesUsed) {
        this.gigabytesUsed = gigabytesUsed;
    }

    public final void setTotalBucketSize(String totalBucketSize) {
        this.totalBucketSize = totalBucketSize;
    }

    public final double getPercent() {
        return this.percent;
    }

    public final void setPercent(double percent) {
        this.percent = percent;
    }

    public final boolean getCanSwitchLines() {
        return this.canSwitchLines;
    }

    public final void setCanSwitchLines(boolean canSwitchLines) {
        this.canSwitchLines = canSwitchLines;
    }

    public MeteredUsageItem(String nickName, String phoneNumber, String gigabytesUsed, String totalBucketSize, double percent, boolean canSwitchLines) {
        super();
        this.nickName = nickName;
        this.phoneNumber = phoneNumber;
        this.gigabytesUsed = gigabytesUsed;
        this.totalBucketSize = totalBucketSize;
        this.percent = percent;
        this.canSwitchLines = canSwitchLines;
    }

    // Replaces every argument whose bit is set in mask with its default value.
    public MeteredUsageItem(String nickName, String phoneNumber, String gigabytesUsed, String totalBucketSize, double percent, boolean canSwitchLines, int mask, DefaultConstructorMarker marker) {
        // Bits map to arguments in order: 1 nickName, 2 phoneNumber, 4 gigabytesUsed, 8
        // totalBucketSize, 16 percent, 32 canSwitchLines. For example, mask 5 (1 + 4) replaces
        // nickName and gigabytesUsed with "" and keeps the other four arguments. The marker
        // argument is not read.
        this((mask & 1) != 0 ? "" : nickName,
                (mask & 2) != 0 ? "" : phoneNumber,
                (mask & 4) != 0 ? "" : gigabytesUsed,
                (mask & 8) != 0 ? "" : totalBucketSize,
                (mask & 16) != 0 ? 0.0D : percent,
                (mask & 32) != 0 ? false : canSwitchLines);
    }

    public MeteredUsageItem() {
        // Mask 63 is 1+2+4+8+16+32, which sets every bit, so all the null and zero arguments
        // passed here are replaced and the strings become "" rather than null.
        this(null, null, null, null, 0.0D, false, 63, null);
    }


    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof MeteredUsageItem) {
                MeteredUsageItem other = (MeteredUsageItem)o;
                // Strings are compared with a null-safe equality and percent with Double.compare,
                // so two NaN percents count as equal while 0.0 and -0.0 do not.
                if (Intrinsics.areEqual(this.nickName, other.nickName) && Intrinsics.areEqual(this.phoneNumber, other.phoneNumber) && Intrinsics.areEqual(this.gigabytesUsed, other.gigabytesUsed) && Intrinsics.areEqual(this.totalBucketSize, other.totalBucketSize) && Double.compare(this.percent, other.percent) == 0 && this.canSwitchLines == other.canSwitchLines) {
                    return true;
                }
            }

            return false;
        } else {
            return true;
        }
    }

    @Override
    public int hashCode() {
        String value = this.nickName;
        int result = (value != null ? value.hashCode() : 0) * 31;
        value = this.phoneNumber;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.gigabytesUsed;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.totalBucketSize;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        long bits = Double.doubleToLongBits(this.percent);
        // Folds the 64 bits of percent into an int the same way Double.hashCode does, which keeps
        // hashing consistent with the Double.compare test in equals.
        result = (result + (int)(bits ^ bits >>> 32)) * 31;
        return result + (this.canSwitchLines ? 1 : 0);
    }

    @Override
    public String toString() {
        return "MeteredUsageItem(nickName=" + this.nickName + ", phoneNumber=" + this.phoneNumber + ", gigabytesUsed=" + this.gigabytesUsed + ", totalBucketSize=" + this.totalBucketSize + ", percent=" + this.percent + ", canSwitchLines=" + this.canSwitchLines + ")";
    }
}
