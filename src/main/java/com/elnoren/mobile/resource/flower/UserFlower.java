package com.elnoren.mobile.resource.flower;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The activity counts of one user, as the flower service returns them.
 */
public class UserFlower implements Parcelable {

    private UserFlowerData count;
    /** 1 when the user may create courses (the home page shows its create-course button). */
    private int state;

    public UserFlower() {
    }

    /**
     * Reads in the order writeToParcel writes, count first and then state; changing one order
     * means changing the other.
     */
    protected UserFlower(Parcel in) {
        count = in.readParcelable(UserFlowerData.class.getClassLoader());
        state = in.readInt();
    }

    public UserFlowerData getCount() {
        return count;
    }

    public int getState() {
        return state;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(count, flags);
        dest.writeInt(state);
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
