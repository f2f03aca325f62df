/*
 * Holds a topic folder's id and name as the server returns them. It parcels both fields in a fixed
 * order (id, then name) so the constructor and CREATOR can rebuild it.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A folder of a group's topics, as the server answers a create or rename ("data": id, name).
 */
public class TopicFolder implements Parcelable {

    private int id;
    private String name;

    public TopicFolder() {
    }

    /**
     * Mirrors writeToParcel's order: the int has to be read before the string.
     */
    protected TopicFolder(Parcel in) {
        id = in.readInt();
        name = in.readString();
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
    }

    public static final Creator<TopicFolder> CREATOR = new Creator<TopicFolder>() {
        @Override
        public TopicFolder createFromParcel(Parcel in) {
            return new TopicFolder(in);
        }

        @Override
        public TopicFolder[] newArray(int size) {
            return new TopicFolder[size];
        }
    };
}
