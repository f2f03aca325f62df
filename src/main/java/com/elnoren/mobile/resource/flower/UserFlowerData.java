/*
 * Carries one user's counts from the flower service JSON to the screens, and across Parcels. The
 * protected constructor reads the five ints in exactly the order writeToParcel writes them, so any
 * new field has to go at the same position in both.
 */
package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A user's activity counts (the "flowers"): visits (pv), subscriptions, times the user's items
 * were collected by others, notes and topics, and reading time in seconds.
 */
public class UserFlowerData implements Parcelable {

    private int pv;
    private int subCount;
    private int mySpecialsSubCount;
    private int note_topic_count;
    /**
     * The value is in seconds. StatisUserDataView divides it by 3600 and shows whole hours, so
     * 5400 appears as 1.
     */
    private int readDuration;

    public UserFlowerData() {
    }

    protected UserFlowerData(Parcel in) {
        pv = in.readInt();
        subCount = in.readInt();
        mySpecialsSubCount = in.readInt();
        note_topic_count = in.readInt();
        readDuration = in.readInt();
    }

    public int getPv() {
        return pv;
    }

    public int getSubCount() {
        return subCount;
    }

    public int getMySpecialsSubCount() {
        return mySpecialsSubCount;
    }

    public int getNote_topic_count() {
        return note_topic_count;
    }

    public int getReadDuration() {
        return readDuration;
    }

    @Override
    public int describeContents() {
        // Only ints are written and no file descriptors, so this returns 0.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(pv);
        dest.writeInt(subCount);
        dest.writeInt(mySpecialsSubCount);
        dest.writeInt(note_topic_count);
        dest.writeInt(readDuration);
    }

    /**
     * Parcelable requires this creator. UserFlower reaches it through readParcelable with this
     * class's loader.
     */
    public static final Creator<UserFlowerData> CREATOR = new Creator<UserFlowerData>() {
        @Override
        public UserFlowerData createFromParcel(Parcel in) {
            return new UserFlowerData(in);
        }

        @Override
        public UserFlowerData[] newArray(int size) {
            return new UserFlowerData[size];
        }
    };
}
