/*
 * Carries a recommended group as a Parcelable with id, name, logo and a join flag. Only join has a
 * setter, so it is the one field the app changes after the group arrives. writeToParcel and the
 * Parcel constructor use the same order.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A recommended group; join is set locally once the user has joined it.
 */
public class DynamicGroup implements Parcelable {
    private int id;
    private String name;
    private String logo;
    private boolean join;

    public DynamicGroup() {
    }

    protected DynamicGroup(Parcel in) {
        id = in.readInt();
        name = in.readString();
        logo = in.readString();
        // join is written as a byte of 1 or 0. Any nonzero byte reads back as true and 0 reads
        // back as false.
        join = in.readByte() != 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public boolean isJoin() {
        return join;
    }

    /**
     * Flips the local flag only; the Parcel carries whatever value is set at the time of writing.
     */
    public void setJoin(boolean join) {
        this.join = join;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeByte((byte) (join ? 1 : 0));
    }

    public static final Creator<DynamicGroup> CREATOR = new Creator<DynamicGroup>() {
        @Override
        public DynamicGroup createFromParcel(Parcel in) {
            return new DynamicGroup(in);
        }

        @Override
        public DynamicGroup[] newArray(int size) {
            return new DynamicGroup[size];
        }
    };
}
