package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The activity counts of one user, as the flower service returns them.
 */
public class UserFlower implements Parcelable {

    private UserFlowerData count;

    public UserFlower() {
    }

    protected UserFlower(Parcel in) {
        count = in.readParcelable(UserFlowerData.class.getClassLoader());
    }

    public UserFlowerData getCount() {
        return count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(count, flags);
    }

    public static final Creator<UserFlower> CREATOR = new Creator<UserFlower>() {
        @Override
        public UserFlower createFromParcel(Parcel in) {
            return new UserFlower(in);
        }

        @Override
        public UserFlower[] newArray(int size) {
            return new UserFlower[size];
        }
    };
}
