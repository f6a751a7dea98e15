/*
 * Value object for one subscription row: a nickname, a phone number, gigabytes as a string, and a
 * subscription id. The fields are set only through the constructors, since there are no setters,
 * and equals, hashCode and toString cover all four. The mask constructor fills defaults, and the
 * no-argument constructor uses it to get empty names, a "0.0" gigabyte string and id 0.
 */
package com.ixderex.dashboard.usage.model;

import kotlin.jvm.internal.DefaultConstructorMarker;
import kotlin.jvm.internal.Intrinsics;

public final class UsageSubscriptionRowItem {
    private String nickName;
    private String phoneNumber;
    private String gigabytes;
    private int subscriptionId;

        public final String getGigabytes() {
        return this.gigabytes;
    }

        public final String getNickName() {
        return this.nickName;
    }

        public final String getPhoneNumber() {
        return this.phoneNumber;
    }

    public final int getSubscriptionId() {
        return this.subscriptionId;
    }

    public UsageSubscriptionRowItem(String nickName, String phoneNumber, String gigabytes, int subscriptionId) {
        super();
        this.nickName = nickName;
        this.phoneNumber = phoneNumber;
        this.gigabytes = gigabytes;
        this.subscriptionId = subscriptionId;
    }

    // Replaces every argument whose bit is set in mask with its default value.
    public UsageSubscriptionRowItem(String nickName, String phoneNumber, String gigabytes, int subscriptionId, int mask, DefaultConstructorMarker marker) {
        // Bits map to arguments in order: 1 nickName, 2 phoneNumber, 4 gigabytes, 8
        // subscriptionId. gigabytes defaults to "0.0" rather than "". For example, mask 6 (2 + 4)
        // keeps the given nickName and subscriptionId and replaces the other two.
        this((mask & 1) != 0 ? "" : nickName,
                (mask & 2) != 0 ? "" : phoneNumber,
                (mask & 4) != 0 ? "0.0" : gigabytes,
                (mask & 8) != 0 ? 0 : subscriptionId);
    }

    public UsageSubscriptionRowItem() {
        // Mask 15 sets all four bits, so every null or zero argument passed here is replaced by
        // its default.
        this(null, null, null, 0, 15, null);
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UsageSubscriptionRowItem) {
                UsageSubscriptionRowItem other = (UsageSubscriptionRowItem)o;
                if (Intrinsics.areEqual(this.nickName, other.nickName) && Intrinsics.areEqual(this.phoneNumber, other.phoneNumber) && Intrinsics.areEqual(this.gigabytes, other.gigabytes) && this.subscriptionId == other.subscriptionId) {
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
        value = this.gigabytes;
        // subscriptionId is a primitive int, so it is added last without a null check.
        return (result + (value != null ? value.hashCode() : 0)) * 31 + this.subscriptionId;
    }

    @Override
    public String toString() {
        return "UsageSubscriptionRowItem(nickName=" + this.nickName + ", phoneNumber=" + this.phoneNumber + ", gigabytes=" + this.gigabytes + ", subscriptionId=" + this.subscriptionId + ")";
    }
}
