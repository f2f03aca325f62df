package com.elnoren.mobile.group.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The course class a group belongs to, handed to the folder screen as "courseGroupClassInfo". No
 * caller reads a member of it; it only travels on to TopicUtils.buildCourseParams.
 */
public class CourseGroupClassItem implements Parcelable {

    public CourseGroupClassItem() {
    }

    /**
     * With no fields, the parcel carries nothing for this type and every copy is empty. Any field
     * added must be read here and written in writeToParcel in the same order.
     */
    protected CourseGroupClassItem(Parcel in) {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
    }

    public static final Creator<CourseGroupClassItem> CREATOR = new Creator<CourseGroupClassItem>() {
        @Override
        public CourseGroupClassItem createFromParcel(Parcel in) {
            return new CourseGroupClassItem(in);
        }

        @Override
        public CourseGroupClassItem[] newArray(int size) {
            return new CourseGroupClassItem[size];
        }
    };
}
