/*
 * Parcelable record of one message: whether it was sent, the other party, a date, and a separate
 * time string. The fields are final and set only in the constructor. equals and hashCode cover all
 * four fields. writeToParcel and MessagesCreator must keep the same field order (sent, partner,
 * date, time), because a parcel carries no field names.
 */
package com.ixderex.dashboard.usage.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class UsageSubscriptionDetailsMessages implements Parcelable {
    private final boolean sent;
    private final String partner;
    private final Date date;
    private final String time;
    public static final Creator CREATOR = new MessagesCreator();

    public final boolean isSent() {
        return this.sent;
    }

        public final String getPartner() {
        return this.partner;
    }

        public final Date getDate() {
        return this.date;
    }

        public final String getTime() {
        return this.time;
    }

        public UsageSubscriptionDetailsMessages  (boolean sent, String partner, Date date, String time) {
        this.sent = sent;
        this.partner = partner;
        this.date = date;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UsageSubscriptionDetailsMessages) {
                UsageSubscriptionDetailsMessages other = (UsageSubscriptionDetailsMessages)o;
                if (this.sent == other.sent && Intrinsics.areEqual(this.partner, other.partner) && Intrinsics.areEqual(this.date, other.date) && Intrinsics.areEqual(this.time, other.time)) {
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
        // Starts from 1 or 0 for sent, times 31. For each later field it adds that field's hash,
        // or 0 when null, and multiplies by 31 except after the last field. For example, sent true
        // with every other field null gives 31 * 31 * 31 = 29791.
        int result = (this.sent ? 1 : 0) * 31;
        String value = this.partner;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        Date dateValue = this.date;
        result = (result + (dateValue != null ? dateValue.hashCode() : 0)) * 31;
        value = this.time;
        return result + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "UsageSubscriptionDetailsMessages(sent=" + this.sent + ", partner=" + this.partner + ", date=" + this.date + ", time=" + this.time + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // sent is stored as the int 1 or 0, and the reader treats any nonzero int as true.
        parcel.writeInt(this.sent ? 1 : 0);
        parcel.writeString(this.partner);
        parcel.writeSerializable(this.date);
        parcel.writeString(this.time);
    }
    public static final class MessagesCreator implements Creator {
        @Override
        public UsageSubscriptionDetailsMessages createFromParcel(Parcel in) {
            return new UsageSubscriptionDetailsMessages(in.readInt() != 0, in.readString(), (Date)in.readSerializable(), in.readString());
        }

        @Override
            public UsageSubscriptionDetailsMessages[] newArray(int size) {
            return new UsageSubscriptionDetailsMessages[size];
        }
    }
}
