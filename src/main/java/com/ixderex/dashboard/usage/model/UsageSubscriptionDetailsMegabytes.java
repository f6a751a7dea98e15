/*
 * Parcelable pair of a megabyte amount, kept as a string, and a date. writeToParcel writes the
 * string and then the date, and MegabytesCreator reads them back in that same order. Changing the
 * order on one side alone would shift every field read after it.
 */
package com.ixderex.dashboard.usage.model;

import android.os.Parcel;
import android.os.Parcelable;

import kotlin.jvm.internal.Intrinsics;

import java.util.Date;

public final class UsageSubscriptionDetailsMegabytes implements Parcelable {
    private final String megabytes;
    private final Date date;
    /**
     * Android looks up this public static field by the name CREATOR when it unparcels the class,
     * so its name and its static modifier must stay.
     */
    public static final Creator CREATOR = new MegabytesCreator();

        public final String getMegabytes() {
        return this.megabytes;
    }

        public final Date getDate() {
        return this.date;
    }

        public UsageSubscriptionDetailsMegabytes  (String megabytes, Date date) {
        this.megabytes = megabytes;
        this.date = date;
    }

    @Override
    public boolean equals(Object o) {
        if (this != o) {
            if (o instanceof UsageSubscriptionDetailsMegabytes) {
                UsageSubscriptionDetailsMegabytes other = (UsageSubscriptionDetailsMegabytes)o;
                if (Intrinsics.areEqual(this.megabytes, other.megabytes) && Intrinsics.areEqual(this.date, other.date)) {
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
        String value = this.megabytes;
        int result = (value != null ? value.hashCode() : 0) * 31;
        Date dateValue = this.date;
        return result + (dateValue != null ? dateValue.hashCode() : 0);
    }

    @Override
    public String toString() {
        return "UsageSubscriptionDetailsMegabytes(megabytes=" + this.megabytes + ", date=" + this.date + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(this.megabytes);
        // The date goes in as a Serializable rather than a long, so createFromParcel must read it
        // with readSerializable and cast it back to Date.
        parcel.writeSerializable(this.date);
    }
    public static final class MegabytesCreator implements Creator {
        @Override
        public UsageSubscriptionDetailsMegabytes createFromParcel(Parcel in) {
            return new UsageSubscriptionDetailsMegabytes(in.readString(), (Date)in.readSerializable());
        }

        @Override
            public UsageSubscriptionDetailsMegabytes[] newArray(int size) {
            return new UsageSubscriptionDetailsMegabytes[size];
        }
    }
}
