package com.elnoren.mobile.fanya;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The "cloneJson" the course team list returns when the course may be cloned; it carries the
 * address the clone request is posted to.
 */
public class CourseCloneJson implements Parcelable {

    private String cloneCourseUrl;

    public CourseCloneJson() {
    }

    /**
     * A single string goes in and out. Parcel's readString and writeString carry null too, so a
     * missing URL survives the trip.
     */
    protected CourseCloneJson(Parcel in) {
        cloneCourseUrl = in.readString();
    }

    public String getCloneCourseUrl() {
        return cloneCourseUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(cloneCourseUrl);
    }

    public static final Creator<CourseCloneJson> CREATOR = new Creator<CourseCloneJson>() {
        @Override
        public CourseCloneJson createFromParcel(Parcel in) {
            return new CourseCloneJson(in);
        }

        @Override
        public CourseCloneJson[] newArray(int size) {
            return new CourseCloneJson[size];
        }
    };
}
