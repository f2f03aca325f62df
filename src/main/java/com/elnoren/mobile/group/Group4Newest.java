/*
 * Carries the circle of a feed topic as a Parcelable: three strings (id, name, logo), then two
 * ints (isCheck, attention), in the same order on write and read. Only attention has a setter, so
 * the follow state can be changed locally after the feed loads. DynamicDataInfo nests this class
 * as its circle.
 */
package com.elnoren.mobile.group;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The group (circle) a feed topic belongs to; attention is 1 when the user follows it specially,
 * isCheck 1 when the group's topics are for members only.
 */
public class Group4Newest implements Parcelable {
    private String id;
    private String name;
    private String logo;
    private int isCheck;
    private int attention;

    public Group4Newest() {
    }

    /**
     * Strings come first, then isCheck before attention. Both flags are ints, so swapping them
     * would mix up the two without any error.
     */
    protected Group4Newest(Parcel in) {
        id = in.readString();
        name = in.readString();
        logo = in.readString();
        isCheck = in.readInt();
        attention = in.readInt();
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLogo() {
        return logo;
    }

    public int getIsCheck() {
        return isCheck;
    }

    public int getAttention() {
        return attention;
    }

    public void setAttention(int attention) {
        this.attention = attention;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(logo);
        dest.writeInt(isCheck);
        dest.writeInt(attention);
    }

    public static final Creator<Group4Newest> CREATOR = new Creator<Group4Newest>() {
        @Override
        public Group4Newest createFromParcel(Parcel in) {
            return new Group4Newest(in);
        }

        @Override
        public Group4Newest[] newArray(int size) {
            return new Group4Newest[size];
        }
    };
}
