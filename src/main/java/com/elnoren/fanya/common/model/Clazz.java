/*
 * Carries a class between Android components as a Parcel. Its own parcel writes the scalar fields
 * through writeFields and then its course. A Course parcel instead writes each of its classes
 * through writeFields and reads them back with withCourse false, then points each at itself, so
 * the class, course and classes cycle never recurses. A class read back holds a Course whose
 * clazzList has separate copies, not the class itself.
 */
package com.elnoren.fanya.common.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A class (one teaching group) of a course. Parcels carry its course; a course's own parcel
 * carries its classes without repeating the course.
 */
public class Clazz implements Parcelable {

    public String id;
    public String name;
    public String courseid;
    public String bbsid;
    public String chatid;
    public String knowledgeId;
    public long begindate;
    public boolean isstart;
    public int isthirdaq;
    public int isfiled;
    public int state;
    public int comeFrom;
    public Course course;

    public Clazz() {
    }

    /**
     * Reads in exactly the order writeFields writes. withCourse is false when Course reads its own
     * list, which then sets course itself.
     */
    Clazz(Parcel in, boolean withCourse) {
        id = in.readString();
        name = in.readString();
        courseid = in.readString();
        bbsid = in.readString();
        chatid = in.readString();
        knowledgeId = in.readString();
        begindate = in.readLong();
        // isstart travels as 1 or 0, and any other int reads as false.
        isstart = in.readInt() == 1;
        isthirdaq = in.readInt();
        isfiled = in.readInt();
        state = in.readInt();
        comeFrom = in.readInt();
        if (withCourse) {
            course = in.readParcelable(Course.class.getClassLoader());
        }
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeFields(dest);
        // Written after the fields so the constructor finds it last. A null course is written as
        // null and reads back as null.
        dest.writeParcelable(course, flags);
    }

    /**
     * Leaves out course, so Course can write its classes without writing itself again through each
     * class's back-reference.
     */
    void writeFields(Parcel dest) {
        dest.writeString(id);
        dest.writeString(name);
        dest.writeString(courseid);
        dest.writeString(bbsid);
        dest.writeString(chatid);
        dest.writeString(knowledgeId);
        dest.writeLong(begindate);
        dest.writeInt(isstart ? 1 : 0);
        dest.writeInt(isthirdaq);
        dest.writeInt(isfiled);
        dest.writeInt(state);
        dest.writeInt(comeFrom);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<Clazz> CREATOR = new Creator<Clazz>() {
        @Override
        public Clazz createFromParcel(Parcel in) {
            return new Clazz(in, true);
        }

        @Override
        public Clazz[] newArray(int size) {
            return new Clazz[size];
        }
    };
}
