/*
 * Parcels one lesson activity. The constructor reads the six fields in exactly the order
 * writeToParcel writes them, and the getters expose them without setters.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One activity of a class lesson (slides, quiz, sign-in...) as the lesson list returns it.
 */
public class LessonActive implements Parcelable {

    private String active_type;
    private int active_sort;
    private boolean begins;
    private String jurl;
    private ActiveTopic otherinfo;
    private String viewPicPath;

    public LessonActive() {
    }

    protected LessonActive(Parcel in) {
        active_type = in.readString();
        active_sort = in.readInt();
        // begins travels as 1 or 0, and any other int reads as false.
        begins = in.readInt() == 1;
        jurl = in.readString();
        // otherinfo goes through Java serialization, not Parcelable, so ActiveTopic's serialized
        // form must stay readable on both sides. null round-trips as null.
        otherinfo = (ActiveTopic) in.readSerializable();
        viewPicPath = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(active_type);
        dest.writeInt(active_sort);
        dest.writeInt(begins ? 1 : 0);
        dest.writeString(jurl);
        // Must stay in fifth place to match the read order in the constructor; moving any write
        // shifts every later read.
        dest.writeSerializable(otherinfo);
        dest.writeString(viewPicPath);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android finds this field by name when unparcelling, so it must stay public, static and named
     * CREATOR.
     */
    public static final Creator<LessonActive> CREATOR = new Creator<LessonActive>() {
        @Override
        public LessonActive createFromParcel(Parcel in) {
            return new LessonActive(in);
        }

        @Override
        public LessonActive[] newArray(int size) {
            return new LessonActive[size];
        }
    };

    public String getActive_type() {
        return active_type;
    }

    public int getActive_sort() {
        return active_sort;
    }

    public boolean isbegins() {
        return begins;
    }

    public String getJurl() {
        return jurl;
    }

    public ActiveTopic getOtherinfo() {
        return otherinfo;
    }

    public String getViewPicPath() {
        return viewPicPath;
    }
}
