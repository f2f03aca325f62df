/*
 * Holds a server-side friend group, its id and name, and passes it between components as a
 * Parcelable. The Parcel constructor reads id and then name, the same order writeToParcel writes
 * them.
 */
package com.elnoren.mobile.contacts;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A friend group kept on the server (created and renamed through ApiUrls), as the server sends it.
 */
public class FriendGroup implements Parcelable {

    private String id;
    private String name;

    public FriendGroup() {
    }

    /**
     * The read order must match writeToParcel, because a Parcel holds values only by position.
     */
    protected FriendGroup(Parcel in) {
        id = in.readString();
        name = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FriendGroup> CREATOR = new Creator<FriendGroup>() {
        @Override
        public FriendGroup createFromParcel(Parcel in) {
            return new FriendGroup(in);
        }

        @Override
        public FriendGroup[] newArray(int size) {
            return new FriendGroup[size];
        }
    };

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
