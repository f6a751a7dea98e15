/*
 * Immutable value object for one subscription line: an identifier string, a numeric id, a state, a
 * nickname, a type, three nullable usage counts and an expiration date, all set once in the
 * constructor. Only four fields have getters; the rest are read only by equals, hashCode and
 * toString. Every field, including null ones, takes part in equality and hashing.
 */
package com.ixderex.dashboard.usage.model;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class Subscription {
    private final String mdn;
    private final int subscriptionId;
    private final String state;
    private final String nickname;
    private final String type;
    /**
     * The three usage counts are boxed Integers and may be null. equals treats two nulls as equal,
     * and hashCode hashes a null as 0.
     */
    private final Integer minutesUsed;
    private final Integer messagesUsed;
    private final Integer megabytesUsed;
    private final Date expirationDate;

        public final String getMdn() {
        return this.mdn;
    }

    public final int getSubscriptionId() {
        return this.subscriptionId;
    }


        public final Integer getMegabytesUsed() {
        return this.megabytesUsed;
    }

        public final String getNickname() {
        return this.nickname;
    }

    public Subscription(String mdn, int subscriptionId, String state, String nickname, String type, Integer minutesUsed, Integer messagesUsed, Integer megabytesUsed, Date expirationDate) {
        super();
        this.mdn = mdn;
        this.subscriptionId = subscriptionId;
        this.state = state;
        this.nickname = nickname;
        this.type = type;
        this.minutesUsed = minutesUsed;
        this.messagesUsed = messagesUsed;
        this.megabytesUsed = megabytesUsed;
        this.expirationDate = expirationDate;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof Subscription) {
                Subscription other = (Subscription)o;
                // Checks each field in declaration order and stops at the first mismatch.
                // subscriptionId is a primitive, so it is compared with ==.
                if (Intrinsics.areEqual(this.mdn, other.mdn) && this.subscriptionId == other.subscriptionId && Intrinsics.areEqual(this.state, other.state) && Intrinsics.areEqual(this.nickname, other.nickname) && Intrinsics.areEqual(this.type, other.type) && Intrinsics.areEqual(this.minutesUsed, other.minutesUsed) && Intrinsics.areEqual(this.messagesUsed, other.messagesUsed) && Intrinsics.areEqual(this.megabytesUsed, other.megabytesUsed) && Intrinsics.areEqual(this.expirationDate, other.expirationDate)) {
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
        String value = this.mdn;
        // Starts as mdnHash * 31 + subscriptionId and multiplies by 31 before each later field.
        // With a null mdn and id 7, the first step gives (0 * 31 + 7) * 31 = 217.
        int result = ((value != null ? value.hashCode() : 0) * 31 + this.subscriptionId) * 31;
        value = this.state;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.nickname;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        value = this.type;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        Integer count = this.minutesUsed;
        result = (result + (count != null ? count.hashCode() : 0)) * 31;
        count = this.messagesUsed;
        result = (result + (count != null ? count.hashCode() : 0)) * 31;
        count = this.megabytesUsed;
        result = (result + (count != null ? count.hashCode() : 0)) * 31;
        Date expiration = this.expirationDate;
        return result + (expiration != null ? expiration.hashCode() : 0);
    }

    @Override
    public String toString() {
        // Labels several fields by snake_case names, such as id and minutes_used, that differ from
        // the Java field names.
        return "Subscription(mdn=" + this.mdn + ", id=" + this.subscriptionId + ", state=" + this.state + ", nickname=" + this.nickname + ", type=" + this.type + ", minutes_used=" + this.minutesUsed + ", messages_used=" + this.messagesUsed + ", megabytes_used=" + this.megabytesUsed + ", expiration_date=" + this.expirationDate + ")";
    }
}
