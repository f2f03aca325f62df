package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the current user may do in a group: dismiss is 1 for the owner, who dissolves it instead of
 * leaving.
 */
public class GroupAuth implements Parcelable {

    /**
     * Stays 0 unless read from a parcel or filled in from data, so a user with no rights data is
     * treated as one who leaves rather than dissolves.
     */
    private int dismiss;

    public GroupAuth() {
    }

    protected GroupAuth(Parcel in) {
        dismiss = in.readInt();
    }

    public int getDismiss() {
        return dismiss;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(dismiss);
    }

    public static final Creator<GroupAuth> CREATOR = new Creator<GroupAuth>() {
        @Override
        public GroupAuth createFromParcel(Parcel in) {
            return new GroupAuth(in);
        }

        @Override
        public GroupAuth[] newArray(int size) {
            return new GroupAuth[size];
        }
    };
}
