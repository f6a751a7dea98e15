/*
 * Parcelable record of one call: whether it was incoming, the display text for the call, a date,
 * and a separate time string, all final and set in the constructor. equals, hashCode and toString
 * cover all four fields. writeToParcel writes incoming, callDisplay, date and time in that order,
 * and MinutesCreator reads them back in the same order. A field added to one side must be added at
 * the same place on the other.
 */
package com.ixderex.dashboard.usage.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class UsageSubscriptionDetailsMinutes implements Parcelable {
    private final boolean incoming;
    private final String callDisplay;
    private final Date date;
    private final String time;
    public static final Creator CREATOR = new MinutesCreator();

    public final boolean isIncoming() {
        return this.incoming;
    }

        public final String getCallDisplay() {
        return this.callDisplay;
    }

        public final Date getDate() {
        return this.date;
    }

        public final String getTime() {
        return this.time;
    }

        public UsageSubscriptionDetailsMinutes  (boolean incoming, String callDisplay, Date date, String time) {
        this.incoming = incoming;
        this.callDisplay = callDisplay;
        this.date = date;
        this.time = time;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UsageSubscriptionDetailsMinutes) {
                UsageSubscriptionDetailsMinutes other = (UsageSubscriptionDetailsMinutes)o;
                if (this.incoming == other.incoming && Intrinsics.areEqual(this.callDisplay, other.callDisplay) && Intrinsics.areEqual(this.date, other.date) && Intrinsics.areEqual(this.time, other.time)) {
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
        // Uses the same 31-multiplier chain as the other detail records. incoming contributes 1 or
        // 0 and null fields contribute 0, so two records with equal fields hash alike.
        int result = (this.incoming ? 1 : 0) * 31;
        String value = this.callDisplay;
        result = (result + (value != null ? value.hashCode() : 0)) * 31;
        Date dateValue = this.date;
        result = (result + (dateValue != null ? dateValue.hashCode() : 0)) * 31;
        value = this.time;
        return result + (value != null ? value.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "UsageSubscriptionDetailsMinutes(incoming=" + this.incoming + ", callDisplay=" + this.callDisplay + ", date=" + this.date + ", time=" + this.time + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        // incoming is stored as the int 1 or 0 and restored with != 0, so any nonzero value reads
        // back as true.
        parcel.writeInt(this.incoming ? 1 : 0);
        parcel.writeString(this.callDisplay);
        // The date travels as a Serializable and is cast back to Date on read.
        parcel.writeSerializable(this.date);
        parcel.writeString(this.time);
    }
    public static final class MinutesCreator implements Creator {
        @Override
        public UsageSubscriptionDetailsMinutes createFromParcel(Parcel in) {
            return new UsageSubscriptionDetailsMinutes(in.readInt() != 0, in.readString(), (Date)in.readSerializable(), in.readString());
        }

        @Override
        public UsageSubscriptionDetailsMinutes[] newArray(int size) {
            return new UsageSubscriptionDetailsMinutes[size];
        }
    }
}
