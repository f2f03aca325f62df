package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the signed-in teacher may do in a course: each flag is 1 when allowed (courseset: edit the
 * course settings; examine: mark work; statistics: see the course statistics).
 */
public class CourseAuthority implements Parcelable {

    /**
     * Compare each flag with 1. There are no setters, so values come only from a parcel or from
     * outside this class.
     */
    private int courseset;
    private int examine;
    private int statistics;

    public CourseAuthority() {
    }

    /**
     * Reads courseset, examine and statistics in the order writeToParcel writes them, so keep both
     * in step.
     */
    protected CourseAuthority(Parcel in) {
        courseset = in.readInt();
        examine = in.readInt();
        statistics = in.readInt();
    }

    public int getCourseset() {
        return courseset;
    }

    public int getExamine() {
        return examine;
    }

    public int getStatistics() {
        return statistics;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(courseset);
        dest.writeInt(examine);
        dest.writeInt(statistics);
    }

    public static final Creator<CourseAuthority> CREATOR = new Creator<CourseAuthority>() {
        @Override
        public CourseAuthority createFromParcel(Parcel in) {
            return new CourseAuthority(in);
        }

        @Override
        public CourseAuthority[] newArray(int size) {
            return new CourseAuthority[size];
        }
    };
}
