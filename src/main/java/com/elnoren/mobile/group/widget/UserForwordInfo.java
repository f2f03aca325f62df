/*
 * Holds a person's chat id, name and avatar as a Parcelable, so the card can travel in an Intent
 * or Bundle. It is built from a profile by castUserInfo, or rebuilt from a parcel through CREATOR.
 */
package com.elnoren.mobile.group.widget;

import android.os.Parcel;
import android.os.Parcelable;

import com.elnoren.mobile.group.UserProfile;

/**
 * A person's card sent as an attachment: the chat id, name and avatar.
 */
public class UserForwordInfo implements Parcelable {

    private String uid;
    private String name;
    private String pic;

    public UserForwordInfo() {
    }

    /**
     * Reads the fields in the order writeToParcel writes them: uid, name, pic. Changing one order
     * without the other shifts every value into the wrong field.
     */
    protected UserForwordInfo(Parcel in) {
        uid = in.readString();
        name = in.readString();
        pic = in.readString();
    }

    /** The card of the person shown by a profile. */
    public static UserForwordInfo castUserInfo(UserProfile profile) {
        UserForwordInfo info = new UserForwordInfo();
        info.uid = profile.getUid();
        info.name = profile.getName();
        info.pic = profile.getPic();
        return info;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public int describeContents() {
        // 0 means none of the fields carries a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(uid);
        dest.writeString(name);
        dest.writeString(pic);
    }

    /**
     * Android uses this to rebuild cards from a parcel; newArray sizes the arrays for parcelled
     * lists of cards.
     */
    public static final Creator<UserForwordInfo> CREATOR = new Creator<UserForwordInfo>() {
        @Override
        public UserForwordInfo createFromParcel(Parcel in) {
            return new UserForwordInfo(in);
        }

        @Override
        public UserForwordInfo[] newArray(int size) {
            return new UserForwordInfo[size];
        }
    };
}
